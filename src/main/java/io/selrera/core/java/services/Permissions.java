/*
 * Abstract permission service with a static instance slot and type PERMISSIONS; callers ask
 * whether an array of named permissions is held and fetch the rationale text for a single
 * permission.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class Permissions implements Service2<Permissions> {
    private static Permissions instance;

    public static Permissions getInstance() {
        return instance;
    }

    public static void setInstance(Permissions instance) {
        Permissions.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.PERMISSIONS;
    }

    public static enum Type implements ServiceType {
        PERMISSIONS
    }

    public abstract boolean hasPermissions(String[] permissions);

    public abstract String getRationale(String permission);
}
