package com.briroto.android.common;

/**
 * Marker interface for tagged objects.
 */
public interface Tagged extends Base
{
}
