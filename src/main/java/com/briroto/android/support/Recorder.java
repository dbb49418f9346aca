package com.briroto.android.support;

import com.briroto.android.model.Marker;

/**
 * Marker group that can be saved.
 */
public interface Recorder extends Marker
{
    /**
     * Save this object.
     */
    void save();
}
