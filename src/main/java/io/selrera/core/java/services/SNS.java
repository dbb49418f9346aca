/*
 * Abstract service whose only behaviour is reporting SNS as its type; unlike its neighbours it
 * keeps no static instance.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class SNS implements Service2<SNS> {
    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.SNS;
    }

    public static enum Type implements ServiceType {
        SNS
    }
}
