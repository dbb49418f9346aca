package com.briroto.android.support;

import com.briroto.android.common.Identified;
import com.briroto.android.model.Ticket;

/**
 * Identified ticket.
 */
public interface TicketInfo extends Ticket, Identified
{
}
