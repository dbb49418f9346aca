package com.briroto.android.common;

/**
 * Base interface that's used for all objects.
 */
public interface Base
{
}
