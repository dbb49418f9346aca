package com.briroto.android.model;

/**
 * All objects implementing this interface
 * can check whether they contain or overlap another notifiable item.
 */
public interface Matchable extends Notifiable
{
    /**
     * Check if this object instance contains the passed notifiable instance.
     *
     * @param notifiable instance to check
     * @return true if it's contained, false otherwise
     */
    boolean contains(Notifiable notifiable);

    /**
     * Check if this object instance overlaps the passed notifiable instance.
     *
     * @param notifiable instance to check
     * @return true if it overlaps, false otherwise
     */
    boolean overlaps(Notifiable notifiable);

    /**
     * Register a listener for events of this object.
     *
     * @param listener to be notified
     */
    void addListener(Notifiable listener);

    /**
     * Unregister a listener added with addListener.
     *
     * @param listener to remove
     */
    void removeListener(Notifiable listener);
}
