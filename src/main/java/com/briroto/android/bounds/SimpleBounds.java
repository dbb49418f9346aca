/*
 * Fixed bounding box built from four numbers and stored as two GeoPoints, so each corner is
 * clamped to valid coordinate ranges.
 */
package com.briroto.android.bounds;

import com.briroto.android.common.Coordinate;

public class SimpleBounds implements Bounds
{
    public SimpleBounds(double latmin, double lonmin, double latmax, double lonmax)
    {
        // No ordering check is made: a latmin above latmax is stored exactly as given after
        // clamping.
        minPoint = new GeoPoint(latmin, lonmin);
        maxPoint = new GeoPoint(latmax, lonmax);
    }

    //	--------------------------------------------------------------------------------------------
    //	Bounds Interface Methods
    //	--------------------------------------------------------------------------------------------
    @Override
    public Coordinate getMinPoint()
    {
        return minPoint;
    }

    @Override
    public Coordinate getMaxPoint()
    {
        return maxPoint;
    }

    private Coordinate minPoint;
    private Coordinate maxPoint;
}
