package com.briroto.android.common;

/**
 * Marker interface for identified objects.
 */
public interface Identified extends Base
{
}
