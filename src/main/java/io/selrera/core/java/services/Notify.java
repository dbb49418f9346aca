/*
 * Abstract notification service with a static instance slot and type NOTIFY; notify forwards its
 * two strings unchanged to the abstract showNotification, while notify2 is left wholly to
 * subclasses.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class Notify implements Service2<Notify> {
    private static Notify instance;

    public static Notify getInstance() {
        return instance;
    }

    public static void setInstance(Notify instance) {
        Notify.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.NOTIFY;
    }

    public static enum Type implements ServiceType {
        NOTIFY
    }

    public void notify(String title, String message) {
        showNotification(title, message);
    }

    public abstract void showNotification(String title, String message);

    public abstract void notify2(String title, String text);
    /**
     * The body is empty, so on an implementation that does not override it, calling this has no
     * effect.
     */
    public void dismiss(String identifier) {
    }
}
