package hu.alvivia.vonatinfo2.util;

import android.app.Activity;

import hu.alvivia.vonatinfo2.VonatInfo;

/**
 * The purchase menu point (menüpont) the user is in: the simple class name of the screen on top.
 * Passengers and passenger types are stored per menu point.
 */
public final class MenupontHelper {
    private static final String BERLET = "BerletVasarlasActivity";
    private static final String HUNGARY_PASS = "HungaryPassActivity";

    /**
     * "" when no screen is on top.
     */
    public static String getCurrentMenupont() {
        Activity activity = VonatInfo.getCurrentActivity();
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public static boolean isBerletMenupont() {
        return BERLET.equals(getCurrentMenupont());
    }

    public static boolean isHungaryPassMenupont() {
        return HUNGARY_PASS.equals(getCurrentMenupont());
    }

    /**
     * No screen of this program sells by validity period alone.
     */
    public static boolean isErvenyessegMenupont() {
        return false;
    }

    /**
     * No screen of this program sells by ticket type alone.
     */
    public static boolean isJegyfajtaMenupont() {
        return false;
    }
}
