package com.briroto.android.hal;

import java.util.Vector;

/**
 * Growable array used as a stack and a list by the library.
 */
public class ElementVector<T> extends Vector<T>
{
}
