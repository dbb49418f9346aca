package com.briroto.android.model;

import com.briroto.android.common.Base;

/**
 * Marker group.
 */
public interface Marker extends Base
{
}
