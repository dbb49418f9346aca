package com.briroto.android.model;

import com.briroto.android.common.Base;
import com.briroto.android.common.IndexedList;

/**
 * Collection of tickets.
 */
public interface Tickets extends Base
{
    /**
     * An array of tickets this object contains.
     *
     * @return array of tickets
     */
    IndexedList<Ticket> getAll();

    /**
     * Search for ticket that matches specified ID.
     *
     * @param id ticket id to check for
     * @return ticket instance if found, NULL otherwise
     */
    Ticket findTicket(String id);

    /**
     * Check if there are any tickets in the collection.
     *
     * @return true if empty, false otherwise
     */
    boolean isEmpty();
}
