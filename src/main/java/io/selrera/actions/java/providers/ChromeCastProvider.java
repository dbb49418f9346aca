/*
 * Models Chromecast devices for the provider framework: ChromeCastDeviceData wraps an immutable
 * map of ChromeCastDevice values, each holding only an address and a name. getType reports the
 * single CHROME_CAST constant. construct returns a new provider built from settings, data and a
 * disabled flag.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.ChromeCastSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeCastProvider extends AbstractProvider<ChromeCastSettings, ChromeCastProvider.ChromeCastDeviceData> {
    private static final Logger logger = LoggerFactory.getLogger(ChromeCastProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        CHROME_CAST;
    }

    /**
     * Equal when the devices maps are equal. ChromeCastDevice keeps Object's identity equality, so
     * matching addresses and names alone do not make two data objects equal.
     */
    public static class ChromeCastDeviceData {
        public final ImmutableMap<String, ChromeCastDevice> devices;

        public ChromeCastDeviceData(ImmutableMap<String, ChromeCastDevice> devices) {
            this.devices = devices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChromeCastDeviceData that = (ChromeCastDeviceData) o;

            return devices.equals(that.devices);
        }

        @Override
        public int hashCode() {
            return devices.hashCode();
        }
    }

    /**
     * Has no separate id field; ChromeCastProviderSerializer keys these devices by address.
     */
    public static class ChromeCastDevice {
        public final String address, name;

        public ChromeCastDevice(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    public ChromeCastProvider(ChromeCastSettings settings, ChromeCastDeviceData data, boolean disabled) {
        super(settings, data, disabled);
    }

    /**
     * Delegates to getChromeCastType, which returns the typed enum for callers that need
     * ChromeCastProvider.Type rather than the interface.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return getChromeCastType();
    }

    @Override
    public Executor.Provider<ChromeCastSettings, ChromeCastDeviceData> construct(ChromeCastSettings settings, ChromeCastDeviceData data, boolean disabled) {
        return new ChromeCastProvider(settings, data, disabled);
    }

    public ChromeCastProvider.Type getChromeCastType() {
        return ChromeCastProvider.Type.CHROME_CAST;
    }
}
