/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. Holds the result code that GoogleApiAvailability and
 * MapsInitializer hand back.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    /** Play services are present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
