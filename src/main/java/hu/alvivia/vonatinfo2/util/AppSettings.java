package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.VonatInfo;

/**
 * The state of the purchase screens that other screens ask about.
 */
public final class AppSettings {

    /**
     * True while a purchase is under way, so its tickets and passenger data exist.
     */
    public static boolean hasUserData() {
        return VonatInfo.getCurrentOrder() != null;
    }

    /**
     * The pass certificate list picks a certificate for the purchase under way; without one it
     * only shows and manages the certificates.
     */
    public static boolean isPassSelectMode() {
        return VonatInfo.getCurrentOrder() != null;
    }
}
