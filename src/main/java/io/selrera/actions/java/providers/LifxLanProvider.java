/*
 * Defines the LIFX LAN provider type and its stored data: lights reached on the local network,
 * each with MAC address, IP, name, service and port, held in an immutable map. The provider
 * forwards settings, data and the disabled flag to AbstractProvider. construct returns a new
 * instance rather than changing this one.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

import java.util.Objects;

public class LifxLanProvider extends AbstractProvider<LifxLanProviderSettings, LifxLanProvider.LanData> {
    public enum Type implements Executor.Provider.ProviderType {
        LIFX_LAN
    }

    public LifxLanProvider(LifxLanProviderSettings settings, LanData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getLanType();
    }

    @Override
    public Executor.Provider<LifxLanProviderSettings, LanData> construct(LifxLanProviderSettings settings, LanData data, boolean disabled) {
        return new LifxLanProvider(settings, data, disabled);
    }

    public Type getLanType() {
        return Type.LIFX_LAN;
    }

    /**
     * Value object whose equals compares every field, and LanData equality relies on it through
     * its map values.
     */
    public static class LanLight {
        public final String macAddress;
        public final String ip;
        public final String name;
        public final int service;
        public final int port;

        public LanLight(String macAddress, String ip, String name, int service, int port) {
            this.macAddress = macAddress;
            this.ip = ip;
            this.name = name;
            this.service = service;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LanLight lanLight = (LanLight) o;

            // Objects.equals treats two null strings as equal and does not throw on null.
            if (!Objects.equals(macAddress, lanLight.macAddress)) return false;
            if (!Objects.equals(ip, lanLight.ip)) return false;
            if (!Objects.equals(name, lanLight.name)) return false;
            if (service != lanLight.service) return false;
            return port == lanLight.port;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    /**
     * Two instances are equal when their maps hold equal keys mapped to equal LanLight values.
     */
    public static class LanData {
        public final ImmutableMap<String, LanLight> lights;

        public LanData(ImmutableMap<String, LanLight> lights) {
            this.lights = lights;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LanData lanData = (LanData) o;

            return lights.equals(lanData.lights);

        }

        @Override
        public int hashCode() {
            return lights.hashCode();
        }
    }
}
