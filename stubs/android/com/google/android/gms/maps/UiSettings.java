/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), which
 * needs the Play services app that no host here has. The map's on-screen controls and
 * gestures; the stand-in map has none, so the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
