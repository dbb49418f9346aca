/*
 * Forwards listener registration to the Registrar held as this mirror's observable value, and
 * keeps one static current instance that setInstance writes and getInstance reads. A caller passes
 * a name and a MessageListener, and registerListener hands both to the Registrar current at that
 * moment. The listener has two callbacks: one for a token string and one for a message given as a
 * sender id and an Android Bundle. There are no dependencies, and initialize does nothing.
 */
package io.selrera.service.android.mirrors.services;

import android.os.Bundle;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class GCMMirror extends ObservableValue<GCMMirror, GCMMirror.Registrar> {
    private static GCMMirror current;

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> stateMap) {
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static GCMMirror getInstance() {
        return current;
    }

    public static void setInstance(GCMMirror current) {
        GCMMirror.current = current;
    }

    public Type getType() {
        return Type.GCM_MIRROR;
    }

    public static interface MessageListener {
        void onToken(String token);
        void onMessageReceived(String senderId, Bundle data);
    }

    public static interface Registrar {
        void register(String name, MessageListener listener) throws ServiceException;
    }
    public void registerListener(String name, MessageListener listener) throws ServiceException {
        // The name and listener go unchanged to the current Registrar, and any ServiceException it
        // throws reaches the caller.
        getValue().register(name, listener);
    }

    public enum Type implements ServiceType {
        GCM_MIRROR
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }
}
