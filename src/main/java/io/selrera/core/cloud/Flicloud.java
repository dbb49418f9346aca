package io.selrera.core.cloud;

import io.selrera.core.service.Service;

/**
 * The service type is fixed: every subclass reports FLICLOUD.
 */
public abstract class Flicloud implements Service<Flicloud> {
    @Override
    public Service.ServiceType getServiceType() {
        return Type.FLICLOUD;
    }

    public enum Type implements Service.ServiceType {
        FLICLOUD
    }

    private static Flicloud instance;
}
