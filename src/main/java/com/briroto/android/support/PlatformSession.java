package com.briroto.android.support;

import com.briroto.android.model.Briroto;

/**
 * Session that provides access to the platform.
 */
public interface PlatformSession extends Briroto
{
    /**
     * Obtain a reference to the platform.
     *
     * @return platform
     */
    com.briroto.android.hal.ContextHolder getPlatform();
}
