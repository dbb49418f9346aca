/*
 * Registers a remote-config service under type REMOTE_CONFIG, with no dependencies and an empty
 * initialize. A single instance is kept in a static field, written by setInstance and read by
 * getInstance.
 */
package io.selrera.app.services;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import io.selrera.core.service.Service2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteConfig implements Service2<RemoteConfig> {
    private static final Logger logger = LoggerFactory.getLogger(RemoteConfig.class);

    private static RemoteConfig instance;

    public enum Type implements ServiceType {
        REMOTE_CONFIG
    }

    public Type getType() {
        return Type.REMOTE_CONFIG;
    }

    /**
     * Returns null until setInstance has been called.
     */
    public static RemoteConfig getInstance() {
        return instance;
    }

    public static void setInstance(RemoteConfig remoteConfig) {
        instance = remoteConfig;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }
}
