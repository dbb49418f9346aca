/*
 * Abstract service for the hub's own identity: serial number, firmware and hardware versions, and
 * uuid, all returned as strings by the subclass. One shared instance is kept in a static field
 * that is null until setInstance runs.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

public abstract class Hub implements Service2<Hub> {

    public enum Type implements ServiceType {
        HUB;
    }

    private static Hub instance;

    public static Hub getInstance() {
        return instance;
    }

    public static void setInstance(Hub instance) {
        Hub.instance = instance;
    }

    @Override
    public Service2.ServiceType getServiceType() {
        return Type.HUB;
    }

    public abstract String getSerialNumber();

    public abstract String getFirmwareVersion();

    public abstract String getHardwareVersion();

    public abstract String getUuid();

}
