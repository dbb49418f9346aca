/*
 * Adapts a Google provider and its executer to the ProviderService contract using OAuth views that
 * carry only credentials, with no account list. getProviderData returns an OAuthInfo whose getters
 * read provider.getData() on every call. getRemoteProvider returns an OAuthProvider whose methods
 * each submit one Runnable through Threads.getInstance(), with settings and the disabled flag
 * going through ProviderUpdater.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.actions.java.providers.GoogleProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.settings.java.providers.GoogleProviderSettings;

public class GoogleProviderService implements ProviderService<GoogleProviderSettings,
        GoogleProvider.Credentials, GoogleProvider, GoogleProviderExecuter,
        OAuthProviders.OAuthInfo, OAuthProviders.OAuthProvider> {
    @Override
    public OAuthProviders.OAuthInfo getProviderData(final GoogleProvider provider) {
        // Nothing is copied: each getter calls provider.getData() at call time, so the view tracks
        // whatever that data object holds then. The access token comes from its token field.
        return new OAuthProviders.OAuthInfo() {
            @Override
            public String getAccessToken() {
                return provider.getData().token;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }

            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            @Override
            public String getClientSecret() {
                return provider.getData().clientSecret;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return GoogleProvider.Type.GOOGLE;
    }

    @Override
    public OAuthProviders.OAuthProvider getRemoteProvider(final GoogleProviderExecuter executer) {
        // The anonymous OAuthProvider keeps no state of its own besides the captured executer.
        return new OAuthProviders.OAuthProvider() {
            @Override
            public void bind(final Schema schema) throws ServiceException {
                // Any Schema other than GoogleProviderSettings fails the cast with
                // ClassCastException, and then nothing is submitted.
                applySettings((GoogleProviderSettings) schema);
            }

            // The credentials are captured by the task and passed unchanged to executer.authorize;
            // this method returns right after submitting it.
            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, accessToken, refreshToken);
                    }
                });
            }

            // The flag is captured now and applied later by ProviderUpdater.setDisabled inside the
            // task.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            // Only bind calls this. It is absent from OAuthProvider, so code holding the returned
            // reference cannot reach it.
            public void applySettings(final GoogleProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
