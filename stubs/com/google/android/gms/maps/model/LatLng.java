// Stand-in for Google Maps (play-services-maps, not on Maven Central); a map renderer is not rebuilt.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
