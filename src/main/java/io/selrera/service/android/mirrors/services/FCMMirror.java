/*
 * Registers a service slot of type FCM_MIRROR whose value is an untyped Object, with a static
 * current instance that setInstance writes and getInstance reads. It has no forwarding methods, no
 * dependencies and an empty initialize, so it only carries whatever value is set on it.
 */
package io.selrera.service.android.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class FCMMirror extends ObservableValue<FCMMirror, Object> {
    private static FCMMirror current;

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> stateMap) {
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static FCMMirror getInstance() {
        return current;
    }

    public static void setInstance(FCMMirror current) {
        FCMMirror.current = current;
    }

    public Type getType() {
        return Type.FCM_MIRROR;
    }

    public enum Type implements ServiceType {
        FCM_MIRROR
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // An empty set means initialize is handed no other service's state that it must wait for.
        return ImmutableSet.of();
    }
}
