/*
 * Static helpers for strings, durations and lists. escape produces JSON string-literal content,
 * formatDuration combines a localized day count with a clock-style time, and toList copies an
 * IndexedList by index into a new ArrayList.
 */
package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.common.IndexedList;
import com.briroto.android.model.R2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for strings, durations and lists.
 */
public class Helpers
{
    public static boolean isEmpty(String s)
    {
        return Utils.isEmpty(s);
    }

    public static String makeString(String s)
    {
        return s;
    }

    /**
     * Escapes s for a JSON string literal: quote, backslash and control characters.
     */
    public static String escape(String s)
    {
        // The extra 16 characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for ( int i = 0; i < s.length(); ++i )
        {
            char c = s.charAt(i);
            switch ( c )
            {
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if ( c < 0x20 )
                    {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Formats a duration as h:mm, or h:mm:ss with seconds, after a day count when it is a day or
     * more: 93784000 ms gives "1 day 2:03:04".
     */
    public static String formatDuration(Context context, long millis, boolean seconds)
    {
        // Integer division drops leftover milliseconds. For 93784000 the total is 93784 s, hours
        // are 26 % 24 = 2 and minutes are 1563 % 60 = 3.
        long total = millis / 1000;
        int days = (int) ( total / 86400 );
        long hours = ( total / 3600 ) % 24, minutes = ( total / 60 ) % 60;
        String time = seconds
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, total % 60)
                : String.format(Locale.US, "%d:%02d", hours, minutes);
        if ( days > 0 )
        {
            // days both selects the plural form and fills the format argument of the resource
            // string.
            return context.getResources().getQuantityString(R2.plurals.common_days_1d, days, days) + " " + time;
        }
        return time;
    }

    public static <T> List<T> toList(IndexedList<T> items)
    {
        List<T> list = new ArrayList<T>();
        // The length is read once, before the loop, and elements are taken with getAt from index 0
        // upward.
        for ( int i = 0, n = items.length(); i < n; ++i )
        {
            list.add(items.getAt(i));
        }
        return list;
    }
}
