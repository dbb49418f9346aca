/*
 * Represents a provider of type WEMO whose data is an immutable snapshot of three device maps:
 * plain switches, light switches and bridges, each bridge carrying its own map of lights. Every
 * map is keyed by a string id, and the device classes are immutable value holders with public
 * final fields. getType returns the single enum constant through wemoType. construct builds a
 * fresh provider from settings, data and the disabled flag, so code holding only the
 * Executor.Provider interface can produce a new instance with replaced values.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WeMoSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeMoProvider extends AbstractProvider<WeMoSettings, WeMoProvider.Data> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return wemoType();
    }

    private static final Logger logger = LoggerFactory.getLogger(WeMoProvider.class);

    public WeMoProvider(WeMoSettings settings, Data data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<WeMoSettings, Data> construct(WeMoSettings settings, Data data, boolean disabled) {
        return new WeMoProvider(settings, data, disabled);
    }

    public enum Type implements Executor.Provider.ProviderType {
        WEMO;
    }

    /**
     * Data is compared by value through its three maps, but Switch, Bridge and LightSwitch keep
     * Object's identity equality. Two Data objects are therefore equal only when their maps hold
     * the same instances under the same keys.
     */
    public static class Data {
        public final ImmutableMap<String, Switch> switches;
        public final ImmutableMap<String, Bridge> bridges;
        public final ImmutableMap<String, LightSwitch> lightSwitches;

        public Data(ImmutableMap<String, Switch> switches, ImmutableMap<String, Bridge> bridges, ImmutableMap<String, LightSwitch> lightSwitches) {
            this.switches = switches;
            this.bridges = bridges;
            this.lightSwitches = lightSwitches;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            if (!switches.equals(data.switches)) return false;
            if (!bridges.equals(data.bridges)) return false;
            return lightSwitches.equals(data.lightSwitches);

        }

        @Override
        public int hashCode() {
            // Combines the three map hashes with the usual 31 multiplier, in the same field order
            // that equals checks, so equal Data values always hash alike.
            int result = switches.hashCode();
            result = 31 * result + bridges.hashCode();
            result = 31 * result + lightSwitches.hashCode();
            return result;
        }
    }

    public static final class LightSwitch {
        public final String id;
        public final String name;
        public final String ip;
        public final int port;

        public LightSwitch(String id, String name, String ip, int port) {
            this.id = id;
            this.name = name;
            this.ip = ip;
            this.port = port;
        }
    }

    public static class Switch {
        public final String id;
        public final String name;
        public final String ip;
        public final int port;

        public Switch(String id, String name, String ip, int port) {
            this.id = id;
            this.name = name;
            this.ip = ip;
            this.port = port;
        }
    }

    /**
     * A bridge nests its lights keyed by light id; lights have no address of their own, only an id
     * and a name.
     */
    public static class Bridge {
        public final String id;
        public final String name;
        public final String ip;
        public final int port;
        public final ImmutableMap<String, Light> lights;

        public Bridge(String id, String name, String ip, int port, ImmutableMap<String, Light> lights) {
            this.id = id;
            this.name = name;
            this.ip = ip;
            this.port = port;
            this.lights = lights;
        }
    }

    public static final class Light {
        public final String id;
        public final String name;

        public Light(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public Type wemoType() {
        return Type.WEMO;
    }

}
