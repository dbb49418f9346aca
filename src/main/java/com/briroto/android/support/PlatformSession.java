package com.briroto.android.support;

import com.briroto.android.model.Session;

/**
 * Session that provides access to the platform.
 */
public interface PlatformSession extends Session
{
    /**
     * Obtain a reference to the platform.
     *
     * @return platform
     */
    com.briroto.android.hal.ContextHolder getPlatform();
}
