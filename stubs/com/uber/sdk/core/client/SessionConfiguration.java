// Stand-in for the Uber Rides SDK (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.uber.sdk.core.client;

import com.uber.sdk.core.auth.Scope;

import java.util.Collection;

public class SessionConfiguration {
    public enum Environment {
        PRODUCTION, SANDBOX
    }

    final String clientId;
    final String clientSecret;
    final String redirectUri;
    final Environment environment;
    final Collection<Scope> scopes;

    private SessionConfiguration(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        redirectUri = builder.redirectUri;
        environment = builder.environment;
        scopes = builder.scopes;
    }

    public static class Builder {
        private String clientId;
        private String clientSecret;
        private String redirectUri;
        private Environment environment = Environment.PRODUCTION;
        private Collection<Scope> scopes;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setScopes(Collection<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public SessionConfiguration build() {
            // Builds with no client id and leaves unset scopes null; the Uber SDK's build requires
            // a client id and defaults scopes to an empty set.
            return new SessionConfiguration(this);
        }
    }
}
