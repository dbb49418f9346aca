/*
 * Holds a provider's settings together with a credentials record that describes a set of devices,
 * each listing features typed as binary switches or dimmers, with model and brand details.
 * construct builds a new instance from the same three values the constructor takes, and getType
 * reports the single constant EON. Credentials compares by value over all five fields and offers
 * lookups that walk every device's features to collect or find switches and dimmers by id.
 * Features refer back to their device through a field that can be reassigned.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor.Provider;
import io.selrera.core.java.services.Executor.Provider.ProviderType;
import io.selrera.settings.java.providers.EonProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EonProvider extends AbstractProvider<EonProviderSettings, EonProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(EonProvider.class);

    @Override
    public ProviderType getType() { return getEonType(); }

    public EonProvider(EonProviderSettings settings, Credentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Provider<EonProviderSettings, Credentials> construct(EonProviderSettings settings, Credentials data, boolean disabled) {
        return new EonProvider(settings, data, disabled);
    }

    public Type getEonType() { return Type.EON; }

    public enum Type implements ProviderType {EON}

    public static class Credentials {

        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String refreshToken;
        /**
         * Keyed by string; equals and hashCode call methods on this map directly, so it must not
         * be null.
         */
        public final ImmutableMap<String, Device> devices;

        public Credentials(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, Device> devices) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
            this.devices = devices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing exact classes means an instance of a subclass is never equal to a plain
            // Credentials.
            if (o == null || getClass() != o.getClass()) return false;

            Credentials that = (Credentials) o;

            // Null-aware comparison: two null values count as equal, and null versus non-null as
            // different.
            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
            if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null) return false;
            if (token != null ? !token.equals(that.token) : that.token != null) return false;
            if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null) return false;
            return devices.equals(that.devices);

        }

        @Override
        public int hashCode() {
            // Null fields contribute 0, and each step multiplies by 31 in the same field order
            // equals checks, so equal objects hash alike.
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            result = 31 * result + devices.hashCode();
            return result;
        }

        /**
         * Builds a new list on each call, in the map's iteration order and then each device's
         * feature order; it is empty when no device has a binary switch.
         */
        public List<Feature> getBinarySwitches() {
            final List<Feature> binarySwitches = new ArrayList<>();
            Iterator<Device> iter = this.devices.values().iterator();
            while (iter.hasNext()) {
                Device d = iter.next();
                for (Feature f : d.features)
                    if (f.type.equals(Feature.Type.BINARY_SWITCH)) binarySwitches.add(f);
            }
            return binarySwitches;
        }

        public Feature findBinarySwitch(String id) {
            // Linear scan that rebuilds the switch list first; returns the first feature whose id
            // matches, or null when none does, including when id is null.
            for (Feature feature : getBinarySwitches()) if (feature.id.equals(id)) return feature;
            return null;
        }

        /**
         * Same walk as getBinarySwitches, keeping only DIMMER features.
         */
        public List<Feature> getDimmers() {
            final List<Feature> dimmers = new ArrayList<>();
            Iterator<Device> iter = this.devices.values().iterator();
            while (iter.hasNext()) {
                Device d = iter.next();
                for (Feature f : d.features)
                    if (f.type.equals(Feature.Type.DIMMER)) dimmers.add(f);
            }
            return dimmers;
        }

        public Feature findDimmer(String id) {
            for (Feature feature : getDimmers()) if (feature.id.equals(id)) return feature;
            return null;
        }

    }

    public static class Device {
        public final String id;
        public final List<Feature> features;
        public final Model model;

        public Device(String id, List<Feature> features, Model model) {
            this.id = id;
            this.features = features;
            this.model = model;
        }
    }

    public static class Feature {
        public final String id;
        public final Type type;
        /**
         * Not final, so a Feature can be created before its Device exists and linked to it
         * afterwards.
         */
        public Device device;

        public Feature(String id, Type type, Device device) {
            this.id = id;
            this.type = type;
            this.device = device;
        }

        public enum Type {BINARY_SWITCH, DIMMER}
    }

    public static class Model {
        public final String id;
        public final String name;
        public final String category;
        public final String code;
        public final Brand brand;

        public Model(String id, String name, String category, String code, Brand brand) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.code = code;
            this.brand = brand;
        }

        @Override
        public String toString() {
            // Joins brand name, category and name with " - ", e.g. brand "B", category "light",
            // name "L" gives "B - light - L"; a null brand throws NullPointerException.
            return brand.name + " - " + category + " - " + name;
        }
    }

    public static class Brand {
        public final String id;
        public final String name;

        public Brand(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
