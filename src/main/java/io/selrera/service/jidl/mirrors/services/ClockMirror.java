/*
 * Exposes a timestamp read/write service that forwards each call to the ClockApi backend returned
 * by ObservableValue.getValue(), such as a ClockMirrorAdapter. It declares no dependencies and
 * does nothing on initialize. One shared instance is published through the static setInstance and
 * getInstance.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class ClockMirror extends ObservableValue<ClockMirror, ClockMirror.ClockApi> {
    /**
     * Process-wide handle that stays null until setInstance is called, so callers of getInstance
     * must run after that point.
     */
    private static ClockMirror instance;

    @Override
    public Service2.ServiceType getServiceType() {
        return Type.CLOCK_MIRROR;
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
    }

    public interface ClockApi {
        long getTimestamp() throws ServiceException;

        void setTimestamp(long time) throws ServiceException;
    }

    public static ClockMirror getInstance() {
        return instance;
    }

    public static void setInstance(ClockMirror instance) {
        ClockMirror.instance = instance;
    }

    public enum Type implements Service2.ServiceType {
        CLOCK_MIRROR;
    }

    public long getTimestamp() throws ServiceException {
        return getValue().getTimestamp();
    }

    public void setTimestamp(long timestamp) throws ServiceException {
        getValue().setTimestamp(timestamp);
    }
}
