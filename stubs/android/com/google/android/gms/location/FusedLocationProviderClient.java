/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. The fused provider is played by the
 * platform's android.location.LocationManager: each update hands on its last known fix, the newer
 * of the GPS and the network provider's (GPS on a tie), so a run can set the device's position
 * through the platform's test APIs.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, Updates> running = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Delivers the current fix at once and then once per request interval, on the looper given
     * (the calling thread's when null), until removeLocationUpdates. Nothing is delivered while
     * there is no fix. A second request for the same callback replaces the first.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Updates updates = new Updates(request, callback, new Handler(looper != null ? looper : Looper.myLooper()));
        running.put(callback, updates);
        updates.handler.post(updates);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Updates updates = running.remove(callback);
        if (updates != null) {
            updates.handler.removeCallbacks(updates);
        }
    }

    /** The newer of the GPS and network providers' last fixes, or null. */
    private Location lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location gps = lastFix(manager, LocationManager.GPS_PROVIDER);
        Location network = lastFix(manager, LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null || gps.getTime() >= network.getTime()) {
            return gps;
        }
        return network;
    }

    private static Location lastFix(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException noFix) {
            // No location permission, or no such provider on this device.
            return null;
        }
    }

    private final class Updates implements Runnable {
        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;

        Updates(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Location fix = lastFix();
            // Scheduled before the callback runs, so a callback that removes its updates ends them.
            handler.postDelayed(this, request.intervalMillis);
            if (fix != null) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            }
        }
    }
}
