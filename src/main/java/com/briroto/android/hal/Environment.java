package com.briroto.android.hal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the running environment used in log lines and upload names.
 */
public class Environment
{
    public static String formatTime(long time)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    public static String getPlatformName()
    {
        return "android";
    }

    public static String getThreadName()
    {
        return Thread.currentThread().getName();
    }
}
