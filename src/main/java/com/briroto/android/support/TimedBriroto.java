package com.briroto.android.support;

/**
 * Session with timings.
 */
public interface TimedBriroto extends PlatformSession
{
    /**
     * Timings of this session.
     *
     * @return timings for given session
     */
    Timing getTimings();
}
