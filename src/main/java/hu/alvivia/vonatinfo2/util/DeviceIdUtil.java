/*
 * Provides one persistent identifier per installation. The first call builds a 24-character
 * base-62 string from a random UUID and appends a 4-character checksum. It stores the 28-character
 * result in private SharedPreferences and returns it. Later calls return the stored string
 * unchanged.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.VonatInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.UUID;

public final class DeviceIdUtil {
    public static String getDeviceId() {
        String spValueStr;
        String checkSum;
        SharedPreferences settings = VonatInfo.getAppContext().getSharedPreferences("shp", Context.MODE_PRIVATE);
        String Felhasznaloazon = settings.getString("vonatinfo.spua", null);
        // Runs only when nothing is stored yet. apply() writes to disk in the background, but the
        // in-memory preferences update at once, so the next call already sees the value.
        if (Felhasznaloazon == null) {
            spValueStr = generateUUID();
            checkSum = spValueStr + countCheckSum(spValueStr);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("vonatinfo.spua", checkSum);
            editor.apply();
            return checkSum;
        }
        return Felhasznaloazon;
    }

    /**
     * Writes the UUID's 128 bits as 16 big-endian bytes and reads them back as four ints. Each int
     * is encoded into six base-62 characters, giving 24 characters in all. Any exception is logged
     * and a fixed fallback string is returned instead.
     */
    private static String generateUUID() {
        try {
            UUID uuid = UUID.randomUUID();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(uuid.getMostSignificantBits());
            dos.writeLong(uuid.getLeastSignificantBits());
            dos.flush();
            byte[] bytes = baos.toByteArray();
            int c_1 = Math.abs(getInt(bytes, 0));
            int c_2 = Math.abs(getInt(bytes, 4));
            int c_3 = Math.abs(getInt(bytes, 8));
            int c_4 = Math.abs(getInt(bytes, 12));
            String result_1 = encode(c_1);
            String result_2 = encode(c_2);
            String result_3 = encode(c_3);
            String result_4 = encode(c_4);
            return result_1 + result_2 + result_3 + result_4;
        } catch (Exception e) {
            Logger.logException("reateUUID", e);
            return "UUID";
        }
    }

    /**
     * Always emits six digits. Each new digit is prepended, so the text reads most significant
     * first and short values are zero-padded. The divisor evaluates to 62, matching the modulo,
     * and since 62^6 exceeds Integer.MAX_VALUE, six digits cover every non-negative int. For
     * example, 63 gives "000011".
     */
    private static String encode(int value) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String result = "";
        for (int i = 0; i < 6; i++) {
            result = chars.charAt(value % 62) + result;
            value /= Math.abs('>');
        }
        return result;
    }

    /**
     * Reads the bytes big-endian, so the byte at offset is the highest. Masking with 255 stops
     * negative bytes from sign-extending. For example, bytes 1, 2, 3, 4 give 16909060.
     */
    private static int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 255) << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8) | (bytes[offset + 3] & 255);
    }

    /**
     * Sums the char codes of the first 24 characters, so id must have at least that many. It
     * multiplies the sum by 9973, keeps the last four decimal digits, and replaces the final digit
     * d with the letter 'a' + d. For any 24 base-62 characters the product stays between 11488896
     * and 29200944, so it fits an int and the substring is in range. For example, a sum of 2000
     * gives 19946000, whose last four digits are 6000, giving "600a".
     */
    private static String countCheckSum(String id) {
        int sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += id.charAt(i);
        }
        int hash = sum * 9973;
        String checkSum = Integer.toString(hash).substring(Integer.toString(hash).length() - 4, Integer.toString(hash).length());
        char[] arr = checkSum.toCharArray();
        int temp = Integer.parseInt(String.valueOf(checkSum.charAt(checkSum.length() - 1))) + 97;
        arr[arr.length - 1] = (char) temp;
        return new String(arr);
    }
}
