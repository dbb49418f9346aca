// Stand-in for Google Maps (play-services-maps, not on Maven Central); a map renderer is not rebuilt.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean draggable;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
