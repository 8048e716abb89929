/*
 * Helpers for response bodies: readGzip decompresses a gzip stream into one string, and truncate
 * turns a body into plain text capped for debug output.
 */
package hu.alvivia.vonatinfo2.callback;

import hu.alvivia.vonatinfo2.VonatInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public final class ResponseUtils {
    /**
     * Decodes with the platform default charset, since none is given, and joins lines without
     * separators: "a\nb" becomes "ab".
     */
    public static String readGzip(final InputStream inputStream) throws IOException {
        final StringBuilder outStr = new StringBuilder();
        GZIPInputStream gzis = null;
        InputStreamReader reader = null;
        BufferedReader in = null;

        try {
            gzis = new GZIPInputStream(inputStream);
            reader = new InputStreamReader(gzis);
            in = new BufferedReader(reader);

            for (String line; (line = in.readLine()) != null; ) {
                outStr.append(line);
            }
            // Streams are closed and nulled on success, so the finally block closes them only when
            // reading threw.
            in.close();
            in = null;
            reader.close();
            reader = null;
            gzis.close();
            gzis = null;
        } finally {
            if (in != null) {
                in.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (gzis != null) {
                gzis.close();
            }
        }

        return outStr.toString();
    }

    public static String truncate(final String content) {
        final String safeContent = VonatInfo.fromHtml(content).toString();
        if (safeContent == null) {
            return "";
        }

        // Caps the text at 256 characters: a 300-character text keeps its first 256, and a
        // 100-character text stays whole.
        return safeContent.substring(0, 256 > safeContent.length() ? safeContent.length() : 256);
    }
}
