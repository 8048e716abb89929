/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location),
 * which needs the Play services app that no host here has. Checks whether the device's location
 * settings allow the requested updates.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
