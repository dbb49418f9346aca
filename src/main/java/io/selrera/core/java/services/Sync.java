/*
 * Abstract service of type SYNC with a static instance slot; post accepts a Runnable, but its body
 * here is empty, so the Runnable is not run unless a subclass overrides post.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class Sync implements Service2<Sync> {
    private static Sync instance;

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public static Sync getInstance() {
        return instance;
    }

    public static void setInstance(Sync instance) {
        Sync.instance = instance;
    }

    public static enum Type implements ServiceType {
        SYNC
    }

    public Type getType() {
        return Type.SYNC;
    }

    public void post(Runnable runnable) {
    }
}
