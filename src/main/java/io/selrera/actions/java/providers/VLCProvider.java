/*
 * Declares the VLC provider. It has a type tag, and data made of an immutable map from a
 * "host:port" key to each host's address, port and optional password. HostsData compares by map
 * contents. construct builds a new provider from settings, data and the disabled flag rather than
 * changing this one.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.VLCProviderSettings;

/**
 * Provider holding the VLC hosts the user added, keyed by "host:port".
 */
public class VLCProvider extends AbstractProvider<VLCProviderSettings, VLCProvider.HostsData> {

    public enum Type implements Executor.Provider.ProviderType {
        VLC;
    }

    /**
     * password is null when VLC's HTTP interface has none.
     */
    public static class HostConfig {
        public final String host;
        public final short port;
        public final String password;

        public HostConfig(String host, short port, String password) {
            this.host = host;
            this.port = port;
            this.password = password;
        }
    }

    public static class HostsData {
        public final ImmutableMap<String, HostConfig> hosts;

        public HostsData(ImmutableMap<String, HostConfig> hosts) {
            this.hosts = hosts;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Map equality ignores entry order. HostConfig does not override equals, so two maps
            // match only when they hold the very same HostConfig objects under equal keys.
            return hosts.equals(((HostsData) o).hosts);
        }

        @Override
        public int hashCode() {
            // Hashes the same map that equals compares, so equal HostsData objects always get
            // equal hash codes.
            return hosts.hashCode();
        }
    }

    public VLCProvider(VLCProviderSettings settings, HostsData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.VLC;
    }

    @Override
    public Executor.Provider<VLCProviderSettings, HostsData> construct(VLCProviderSettings settings, HostsData data, boolean disabled) {
        return new VLCProvider(settings, data, disabled);
    }
}
