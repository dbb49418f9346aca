/*
 * Small static helpers for strings: null-aware emptiness and equality checks, splitting, a
 * substring with a clamped end, UTF-8 URL encoding, and the raw bit pattern of a double.
 */
package com.briroto.android.hal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String and number helpers.
 */
public class Utils
{
    public static boolean isEmpty(String s)
    {
        return null == s || s.length() == 0;
    }

    public static boolean isEqual(String a, String b)
    {
        // Two nulls are equal, and null never equals a non-null string.
        return null == a ? null == b : a.equals(b);
    }

    public static String literal(String s)
    {
        return s;
    }

    /**
     * Splits at every separator; empty parts are kept, e.g. "a\n\nb" gives "a", "", "b".
     */
    public static ElementList<String> split(String s, String separator)
    {
        ElementList<String> parts = new ElementList<String>();
        int start = 0;
        // After each match the search restarts just past the separator, so adjacent separators
        // produce an empty part.
        for ( int at; ( at = s.indexOf(separator, start) ) >= 0; start = at + separator.length() )
        {
            parts.addElement(s.substring(start, at));
        }
        // The text after the last separator is always added, so "" gives one empty part and "a,"
        // gives "a" and "".
        parts.addElement(s.substring(start));
        return parts;
    }

    /**
     * Like String.substring, with the end cut to the length of s.
     */
    public static String substring(String s, int start, int end)
    {
        // Only the end is clamped: ("abc", 1, 10) gives "bc", while a start past the length still
        // throws.
        return s.substring(start, Math.min(end, s.length()));
    }

    public static String urlEncode(String s)
    {
        try
        {
            // This uses form encoding, so a space becomes "+".
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported on the platform, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public static long doubleToLongBits(double d)
    {
        return Double.doubleToLongBits(d);
    }
}
