package com.briroto.android.model;

/**
 * A location sharing session, combining its tickets, device, group and state.
 */
public interface Briroto extends Matchable
{
    /**
     * Is this an outgoing session, sent by the user?
     *
     * @return true if outgoing, false otherwise
     */
    boolean isOutgoing();

    /**
     * Is this session already started?
     *
     * @return true if the session is started, false otherwise
     */
    boolean isStarted();

    /**
     * Get the Device associated with the current session.
     *
     * @return Device, may be null.
     */
    Device getDevice();

    /**
     * Get the associated marker group.
     *
     * @return Marker group associated with this object.
     */
    Marker getGroup();

    /**
     * Get the Tickets object associated with the current session.
     *
     * @return Tickets, may be null.
     */
    Tickets getTickets();

    /**
     * Get the Expirable object associated with the current session.
     *
     * @return Expirable, may be null.
     */
    Expirable getExpiry();

    /**
     * Get the Toggleable object associated with the current session.
     *
     * @return Toggleable, may be null.
     */
    Toggleable getFlag();

    /**
     * Check if this session contains a particular ticket.
     *
     * @param ticket ticket to search
     * @return true if our tickets contain the ticket, false otherwise
     */
    boolean containsTicket(Ticket ticket);

    /**
     * Get the time of this session.
     *
     * @return time of this session
     */
    long getTime();

    /**
     * Check if the current session is active.
     *
     * @return true if the session is active, false otherwise
     */
    boolean isActive();
}
