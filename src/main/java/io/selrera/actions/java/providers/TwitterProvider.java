package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TwitterProviderSettings;

import java.util.Objects;

/**
 * Provider holding the Twitter app's consumer key and secret and the user's OAuth 1.0a token.
 */
public class TwitterProvider extends AbstractProvider<TwitterProviderSettings, TwitterProvider.Credentials> {

    public enum Type implements Executor.Provider.ProviderType {
        TWITTER;
    }

    /**
     * All four are null while signed out.
     */
    public static class Credentials {
        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String tokenSecret;

        public Credentials(String clientId, String clientSecret, String token, String tokenSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.tokenSecret = tokenSecret;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Credentials that = (Credentials) o;
            return Objects.equals(clientId, that.clientId) && Objects.equals(clientSecret, that.clientSecret)
                    && Objects.equals(token, that.token) && Objects.equals(tokenSecret, that.tokenSecret);
        }

        @Override
        public int hashCode() {
            return Objects.hash(clientId, clientSecret, token, tokenSecret);
        }
    }

    public TwitterProvider(TwitterProviderSettings settings, Credentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.TWITTER;
    }

    @Override
    public Executor.Provider<TwitterProviderSettings, Credentials> construct(TwitterProviderSettings settings, Credentials data, boolean disabled) {
        return new TwitterProvider(settings, data, disabled);
    }
}
