package com.briroto.android.support;

import com.briroto.android.model.Toggleable;

/**
 * Toggleable object that provides a storage object.
 */
public interface Storage extends Toggleable
{
    /**
     * Get the storage object.
     *
     * @return Storage object
     */
    com.briroto.android.hal.DataStore getStorage();
}
