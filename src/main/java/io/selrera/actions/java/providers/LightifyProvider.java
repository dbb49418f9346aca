/*
 * Holds a Lightify account's OAuth client id, secret, access token and refresh token, together
 * with an immutable map of its lights. The provider passes its settings, data and disabled flag to
 * AbstractProvider. Light and LightifyData are immutable holders. construct builds a fresh
 * LightifyProvider from the three parts, and getType always reports LIGHTIFY.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.LightifyProviderSettings;

import java.util.Objects;

/**
 * Provider holding the Lightify account's tokens and its lights, keyed by light id.
 */
public class LightifyProvider extends AbstractProvider<LightifyProviderSettings, LightifyProvider.LightifyData> {

    public enum Type implements Executor.Provider.ProviderType {
        LIGHTIFY;
    }

    /**
     * Holds the fields read from one device entry. It keeps Object's equals, so lights compare by
     * identity.
     */
    public static class Light {
        public final String id;
        public final String name;
        public final String firmwareVersion;
        public final String manufacturer;
        public final String model;

        public Light(String id, String name, String firmwareVersion, String manufacturer, String model) {
            this.id = id;
            this.name = name;
            this.firmwareVersion = firmwareVersion;
            this.manufacturer = manufacturer;
            this.model = model;
        }
    }

    /**
     * The credentials are null while signed out.
     */
    public static class LightifyData {
        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String refreshToken;
        public final ImmutableMap<String, Light> lights;

        public LightifyData(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, Light> lights) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
            this.lights = lights;
        }

        /**
         * Objects.equals lets the four credentials be null, but lights must be non-null. Equal
         * data needs equal credentials and a lights map that is equal under Light's identity
         * equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LightifyData that = (LightifyData) o;
            return Objects.equals(clientId, that.clientId) && Objects.equals(clientSecret, that.clientSecret)
                    && Objects.equals(token, that.token) && Objects.equals(refreshToken, that.refreshToken) && lights.equals(that.lights);
        }

        /**
         * Hashes the same five fields that equals compares, which keeps equal objects at equal
         * hash codes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(clientId, clientSecret, token, refreshToken, lights);
        }
    }

    public LightifyProvider(LightifyProviderSettings settings, LightifyData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.LIGHTIFY;
    }

    @Override
    public Executor.Provider<LightifyProviderSettings, LightifyData> construct(LightifyProviderSettings settings, LightifyData data, boolean disabled) {
        return new LightifyProvider(settings, data, disabled);
    }
}
