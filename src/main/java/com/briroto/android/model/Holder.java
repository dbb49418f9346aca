package com.briroto.android.model;

import com.briroto.android.common.Base;

/**
 * Generic holder object. Associates a ticket and a label.
 */
public interface Holder extends Base
{
    /**
     * Associated label as a Label container.
     *
     * @return label container
     */
    Label getLabel();

    /**
     * Associated ticket.
     *
     * @return ticket instance
     */
    Ticket getTicket();
}
