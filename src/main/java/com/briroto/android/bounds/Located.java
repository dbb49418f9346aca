package com.briroto.android.bounds;

/**
 * Adds nothing to Positioned, so it serves only as a type marker.
 */
public interface Located extends Positioned
{
    //	Currently, no methods.
}
