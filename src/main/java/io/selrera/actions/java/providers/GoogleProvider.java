/*
 * Defines the Google provider type and its credential value. GoogleProvider itself only passes
 * settings, Credentials and a disabled flag to AbstractProvider, and construct makes a new
 * instance from a new triple. Credentials is an immutable holder of client id, secret, access
 * token and refresh token, with null-safe equality. Two instances built from the same four strings
 * are therefore equal and hash alike.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.GoogleProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleProvider extends AbstractProvider<GoogleProviderSettings, GoogleProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(GoogleProvider.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // getType and getGoogleType both return the single GOOGLE constant.
        return getGoogleType();
    }

    public GoogleProvider(GoogleProviderSettings settings, Credentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<GoogleProviderSettings, Credentials> construct(GoogleProviderSettings settings, Credentials data, boolean disabled) {
        return new GoogleProvider(settings, data, disabled);
    }

    public Type getGoogleType() {
        return Type.GOOGLE;
    }

    public enum Type implements Executor.Provider.ProviderType {
        GOOGLE
    }

    public static class Credentials {
        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String refreshToken;

        public Credentials(String clientId, String clientSecret, String token, String refreshToken) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
        }

        @Override
        public boolean equals(Object o) {
            // Two instances are equal only when all four fields match, with null matching only
            // null. For example, two all-null credentials, like the one the executer starts with,
            // are equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Credentials that = (Credentials) o;

            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
                return false;
            if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
                return false;
            if (token != null ? !token.equals(that.token) : that.token != null) return false;
            return refreshToken != null ? refreshToken.equals(that.refreshToken) : that.refreshToken == null;
        }

        @Override
        public int hashCode() {
            // Combines the four fields with the 31-multiplier scheme, using 0 for null. All-null
            // credentials hash to 0, and equal objects hash alike.
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            return result;
        }
    }
}
