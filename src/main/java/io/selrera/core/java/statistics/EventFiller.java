/*
 * Defines an abstract service whose concrete subclass builds and fills statistics data:
 * DeviceInfo, session info and app info objects, and it also accepts session info. A single shared
 * instance sits in a static field, and it reports EVENT_FILLER as its service type.
 */
package io.selrera.core.java.statistics;

import io.selrera.core.service.Service2;
import io.selrera.statistics.events.DeviceInfo;
import io.selrera.statistics.events.flic.FlicEvent;

public abstract class EventFiller implements Service2<EventFiller> {
    public enum Type implements Service2.ServiceType {
        EVENT_FILLER
    }

    /**
     * Stays null until setInstance runs, so getInstance returns null before then. Nothing here
     * synchronizes access to it.
     */
    private static EventFiller instance;

    public static EventFiller getInstance() {
        return instance;
    }

    public static void setInstance(EventFiller instance) {
        EventFiller.instance = instance;
    }

    @Override
    public Service2.ServiceType getServiceType() {
        return Type.EVENT_FILLER;
    }

    public abstract DeviceInfo newEvent();

    public abstract FlicEvent.SessionInfo newEventData();

    public abstract FlicEvent.AppInfo newEventKind();

    public abstract void setEventData(FlicEvent.SessionInfo eventData);
}
