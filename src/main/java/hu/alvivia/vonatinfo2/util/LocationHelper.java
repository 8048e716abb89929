/*
 * Wraps the fused location provider in one app-wide instance: startUpdates registers high-accuracy
 * updates and forwards each result to updateListener, stopUpdates removes them, and checkSettings
 * asks the settings API whether the device can serve the same request and hands the answer to
 * settingsListener. Both listeners are public fields read only when a result arrives, so they can
 * be set or swapped after the request is made. createRequest is shared so the settings check and
 * the updates describe identical requirements.
 */
package hu.alvivia.vonatinfo2.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public final class LocationHelper {
  public interface LocationUpdateListener {
    void onLocationResult(LocationResult locationResult);
  }

  public interface SettingsListener {
    void onSettingsResult(LocationSettingsResult locationSettingsResult);
  }

  private static LocationHelper instance;
  private FusedLocationProviderClient locationClient;
  private LocationCallback locationCallback;
  public LocationUpdateListener updateListener;
  public SettingsListener settingsListener;

  private LocationHelper() {
  }

  /**
   * Created lazily on the first call, with no locking.
   */
  public static LocationHelper getInstance() {
    if (instance == null)
      instance = new LocationHelper();
    return instance;
  }

  @SuppressLint("MissingPermission")
  public final void startUpdates(Activity activity) {
    // Each call builds a new client and callback and overwrites the fields, so stopUpdates removes
    // only the callback from the most recent call.
    locationClient = LocationServices.getFusedLocationProviderClient(activity);
    locationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult result) {
        if (updateListener != null) {
          updateListener.onLocationResult(result);
        }
      }
    };
    // Results are delivered on the main looper.
    locationClient.requestLocationUpdates(createRequest(), locationCallback, Looper.getMainLooper());
  }

  public final void stopUpdates() {
    if (locationClient != null && locationCallback != null)
      locationClient.removeLocationUpdates(locationCallback);
  }

  public final void checkSettings(Activity activity) {
    // A fresh API client is built for each check and is disconnected inside the result callback
    // once the listener has run.
    final GoogleApiClient client = new GoogleApiClient.Builder(activity)
        .addApi(LocationServices.API).build();
    client.connect();
    LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder()
        .addLocationRequest(createRequest());
    requestBuilder.setAlwaysShow(true);
    LocationServices.SettingsApi.checkLocationSettings(client, requestBuilder.build()).setResultCallback(new ResultCallback() {
      @Override
      public void onResult(Result locationSettingsResult) {
        LocationSettingsResult settingsResult = (LocationSettingsResult) locationSettingsResult;
        if (settingsListener != null) {
          settingsListener.onSettingsResult(settingsResult);
        }
        client.disconnect();
      }
    });
  }

  private static LocationRequest createRequest() {
    LocationRequest lr = LocationRequest.create();
    lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Intervals are in milliseconds: updates come every 10 s, and never faster than every 5 s.
    lr.setInterval(10000);
    lr.setFastestInterval(5000);
    return lr;
  }
}
