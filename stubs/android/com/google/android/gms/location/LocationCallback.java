/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. Receives the fixes that
 * FusedLocationProviderClient.requestLocationUpdates delivers.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
