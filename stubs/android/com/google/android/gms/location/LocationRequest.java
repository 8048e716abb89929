/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. What a caller asks of location updates:
 * accuracy and how often they come.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    /** The most precise fixes the device can give. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Accuracy at city-block level, about 100 m. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long intervalMillis = 60L * 60L * 1000L;
    long fastestIntervalMillis = intervalMillis / 6;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestIntervalMillis = millis;
        return this;
    }
}
