package com.briroto.android.hal;

/**
 * List of elements whose length is read as in IndexedList.
 */
public class ElementList<T> extends ElementVector<T>
{
    public int length()
    {
        return size();
    }
}
