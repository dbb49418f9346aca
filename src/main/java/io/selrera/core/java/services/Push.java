/*
 * Abstract push-messaging service with a static instance slot and type PUSH; register hands over a
 * PushMessage, which only has to supply an identifier, and getArn returns a string supplied by the
 * implementation.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class Push implements Service2<Push> {
    private static Push instance;

    public static Push getInstance() {
        return instance;
    }

    public static void setInstance(Push instance) {
        Push.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.PUSH;
    }

    public static enum Type implements ServiceType {
        PUSH
    }

    public abstract void register(PushMessage pushMessage);

    public abstract String getArn();

    public static interface PushMessage {
        String getIdentifier();
    }
}
