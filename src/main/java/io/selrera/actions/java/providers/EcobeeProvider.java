/*
 * Carries Ecobee API credentials and known thermostats for the provider framework. AuthData
 * bundles a client id, an API key, access and refresh tokens, a token expiry value and an
 * immutable map of Thermostat entries. getType returns the single ECOBEE constant, and construct
 * builds a new provider from settings, data and a disabled flag. AuthData cannot be changed after
 * construction, so any change to tokens or thermostats means building a new AuthData and a new
 * provider.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.EcobeeSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcobeeProvider extends AbstractProvider<EcobeeSettings, EcobeeProvider.AuthData> {
    private static final Logger logger = LoggerFactory.getLogger(EcobeeProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        ECOBEE;
    }

    public static class AuthData {
        public final String clientId;
        public final String apiKey;
        public final String accessToken;
        public final String refreshToken;
        public final long tokenExpiry;

        public final ImmutableMap<String, Thermostat> thermostats;

        public AuthData(String clientId, String apiKey, String accessToken, String refreshToken, long tokenExpiry, ImmutableMap<String, Thermostat> thermostats) {
            this.clientId = clientId;
            this.apiKey = apiKey;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.tokenExpiry = tokenExpiry;
            this.thermostats = thermostats;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AuthData authData = (AuthData) o;

            // The four string fields are compared null-safely, with two nulls counting as equal.
            // thermostats is dereferenced directly and must not be null.
            if (clientId != null ? !clientId.equals(authData.clientId) : authData.clientId != null) return false;
            if (apiKey != null ? !apiKey.equals(authData.apiKey) : authData.apiKey != null) return false;
            if (accessToken != null ? !accessToken.equals(authData.accessToken) : authData.accessToken != null)
                return false;
            if (refreshToken != null ? !refreshToken.equals(authData.refreshToken) : authData.refreshToken != null)
                return false;
            if (tokenExpiry != authData.tokenExpiry) return false;
            // Thermostat does not override equals, so this map comparison matches only the same
            // Thermostat instances under the same keys.
            return thermostats.equals(authData.thermostats);

        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier hash, with 0 for a null string. The long expiry is cast
            // to int, which keeps only its low 32 bits, so 4294967297 and 1 contribute the same
            // value.
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
            result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            result = 31 * result + (int) tokenExpiry;
            result = 31 * result + thermostats.hashCode();
            return result;
        }
    }

    public static class Thermostat {
        public final String id;
        public final String name;
        public final String model;

        public Thermostat(String id, String name, String model) {
            this.id = id;
            this.name = name;
            this.model = model;
        }
    }

    public EcobeeProvider(EcobeeSettings settings, AuthData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getEcobeeType();
    }

    @Override
    public Executor.Provider<EcobeeSettings, AuthData> construct(EcobeeSettings settings, AuthData data, boolean disabled) {
        return new EcobeeProvider(settings, data, disabled);
    }

    /**
     * Returns the typed enum for callers that need EcobeeProvider.Type rather than the interface
     * returned by getType.
     */
    public EcobeeProvider.Type getEcobeeType() {
        return EcobeeProvider.Type.ECOBEE;
    }
}
