/*
 * Builds a 32-bit hash by starting at 17 and, for each appended field, multiplying the running
 * value by 37 and adding the field; int arithmetic wraps on overflow. PropertyValue keeps one per
 * value.
 */
package com.briroto.android.support;

import com.briroto.android.common.Base;

class Hasher implements Base
{
    public Hasher()
    {
        m_multiplier = 37;
        m_hash = 17;
    }


    public void append(int x)
    {
        m_hash = m_hash * m_multiplier + x;
    }


    public void appendLong(long l)
    {
        // XORs the high half into the low half, then truncates to int, e.g. 1L<<32 gives 1.
        int valueEx = (int)(l ^ (l >> 32));
        m_hash = m_hash * m_multiplier + valueEx;
    }


    public void appendDouble(double d)
    {
        long valueRaw = com.briroto.android.hal.Utils.doubleToLongBits(d);
        appendLong(valueRaw);
    }


    public void append(String s)
    {
        append(s.hashCode());
    }


    public int getHash()
    {
        return ( m_hash );
    }


    ///////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////

    private int m_multiplier;
    private int m_hash;
}
