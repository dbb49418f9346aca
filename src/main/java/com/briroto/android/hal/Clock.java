package com.briroto.android.hal;

/**
 * Wall clock in milliseconds since the epoch.
 */
public class Clock
{
    public static long getTime()
    {
        return System.currentTimeMillis();
    }
}
