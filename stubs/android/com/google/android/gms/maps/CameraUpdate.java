/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), which
 * needs the Play services app that no host here has. A move of a map's camera, made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    private final LatLng target;
    /** New zoom level, or NaN to keep the current one. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Centres the bounds and picks the zoom level at which they span about one 256-pixel map
     * tile; the stand-in map has no size on screen to fit them to.
     */
    static CameraUpdate fitting(LatLngBounds bounds) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double zoom = Math.min(log2(360.0 / lngSpan), log2(180.0 / latSpan));
        return new CameraUpdate(bounds.getCenter(), (float) Math.max(2.0, Math.min(21.0, zoom)));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2.0);
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom,
                current.tilt, current.bearing);
    }
}
