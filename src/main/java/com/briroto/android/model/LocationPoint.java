package com.briroto.android.model;

import com.briroto.android.common.Coordinate;
import com.briroto.android.common.Equatable;

/**
 * A location point.
 */
public interface LocationPoint extends Equatable, Coordinate
{
}
