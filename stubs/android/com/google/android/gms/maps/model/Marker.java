/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), which
 * needs the Play services app that no host here has. A marker on a map. It keeps its
 * settings; remove() takes it off the map's list of markers.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;

    /** Made by GoogleMap.addMarker, which passes the collection of markers it keeps. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        icon = options.getIcon();
        rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void remove() {
        map.remove(this);
    }
}
