package com.briroto.android.support;

import com.briroto.android.model.Ticket;
import com.briroto.android.model.Tickets;

/**
 * Ticket Store stores tickets and persists them.
 */
public interface TicketStore extends Tickets, Persistable
{
    /**
     * Add ticket to the tickets store.
     *
     * @param ticket  ticket to store or append
     * @param expires expiry timestamp
     * @return true if ticket was added, false otherwise
     */
    boolean addTicket(Ticket ticket, long expires);
}
