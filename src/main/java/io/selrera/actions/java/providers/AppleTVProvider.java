/*
 * Holds Apple TV device data for the provider framework: AbstractProvider is parameterised with
 * AppleTVSettings and an immutable map of AppleTVDevice entries. getType reports the single
 * APPLE_TV constant. construct builds a fresh provider from settings, data and a disabled flag, so
 * a caller holding only a provider can make a changed copy.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.AppleTVSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppleTVProvider extends AbstractProvider<AppleTVSettings, AppleTVProvider.AppleTVDeviceData> {
    private static final Logger logger = LoggerFactory.getLogger(AppleTVProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        APPLE_TV;
    }

    /**
     * Equality and hash depend only on the devices map. AppleTVDevice does not override equals, so
     * two instances compare equal only when they map the same keys to the same device objects.
     */
    public static class AppleTVDeviceData {
        public final ImmutableMap<String, AppleTVDevice> devices;

        public AppleTVDeviceData(ImmutableMap<String, AppleTVDevice> devices) {
            this.devices = devices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppleTVDeviceData that = (AppleTVDeviceData) o;

            return devices.equals(that.devices);
        }

        @Override
        public int hashCode() {
            return devices.hashCode();
        }
    }

    public static class AppleTVDevice {
        public final String id, address, name;

        /**
         * The only mutable field, and it is not part of the serialized form, so a device read back
         * by AppleTVProviderSerializer starts with volume 0.
         */
        public int volume;

        public AppleTVDevice(String id, String address, String name) {
            this.id = id;
            this.address = address;
            this.name = name;
        }
    }

    public AppleTVProvider(AppleTVSettings settings, AppleTVDeviceData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getAppleTvType();
    }

    @Override
    public Executor.Provider<AppleTVSettings, AppleTVDeviceData> construct(AppleTVSettings settings, AppleTVDeviceData data, boolean disabled) {
        return new AppleTVProvider(settings, data, disabled);
    }

    public AppleTVProvider.Type getAppleTvType() {
        return AppleTVProvider.Type.APPLE_TV;
    }
}
