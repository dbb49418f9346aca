package com.briroto.android.model;

import com.briroto.android.common.Equatable;
import com.briroto.android.common.IndexedList;

/**
 * Ticket represents one identifiable data stream.
 */
public interface Ticket extends Matchable, Equatable
{
    /**
     * Retrieve this ticket's unique identifier.
     *
     * @return The unique ticket id
     */
    String getId();

    /**
     * Get this ticket's code.
     *
     * @return The ticket's code.
     */
    String getCode();

    /**
     * Get an array of share codes available to share this ticket.
     *
     * @return An array of share codes available to share this ticket.
     */
    IndexedList<ShareCode> getCodes();

    /**
     * Checks whether this ticket is marked as active or not.
     *
     * @return true when ticket is active, false otherwise
     */
    boolean isActive();

    /**
     * Checks whether this ticket is marked as public or not.
     *
     * @return true when ticket is public, false otherwise
     */
    boolean isPublic();

    /**
     * Returns when this ticket will expire.
     *
     * @return The time this ticket will expire
     */
    long getExpiresAt();

    /**
     * Returns the duration this ticket is valid.
     *
     * @return The duration this ticket is valid
     */
    int getDuration();

    /**
     * Accept this ticket.
     *
     * @param expiresIn time to expire in
     * @param label     string label to use
     * @param initial   initial location, or null
     * @return true on success, false otherwise
     */
    boolean accept(int expiresIn, String label, LocationPoint initial);
}
