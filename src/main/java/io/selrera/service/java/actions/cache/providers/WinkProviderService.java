/*
 * Adapts a Wink provider and its executer to the generic provider-service interface. The
 * provider's client id, client secret, tokens and scenes are exposed as Credentials. Its
 * authorize, refresh, unauthorize, disable and settings operations are exposed as an Authorizer.
 * Each Authorizer method wraps one executer or ProviderUpdater call in a task for
 * Threads.getInstance(). Refresh results come back through a callback and are forwarded to the
 * caller's AuthCallback, and any ServiceException from it is logged.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.CacheProviders;
import io.selrera.settings.java.providers.WinkProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkProviderService implements ProviderService<WinkProviderSettings, WinkProvider.WinkData, WinkProvider, WinkProviderExecuter, CacheProviders.Credentials, CacheProviders.Authorizer> {

    private static final Logger logger = LoggerFactory.getLogger(WinkProviderService.class);

    @Override
    public CacheProviders.Credentials getProviderData(final WinkProvider provider) {
        // Scenes are copied into this list once, in the iteration order of the scenes map values.
        // getScopes returns that same list, so later scene changes need a new getProviderData
        // call.
        final List<CacheProviders.NamedItem> items = new ArrayList<>();
        Iterator<WinkProvider.WinkScene> iterator = provider.getData().scenes.values().iterator();
        while (iterator.hasNext()) {
            final WinkProvider.WinkScene scene = iterator.next();
            items.add(new CacheProviders.NamedItem() {

                @Override
                public String getId() {
                    return scene.id;
                }

                @Override
                public String getName() {
                    return scene.name;
                }
            });
        }
        // Unlike the scopes list, each credential getter reads provider.getData() at call time, so
        // it always returns the provider's current values.
        return new CacheProviders.Credentials() {
            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            @Override
            public String getClientSecret() {
                return provider.getData().clientSecret;
            }

            @Override
            public String getAccessToken() {
                return provider.getData().accessToken;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }

            @Override
            public List<? extends CacheProviders.NamedItem> getScopes() {
                return items;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return WinkProvider.Type.WINK;
    }

    @Override
    public CacheProviders.Authorizer getRemoteProvider(final WinkProviderExecuter executer) {
        return new CacheProviders.Authorizer() {

            @Override
            public void bind(Schema schema) throws ServiceException {
                // The cast runs on the calling thread. A schema that is not WinkProviderSettings
                // throws ClassCastException, and nothing is submitted.
                setSettings((WinkProviderSettings)schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken) throws ServiceException {
                // The four values are handed to executer.authorize inside a task, and no result is
                // reported to the caller.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, accessToken, refreshToken);
                    }
                });
            }

            @Override
            public void connect(final AuthCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // connect performs a refresh through the executer, and its success or
                        // error is relayed to the caller's callback.
                        executer.refresh(new WinkProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // A ServiceException from the caller's callback is caught and
                                // logged here, so it never reaches the executer's refresh
                                // callback.
                                try {
                                    callback.onSuccess();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    callback.onError();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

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
                // Unauthorize runs inside a task, and no completion is reported back.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            public void setSettings(final WinkProviderSettings settings) throws ServiceException {
                // Called directly or through bind, this always replaces the settings through
                // ProviderUpdater.updateSettings.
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
