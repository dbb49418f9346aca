/*
 * Declares dependencies on User and FlicManager so the service framework initializes it after
 * both, and its initialize does nothing. A static instance slot is filled only through setInstance
 * and read through getInstance.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class UserFlicManagerConnector implements Service2<UserFlicManagerConnector> {
    /**
     * Stays null until setInstance is called; getInstance returns whatever was last set.
     */
    private static UserFlicManagerConnector instance;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static UserFlicManagerConnector getInstance() {
        return instance;
    }

    public static void setInstance(UserFlicManagerConnector instance) {
        UserFlicManagerConnector.instance = instance;
    }

    public Type getType() {
        return Type.USER_FLIC_MANAGER_CONNECTOR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new ServiceType[]{User.Type.USER, io.selrera.core.java.services.FlicManager.Type.FLIC_MANAGER});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public enum Type implements ServiceType {
        USER_FLIC_MANAGER_CONNECTOR
    }
}
