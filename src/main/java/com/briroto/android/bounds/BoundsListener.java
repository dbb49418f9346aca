package com.briroto.android.bounds;

import com.briroto.android.common.Base;

/**
 * Receives a SimpleBounds from BoundsCalculator, only once some provider returned bounds.
 */
public interface BoundsListener extends Base
{
    /*!
     * Called to inform listener about the bounding region change.
     * @param bounds                    new bounds.
     */
    void onBoundsChanged(Bounds bounds);
}
