package com.briroto.android.model;

/**
 * Object that can be switched on or off.
 */
public interface Toggleable extends Matchable
{
    /**
     * Check if this object is enabled.
     *
     * @return the current enabled flag
     */
    boolean isEnabled();
}
