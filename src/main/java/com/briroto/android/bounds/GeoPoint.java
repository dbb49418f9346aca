/*
 * Immutable latitude/longitude pair whose constructor clamps latitude to [-90, 90] and longitude
 * to [-180, 180].
 */
package com.briroto.android.bounds;

import com.briroto.android.common.Coordinate;

/*!
 * Geographic point clamped to valid latitude and longitude ranges.
 */
public class GeoPoint implements Coordinate
{
    public GeoPoint(double lat, double lng)
    {
        latitude = lat;
        longitude = lng;

        // Out-of-range values are pinned, not wrapped: longitude 190 becomes 180, not -170. A NaN
        // fails both comparisons and is kept as is.
        if (latitude < -90.0)
        {
            latitude = -90.0;
        }
        else if (latitude > 90.0)
        {
            latitude = 90.0;
        }

        if (longitude < -180.0)
        {
            longitude = -180.0;
        }
        else if (longitude > 180.0)
        {
            longitude = 180.0;
        }
    }

    @Override
    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public double getLongitude()
    {
        return longitude;
    }

    private double latitude;
    private double longitude;
}
