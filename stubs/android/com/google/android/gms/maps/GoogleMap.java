/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), which
 * needs the Play services app that no host here has. A map that draws nothing: it keeps
 * its markers, lines, camera position, map type, layer switches, listeners and UiSettings, so the
 * code that drives it runs. A camera move tells the camera-change listener, on the main thread,
 * after the move.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled, so the map's own reaction is skipped. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f);
    private LatLngBounds targetBounds;
    private int mapType = 1;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (targetBounds != null && !targetBounds.contains(camera.target)) {
            camera = new CameraPosition(clamp(camera.target, targetBounds), camera.zoom, camera.tilt, camera.bearing);
        }
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            final CameraPosition moved = camera;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(moved);
                }
            });
        }
    }

    /** With nothing drawn there is nothing to animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Keeps the camera's target within the bounds, or anywhere when null. */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        if (bounds != null && !bounds.contains(camera.target)) {
            camera = new CameraPosition(clamp(camera.target, bounds), camera.zoom, camera.tilt, camera.bearing);
        }
    }

    private static LatLng clamp(LatLng point, LatLngBounds bounds) {
        double latitude = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, point.latitude));
        double longitude = point.longitude;
        if (bounds.southwest.longitude <= bounds.northeast.longitude) {
            longitude = Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, longitude));
        }
        return new LatLng(latitude, longitude);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
