package com.briroto.android.common;

/**
 * Equatable lets you check if two items are equal.
 */
public interface Equatable extends Base
{
    /**
     * Check if current instance matches the passed one.
     *
     * @param item to compare with
     * @return true if both are equivalent, false otherwise
     */
    boolean matches(Base item);
}
