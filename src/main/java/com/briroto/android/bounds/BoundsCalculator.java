/*
 * Merges the bounding boxes from a list of providers into one box and hands it to a listener.
 * updateBounds walks the list and widens running minimum and maximum latitude and longitude with
 * each non-null Bounds. It reports a new SimpleBounds only if at least one provider answered.
 */
package com.briroto.android.bounds;

import com.briroto.android.hal.ObjectList;

/*!
 * Combines the bounds of all providers and reports the result to the listener.
 */
public class BoundsCalculator implements Bounded, Located, Boundary
{
    public BoundsCalculator(BoundsListener listener, ObjectList<BoundsProvider> boundsList)
    {
        this.listener = listener;
        this.boundsList = boundsList;
    }

    //	--------------------------------------------------------------------------------------------
    //	Public Methods
    //	--------------------------------------------------------------------------------------------

    public void refresh()
    {
        // updateBounds calls the listener unconditionally once it finds anything, so refresh
        // checks for a listener first.
        if (null != listener)
        {
            updateBounds();
        }
    }

    public void updateBounds()
    {
        int totalObjects = boundsList.length();

        boolean found = false;
        // Start values lie outside the valid ranges so the first real box replaces all four; e.g.
        // a first box from (10, 20) to (30, 40) sets them to exactly those numbers.
        double latmin = 91.0;
        double lonmin = 181.0;
        double latmax = -91.0;
        double lonmax = -181.0;

        for( int objectIndex = 0; objectIndex < totalObjects; objectIndex++ )
        {
            BoundsProvider object = boundsList.elementAt( objectIndex );
            Bounds bounds = object.getBounds();

            if ( null != bounds )
            {
                latmin = Math.min(latmin, bounds.getMinPoint().getLatitude());
                lonmin = Math.min(lonmin, bounds.getMinPoint().getLongitude());
                latmax = Math.max(latmax, bounds.getMaxPoint().getLatitude());
                lonmax = Math.max(lonmax, bounds.getMaxPoint().getLongitude());
                found = true;
            }
        }

        // An empty list, or one where every provider returned null, leads to no listener call at
        // all.
        if ( found )
        {
            listener.onBoundsChanged(new SimpleBounds(latmin, lonmin, latmax, lonmax));
        }
    }

    private BoundsListener listener;
    private ObjectList<BoundsProvider> boundsList;
}
