/*
 * Defines the contract for queuing statistics events and forcing pending ones out, plus callbacks
 * for events entering and leaving the queue.
 */
package io.selrera.core.java.statistics;

import io.selrera.statistics.events.Event;

public interface EventSink {
    void enqueue(Event event);
    void flush();

    public interface Listener {
        void onEventAdded(Event event);
        void onEventRemoved(Event event);
    }
}
