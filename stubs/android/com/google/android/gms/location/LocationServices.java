/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. Entry point to the fused location
 * provider and the settings check, both answered from the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    /**
     * The device's settings allow location updates when the GPS or the network provider is on.
     * The answer goes to the result callback on the main thread.
     */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            final LocationSettingsResult result = new LocationSettingsResult(new Status(settingsStatus(client.getContext(), request)));
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    private static int settingsStatus(Context context, LocationSettingsRequest request) {
        if (request.requests.isEmpty()) {
            return LocationSettingsStatusCodes.SUCCESS;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return LocationSettingsStatusCodes.SUCCESS;
        }
        // With no dialog to offer, location that is off can't be turned on from the app.
        return LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
    }
}
