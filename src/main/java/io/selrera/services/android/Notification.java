/*
 * Registers a NOTIFICATION service type with no dependencies and an empty initialize. It also
 * exposes a static instance holder.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class Notification implements Service2<Notification> {

    public enum Type implements ServiceType {
        NOTIFICATION
    }

    @Override
    public ServiceType getServiceType() {
        return Type.NOTIFICATION;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    /**
     * Set only by setInstance; getInstance returns whatever was last stored, or null before that,
     * and never creates an instance itself.
     */
    private static Notification instance;

    public static Notification getInstance() {
        return instance;
    }

    public static void setInstance(Notification instance) {
        Notification.instance = instance;
    }


}
