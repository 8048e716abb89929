/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. Status codes of a location settings
 * check.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** The settings allow the requested updates. */
    public static final int SUCCESS = 0;
    /** The settings don't allow them and can't be changed from the app. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }

    /** The settings don't allow them, but a dialog can change them (startResolutionForResult). */
    public static final int RESOLUTION_REQUIRED = 6;
}
