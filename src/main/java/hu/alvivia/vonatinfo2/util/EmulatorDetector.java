/*
 * The one static check, isEmulator, reads android.os.Build constants and answers true as soon as
 * any single prefix or substring test matches.
 */
package hu.alvivia.vonatinfo2.util;

import android.os.Build;

/** Tells an Android emulator image from a device by the build properties that emulators set. */
public final class EmulatorDetector {

    private EmulatorDetector() {
    }

    public static boolean isEmulator() {
        // All tests are case-sensitive; only the last one needs two properties together, so a
        // generic brand alone does not count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
