package com.briroto.android.common;

/**
 * 2D Coordinate interface provides location access.
 */
public interface Coordinate extends Base
{
    /**
     * Latitude of this 2d point.
     *
     * @return Latitude
     */
    double getLatitude();

    /**
     * Longitude of this 2d point.
     *
     * @return Longitude
     */
    double getLongitude();
}
