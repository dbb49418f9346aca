/*
 * Abstract configuration service whose subclasses answer typed lookups by key, falling back to a
 * default. One instance is shared through a static field that stays null until setInstance is
 * called, and getServiceType reports the single CONFIG value through getType.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

public abstract class Config implements Service2<Config> {

    public enum Type implements ServiceType {
        CONFIG;
    }

    abstract public <T> T get(String key, T defaultValue);

    private static Config instance;

    @Override
    public Service2.ServiceType getServiceType() {
        return getType();
    }

    public static void setInstance(Config instance) {
        Config.instance = instance;
    }

    public static Config getInstance() {
        return instance;
    }

    public Type getType() {
        return Type.CONFIG;
    }
}
