/*
 * Defines the LIFX provider type together with the data it keeps: client credentials, access and
 * refresh tokens, and immutable maps of lights and groups. Notification lists the failures that
 * can be reported when setting colors or states on locations, groups or lights, setting a scene,
 * or starting pulse, breathe or strobe effects. The provider passes settings, data and the
 * disabled flag to AbstractProvider, and construct builds a new instance instead of changing this
 * one.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LifxProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxProvider extends AbstractProvider<LifxProviderSettings, LifxProvider.LifxData> {
    private static final Logger logger = LoggerFactory.getLogger(LifxProvider.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return getLifxType();
    }

    public static enum Type implements Executor.Provider.ProviderType {
        LIFX
    }

    public enum Notification {
        SET_LOCATION_COLOR_ERROR,
        SET_GROUP_COLOR_ERROR,
        SET_LIGHT_COLOR_ERROR,
        SET_LOCATION_STATE_ERROR,
        SET_GROUP_STATE_ERROR,
        SET_LIGHT_STATE_ERROR,
        SET_SCENE_ERROR,
        START_EFFECT_PULSE_ERROR,
        START_EFFECT_BREATHE_ERROR,
        START_EFFECT_STROBE_ERROR
    }

    /**
     * Any of the four strings may be null. lights and groups are dereferenced in equals and
     * hashCode, so they must not be null.
     */
    public static class LifxData {
        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String refreshToken;
        public final ImmutableMap<String, LifxLight> lights;
        public final ImmutableMap<String, LifxGroup> groups;

        public LifxData(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, LifxLight> lights, ImmutableMap<String, LifxGroup> groups) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
            this.lights = lights;
            this.groups = groups;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LifxData lifxData = (LifxData) o;

            // Each string uses a null-aware check: two nulls count as equal, and a single null
            // counts as different.
            if (clientId != null ? !clientId.equals(lifxData.clientId) : lifxData.clientId != null)
                return false;
            if (clientSecret != null ? !clientSecret.equals(lifxData.clientSecret) : lifxData.clientSecret != null)
                return false;
            if (token != null ? !token.equals(lifxData.token) : lifxData.token != null)
                return false;
            if (refreshToken != null ? !refreshToken.equals(lifxData.refreshToken) : lifxData.refreshToken != null)
                return false;
            // LifxLight and LifxGroup do not override equals, so map values match only when they
            // are the same objects.
            if (!lights.equals(lifxData.lights)) return false;
            return groups.equals(lifxData.groups);

        }

        @Override
        public int hashCode() {
            // Combines the six fields in the same order as equals, multiplying by 31 at each step
            // and using 0 for a null string, so equal objects give equal hashes. With all four
            // strings null, the first three steps stay 0, the fourth gives lights.hashCode(), and
            // the result is 31 * lights.hashCode() + groups.hashCode().
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            result = 31 * result + lights.hashCode();
            result = 31 * result + groups.hashCode();
            return result;
        }
    }

    /**
     * Snapshot of one light's attributes and state at construction. All fields are final, so a
     * changed state needs a new LifxLight. No ranges are checked on hue, saturation, kelvin or
     * brightness.
     */
    public static class LifxLight {
        public final String id;
        public final String uuid;
        public final String label;
        public final boolean dimmable;
        public final boolean colorable;
        public final boolean on;
        public final float hue;
        public final float saturation;
        public final int kelvin;
        public final float brightness;
        public final boolean connected;
        public final String groupName;
        public final String locationName;
        public final String productName;
        public final String productType;

        public LifxLight(String id, String uuid, String label, boolean dimmable, boolean colorable, boolean on, float hue, float saturation, int kelvin, float brightness, boolean connected, String groupName, String locationName, String productName, String productType) {
            this.id = id;
            this.uuid = uuid;
            this.label = label;
            this.dimmable = dimmable;
            this.colorable = colorable;
            this.on = on;
            this.hue = hue;
            this.saturation = saturation;
            this.kelvin = kelvin;
            this.brightness = brightness;
            this.connected = connected;
            this.groupName = groupName;
            this.locationName = locationName;
            this.productName = productName;
            this.productType = productType;
        }
    }

    /**
     * Holds a group's uuid and name only. A light's group is recorded on LifxLight through
     * groupName rather than here.
     */
    public static class LifxGroup {
        public final String uuid;
        public final String name;

        public LifxGroup(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public LifxProvider(LifxProviderSettings settings, LifxData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<LifxProviderSettings, LifxData> construct(LifxProviderSettings settings, LifxData data, boolean disabled) {
        return new LifxProvider(settings, data, disabled);
    }

    /**
     * Returns the fixed LIFX constant, and getType delegates here.
     */
    public Type getLifxType() {
        return Type.LIFX;
    }
}
