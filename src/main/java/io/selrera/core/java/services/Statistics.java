/*
 * Abstract statistics service with a static instance slot and type STATISTICS; implementations
 * receive each Event through record.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.statistics.events.Event;

public abstract class Statistics implements Service2<Statistics> {
    private static Statistics instance;

    public static Statistics getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier instance; getInstance returns null until this is first called.
     */
    public static void setInstance(Statistics instance) {
        Statistics.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.STATISTICS;
    }

    public static enum Type implements ServiceType {
        STATISTICS
    }

    public abstract void record(Event event);
}
