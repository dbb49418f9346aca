/*
 * Exposes a GrabberService held as the observable value through methods keyed by a serial string:
 * listener registration, pairing with a password, disconnect and session lookup. Each public
 * method reads getValue() at call time, so a service swapped in later is picked up by the next
 * call. A static current instance is shared through setInstance and getInstance, and the mirror
 * declares no dependencies and does nothing in initialize.
 */
package io.selrera.service.android.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Grabber;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class GrabberMirror extends ObservableValue<GrabberMirror, GrabberMirror.GrabberService> {
    private static GrabberMirror current;

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> stateMap) {
    }

    public static void setInstance(GrabberMirror current) {
        GrabberMirror.current = current;
    }

    public static GrabberMirror getInstance() {
        return current;
    }

    @Override
    public ServiceType getServiceType() {
        // Unlike the other mirrors, this returns the enum constant directly; there is no getType
        // accessor.
        return Type.GRABBER_MIRROR;
    }

    public enum Type implements ServiceType {
        GRABBER_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    public static interface GrabberService {
        void registerListener(String serial, Grabber.SessionCallback callback) throws ServiceException;

        void pair(String serial, String password) throws ServiceException;

        void disconnect(String serial) throws ServiceException;

        Grabber.Session getGrabber(String serial) throws ServiceException;
    }

    public void registerListener(String serial, Grabber.SessionCallback callback) throws ServiceException {
        // The serial selects which session the callback is registered for, and the same serial is
        // what disconnect and getGrabber take.
        getValue().registerListener(serial, callback);
    }

    public void disconnect(String serial) throws ServiceException {
        getValue().disconnect(serial);
    }

    public Grabber.Session getGrabber(String serial) throws ServiceException {
        // Returns the Grabber.Session the held service gives for this serial, unchanged, and
        // passes on its ServiceException.
        return getValue().getGrabber(serial);
    }

    public void pair(String serial, String password) throws ServiceException {
        getValue().pair(serial, password);
    }

    // The form the third-party apps dialog calls: the message goes to the session as pair does.
    public void sendMessage(String serial, String message) throws ServiceException {
        getValue().pair(serial, message);
    }
}
