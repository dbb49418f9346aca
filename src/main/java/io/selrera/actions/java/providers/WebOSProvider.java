/*
 * Represents a provider of type WEB_OS whose data is a DeviceSet, an immutable map of devices
 * keyed by string id. getType returns the single enum constant through webOsType, and construct
 * builds a fresh provider from settings, data and the disabled flag. Device, Source and
 * Application2 are immutable value holders with public final fields.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WebOSSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOSProvider extends AbstractProvider<WebOSSettings, WebOSProvider.DeviceSet> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return webOsType();
    }

    private static final Logger logger = LoggerFactory.getLogger(WebOSProvider.class);

    public WebOSProvider(WebOSSettings settings, WebOSProvider.DeviceSet data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<WebOSSettings, DeviceSet> construct(WebOSSettings settings, DeviceSet data, boolean disabled) {
        return new WebOSProvider(settings, data, disabled);
    }

    public enum Type implements Executor.Provider.ProviderType {
        WEB_OS;
    }

    public static class DeviceSet {
        public final ImmutableMap<String, Device> devices;

        public DeviceSet(ImmutableMap<String, Device> devices) {
            this.devices = devices;
        }

        /**
         * Equality goes through the device map, and Device keeps Object's identity equality, so
         * two sets match only when they share the same Device instances under the same keys.
         * hashCode delegates to the same map to stay consistent with this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceSet deviceSet = (DeviceSet) o;

            return devices.equals(deviceSet.devices);
        }

        @Override
        public int hashCode() {
            return devices.hashCode();
        }
    }

    public static class Source {
        public final String id;
        public final String title;

        public Source(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public static class Application2 {
        public final String id;
        public final String label;
        public final String appId;

        public Application2(String id, String label, String appId) {
            this.id = id;
            this.label = label;
            this.appId = appId;
        }
    }

    public static class Device {
        public final String id;
        public final String ip;
        /**
         * Stored as a short, a signed 16-bit value ranging from -32768 to 32767.
         */
        public final short port;
        public final String mac;
        public final boolean secure;

        public Device(String id, String ip, short port, String mac, boolean secure) {
            this.id = id;
            this.ip = ip;
            this.port = port;
            this.mac = mac;
            this.secure = secure;
        }
    }

    public Type webOsType() {
        return Type.WEB_OS;
    }

}
