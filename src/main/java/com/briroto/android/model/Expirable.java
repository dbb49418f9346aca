package com.briroto.android.model;

/**
 * This interface defines expiration state.
 */
public interface Expirable extends Matchable
{
    /**
     * Check whether this object has expired.
     *
     * @return true if expired, false otherwise
     */
    boolean isExpired();
}
