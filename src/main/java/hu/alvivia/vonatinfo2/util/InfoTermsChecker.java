/*
 * Decides whether the terms of use or the privacy policy must be shown again. It compares a CRC32
 * of each bundled HTML asset with the checksum stored in the "GENERAL" preferences, and the terms
 * also come due 90 days after they were last read. The show methods start the matching activity
 * with LoginActivity.activityLoginKey set to true and return false when they did so, true
 * otherwise. This class only reads the stored checksums and read time.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.Intent;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.AdatvedelmiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;

import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class InfoTermsChecker {
    public static final String TAG = VonatInfo.class.getSimpleName();
    public static final String termsCrcHashKey = TAG + ".info_terms_crc_hash";
    public static final String privacyPolicyCrcHashKey = TAG + ".info_privacy_policy_crc_hash";
    public static final String lastTimeReadKey = TAG + ".last_time_read";

    public static boolean needsTermsAcceptance() {
        Long lastTimeRead = 0L;
        final String infoTermsFileName = "hu/info_terms.html";
        final String infoHEVCRCHash = AppPrefs.getGeneral(termsCrcHashKey);
        final Calendar fileTimeStatsCalendar = DateUtils2.newBudapestCalendar();
        // Moves the date to 90 days before today at the current time of day. The lenient calendar
        // rolls a negative day into earlier months; for example, 10 March gives day -80, which
        // lands in the previous December.
        fileTimeStatsCalendar.set(fileTimeStatsCalendar.get(Calendar.YEAR), fileTimeStatsCalendar.get(Calendar.MONTH),
                fileTimeStatsCalendar.get(Calendar.DAY_OF_MONTH) - 90);

        // An empty value means no read time was recorded, so lastTimeRead stays 0 and the terms
        // are due. A stored value is compared as epoch milliseconds.
        if (!AppPrefs.getGeneral(lastTimeReadKey).equals("")) {
            lastTimeRead = Long.parseLong(AppPrefs.getGeneral(lastTimeReadKey));
        }

        // Acceptance is needed unless the stored checksum matches the asset and the last read
        // falls within the 90-day window.
        return !(infoHEVCRCHash.equals(getAssetCrc(infoTermsFileName)) && lastTimeRead >= fileTimeStatsCalendar
                .getTime().getTime());
    }

    public static boolean showTermsIfNeeded(final Context context) {
        boolean result = true;
        if (needsTermsAcceptance()) {
            final Intent intent = new Intent(context, FelhasznalasiActivity.class);
            intent.putExtra(LoginActivity.activityLoginKey, true);
            context.startActivity(intent);
            result = false;
        }

        return result;
    }

    public static boolean hasPrivacyPolicyChanged() {
        final String infoPrivacyPolicyFileName = "hu/info_privacy_policy.html";
        final String infoPrivacyPolicyCRCHash = AppPrefs.getGeneral(privacyPolicyCrcHashKey);

        return !infoPrivacyPolicyCRCHash.equals(getAssetCrc(infoPrivacyPolicyFileName));
    }

    public static boolean showPrivacyIfNeeded(final Context context) {
        boolean result = true;
        if (hasPrivacyPolicyChanged()) {
            final Intent intent = new Intent(context, AdatvedelmiActivity.class);
            intent.putExtra(LoginActivity.activityLoginKey, true);
            context.startActivity(intent);
            result = false;
        }

        return result;
    }

    /**
     * Reads the whole asset through CRC32 and returns the checksum as a decimal string. On any
     * exception it logs and returns "0", which differs from a stored checksum unless "0" was the
     * value stored.
     */
    public static String getAssetCrc(final String assetName) {
        long result = 0L;
        try {
            final InputStream infoTermsStream = VonatInfo.getAppContext().getAssets().open(assetName);
            final CheckedInputStream check = new CheckedInputStream(infoTermsStream, new CRC32());
            final byte[] buf = new byte[128];
            // read to the end so the checksum covers the whole asset
            // noinspection StatementWithEmptyBody
            while (check.read(buf) >= 0) {
            }
            result = check.getChecksum().getValue();
            infoTermsStream.close();
            check.close();
        } catch (final Exception e) {
            Logger.logException("getFileCRC", e);
        }

        return String.valueOf(result);
    }
}
