/*
 * Supplies a Bounds on request; BoundsCalculator skips providers that return null.
 */
package com.briroto.android.bounds;

import com.briroto.android.common.Base;

public interface BoundsProvider extends Base
{
    Bounds getBounds();
}
