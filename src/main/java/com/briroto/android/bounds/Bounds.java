package com.briroto.android.bounds;

import com.briroto.android.common.Base;
import com.briroto.android.common.Coordinate;

/**
 * Min and max points are corners of a latitude/longitude box; callers read them per axis.
 */
public interface Bounds extends Base
{
    /*!
    * Gets minimum point, the minimum point of bounding geometry.
    * @return                          minimum point
     */
    public Coordinate getMinPoint();

    /*!
     * Gets maximum point, the maximum point of bounding geometry.
     * @return                         maximum point
     */
    public Coordinate getMaxPoint();
}
