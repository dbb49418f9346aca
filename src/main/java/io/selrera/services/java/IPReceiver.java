/*
 * Registers under the IP_RECEIVER service type with no dependencies and does nothing on
 * initialize; a static field holds whatever instance setInstance stores.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

public class IPReceiver implements Service2<IPReceiver> {

    private static IPReceiver instance;

    /**
     * Returns null until setInstance has been called; getAddress on this class always returns
     * null.
     */
    public static IPReceiver getInstance() {
        return instance;
    }

    public static void setInstance(IPReceiver i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.IP_RECEIVER;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
    }

    public InetAddress getAddress() {
        return null;
    }

    public enum Type implements ServiceType {
        IP_RECEIVER;
    }

}
