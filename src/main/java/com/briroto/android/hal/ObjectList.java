package com.briroto.android.hal;

/**
 * List of objects, such as the bounds providers of a BoundsCalculator.
 */
public class ObjectList<T> extends ElementList<T>
{
}
