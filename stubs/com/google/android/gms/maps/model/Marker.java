// Stand-in for Google Maps (play-services-maps, not on Maven Central); a map renderer is not rebuilt.
// A marker keeps its position and whether it is still on its map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        removed = true;
    }
}
