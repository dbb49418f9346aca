package com.briroto.android.common;

/**
 * Indexed list of values.
 *
 * @param <T>
 *            element type
 */
public interface IndexedList<T> extends Base, Iterable<T>
{
    /**
     * Total number of items in current indexed list.
     *
     * @return list length
     */
    int length();

    /**
     * Instance of value at specific index.
     *
     * @param index
     *            of the element
     *
     * @return element at the index
     */
    T getAt(int index);
}
