/*
 * Declares a gateway-based provider type and the immutable value classes its data is built from:
 * gateways keyed by string, each holding connection details and its own string-keyed map of items.
 * The provider adds no behaviour beyond reporting its type and constructing a new instance from
 * settings, data and a disabled flag; everything else is inherited from AbstractProvider.
 * ProviderData defines equality over its gateway map, but Gateway and Item do not override equals.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IKEATradfriSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IKEATradfriProvider extends AbstractProvider<IKEATradfriSettings, IKEATradfriProvider.ProviderData> {
    private static final Logger logger = LoggerFactory.getLogger(IKEATradfriProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        IKEA_TRADFRI
    }

    /**
     * Fields are final, but without an equals override two Gateway objects compare by reference,
     * even when every field matches.
     */
    public static class Gateway {
        public final String deviceId;
        public final String ip;
        public final int port;
        public final String name;
        public final String uuid;
        public final String secret;
        public final String firmware;
        /**
         * Items of this gateway, keyed by string; SimpleItem instances can be stored here since
         * they are Items.
         */
        public final ImmutableMap<String, Item> items;

        public Gateway(String deviceId, String ip, int port, String name, String uuid, String secret, String firmware, ImmutableMap<String, Item> items) {
            this.deviceId = deviceId;
            this.ip = ip;
            this.port = port;
            this.name = name;
            this.uuid = uuid;
            this.secret = secret;
            this.firmware = firmware;
            this.items = items;
        }
    }

    public static class Item {
        public final String id;
        public final String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Adds no fields or behaviour to Item.
     */
    public static class SimpleItem extends Item {
        public SimpleItem(String id, String name) {
            super(id, name);
        }
    }

    public static class ProviderData {
        public final ImmutableMap<String, Gateway> gateways;

        public ProviderData(ImmutableMap<String, Gateway> gateways) {
            this.gateways = gateways;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            // The exact-class check means an instance of any subclass never equals a plain
            // ProviderData.
            if (o == null || getClass() != o.getClass()) return false;

            ProviderData that = (ProviderData) o;

            // Map equality compares Gateway values with Object.equals, i.e. by reference, so two
            // ProviderData built from separately constructed but identical gateways are not equal.
            return gateways.equals(that.gateways);
        }

        @Override
        public int hashCode() {
            // Hashes the same map that equals compares, keeping the two consistent.
            return gateways.hashCode();
        }
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Delegates so that getType and getIkeaType always return the same constant.
        return getIkeaType();
    }

    public IKEATradfriProvider(IKEATradfriSettings settings, ProviderData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<IKEATradfriSettings, ProviderData> construct(IKEATradfriSettings settings, ProviderData data, boolean disabled) {
        return new IKEATradfriProvider(settings, data, disabled);
    }

    public Type getIkeaType() {
        return Type.IKEA_TRADFRI;
    }

    public static enum Color {
        WHITE,
        MIDDLE,
        YELLOW
    }
}
