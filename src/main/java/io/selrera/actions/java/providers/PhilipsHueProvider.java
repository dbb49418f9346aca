/*
 * Defines the Philips Hue provider and the value types that make up its data: HueData maps bridge
 * ids to Bridge objects, and each Bridge maps ids to its Light, Group and Scene entries. getType
 * and construct let callers identify the provider and rebuild it from settings, data and a
 * disabled flag, passing straight through to AbstractProvider's constructor. Each data type
 * overrides equals and hashCode, so two HueData snapshots compare field by field through the
 * nested maps.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

import java.util.Objects;

import org.slf4j.Logger;

public class PhilipsHueProvider
        extends AbstractProvider<PhilipsHueProviderSettings, PhilipsHueProvider.HueData> {
    private static final Logger logger = org.slf4j.LoggerFactory.getLogger(PhilipsHueProvider.class);

    public static class HueData {
        public final ImmutableMap<String, Bridge> bridges;

        public HueData(ImmutableMap<String, Bridge> bridges) {
            this.bridges = bridges;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            // Uses an exact class match rather than instanceof, so a subclass instance never
            // equals a HueData.
            if(o == null || getClass() != o.getClass()) return false;

            HueData hueData = (HueData) o;

            // Map equality calls Bridge.equals on each value, so two snapshots are equal only if
            // every bridge, light, group and scene matches.
            return bridges.equals(hueData.bridges);

        }

        @Override
        public int hashCode() {
            return bridges.hashCode();
        }
    }

    public static enum Type implements Executor.Provider.ProviderType {
        PHILIPS_HUE
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Delegates to getProviderType, whose narrower Type return lets callers get the enum
        // constant without a cast.
        return getProviderType();
    }

    public PhilipsHueProvider(PhilipsHueProviderSettings settings, HueData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<PhilipsHueProviderSettings, HueData> construct(PhilipsHueProviderSettings settings, HueData data,
                                                     boolean disabled) {
        return new PhilipsHueProvider(settings, data, disabled);
    }

    public Type getProviderType() {
        return Type.PHILIPS_HUE;
    }

    public static class Bridge {
        public final String id;
        public final String ip;
        public final boolean connected;
        public final ImmutableMap<String, Light> lights;
        public final ImmutableMap<String, Group> groups;
        public final ImmutableMap<String, Scene> scenes;
        public final String username;
        public Bridge(String id, String ip, boolean connected, ImmutableMap<String, Light> lights,
                      ImmutableMap<String, Group> groups, ImmutableMap<String, Scene> scenes, String username) {
            this.id = id;
            this.ip = ip;
            this.connected = connected;
            this.lights = lights;
            this.groups = groups;
            this.scenes = scenes;
            this.username = username;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof Bridge)) return false;
            Bridge bridge = (Bridge) o;
            // id and the three maps are dereferenced directly, so they must be non-null for equals
            // to work; ip and username go through Objects.equals and may be null.
            return id.equals(bridge.id) && lights.equals(bridge.lights) && groups.equals(bridge.groups) && scenes.equals(bridge.scenes) &&
                    Objects.equals(ip, bridge.ip) && connected == bridge.connected && Objects.equals(username, bridge.username);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, ip, connected, lights, groups, scenes, username);
        }
    }

    public static class Light {
        public final String id;
        public final String name;
        /**
         * connected is the only non-final field among these types. Because equals and hashCode
         * both read it, setting it changes a Light's equality and hash.
         */
        public boolean connected;
        public Light(String id, String name, boolean connected) {
            this.id = id;
            this.name = name;
            this.connected = connected;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof Light)) return false;
            Light light = (Light) o;
            return Objects.equals(id, light.id) && Objects.equals(name, light.name) && connected == light.connected;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, connected);
        }
    }
    public static class Group {
        public final String id;
        public final String name;
        public final ImmutableList<String> lightIds;

        public Group(String id, String name, ImmutableList<String> lightIds) {
            this.id = id;
            this.name = name;
            this.lightIds = lightIds;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof Group)) return false;
            Group group = (Group) o;
            // ImmutableList equality is order-sensitive, so groups listing the same light ids in a
            // different order are not equal.
            return Objects.equals(id, group.id) && Objects.equals(name, group.name) && lightIds.equals(group.lightIds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, lightIds);
        }
    }

    public static class Scene {
        public final String id;
        public final String name;
        public final int version;
        public final ImmutableList<String> lightIds;
        public Scene(String id, String name, int version, ImmutableList<String> lightIds) {
            this.id = id;
            this.version = version;
            this.name = name;
            this.lightIds = lightIds;
        }
        @Override
        public boolean equals(Object o) {
            if(!(o instanceof Scene)) return false;
            Scene scene = (Scene) o;
            // version takes part in equality, so a scene with the same id, name and lights but a
            // different version counts as a different scene.
            return Objects.equals(id, scene.id) && Objects.equals(name, scene.name) && version == scene.version && lightIds.equals(scene.lightIds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, version, lightIds);
        }
    }

    public enum Notification {
        INVALID_LIGHT_ERROR, UPDATE_LIGHT_ERROR, INVALID_GROUP_ERROR, UPDATE_GROUP_ERROR, INVALID_SCENE_ERROR, SET_SCENE_ERROR;
    }
}
