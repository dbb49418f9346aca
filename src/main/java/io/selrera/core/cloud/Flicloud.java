/*
 * Provides an abstract service base that reports FLICLOUD, the sole constant of its nested Type
 * enum, as its service type.
 */
package io.selrera.core.cloud;

import io.selrera.core.service.Service2;

public abstract class Flicloud implements Service2<Flicloud> {
    @Override
    public Service2.ServiceType getServiceType() {
        return Type.FLICLOUD;
    }

    public enum Type implements Service2.ServiceType {
        FLICLOUD
    }

    private static Flicloud instance;
}
