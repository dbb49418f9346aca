/*
 * Exposes Twitter credentials through the generic credential view and wraps the executer as a
 * credential provider. The credential getters read provider.getData() on every call. Authorize,
 * disable, unauthorize and settings updates are each submitted to Threads as a Runnable. Because
 * no executer callback is adapted, no error translation or logging is needed.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.TwitterProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.settings.java.providers.TwitterProviderSettings;

/**
 * Type arguments pair the Twitter settings, credentials, provider and executer with the generic
 * credential view and provider.
 */
public class TwitterProviderService implements ProviderService<TwitterProviderSettings, TwitterProvider.Credentials, TwitterProvider, TwitterProviderExecuter, CredentialProviders.Credentials, CredentialProviders.CredentialProvider> {

    @Override
    public CredentialProviders.Credentials getProviderData(final TwitterProvider provider) {
        // No field is copied at construction; each getter reads provider.getData() when it is
        // called.
        return new CredentialProviders.Credentials() {
            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            @Override
            public String getClientSecret() {
                return provider.getData().clientSecret;
            }

            @Override
            public String getToken() {
                return provider.getData().token;
            }

            @Override
            public String getTokenSecret() {
                return provider.getData().tokenSecret;
            }
        };
    }

    @Override
    public CredentialProviders.CredentialProvider getRemoteProvider(final TwitterProviderExecuter executer) {
        return new CredentialProviders.CredentialProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Throws ClassCastException for a schema other than TwitterProviderSettings, then
                // takes the same path as a settings change.
                updateSettings((TwitterProviderSettings) schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String token, final String tokenSecret) throws ServiceException {
                // The final parameters are captured by the Runnable; nothing that
                // executer.authorize produces is returned to the caller.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, token, tokenSecret);
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling goes through the shared ProviderUpdater helper, which takes
                        // the executer.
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

            // Carries no @Override; in the code shown it is reached only through bind.
            public void updateSettings(final TwitterProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    /**
     * Returns the Twitter provider-type constant.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return TwitterProvider.Type.TWITTER;
    }
}
