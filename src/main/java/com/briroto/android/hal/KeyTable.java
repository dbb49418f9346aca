package com.briroto.android.hal;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Map whose keys enumerate in insertion order, so written JSON keeps the order it was read in.
 */
public class KeyTable<K, V> extends LinkedHashMap<K, V>
{
    public Enumeration<K> keys()
    {
        return Collections.enumeration(keySet());
    }
}
