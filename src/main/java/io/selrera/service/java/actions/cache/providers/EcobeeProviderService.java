/*
 * Adapts an Ecobee provider and its executer to the generic ProviderService contract used by the
 * cache. getProviderData turns the provider's thermostat map and credentials into an AuthInfo
 * view. getRemoteProvider returns an AuthProvider whose methods each wrap one executer or
 * ProviderUpdater call in a Runnable handed to Threads.getInstance().submit. The thermostat list
 * is fixed when getProviderData runs, while the credentials are read from provider.getData() on
 * each getter call.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.EcobeeProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.settings.java.providers.EcobeeSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcobeeProviderService implements ProviderService<EcobeeSettings,
        EcobeeProvider.AuthData, EcobeeProvider, EcobeeProviderExecuter,
        AuthProviders.AuthInfo, AuthProviders.AuthProvider> {

    /**
     * Used only by the refresh adapter in setCallback, to record exceptions thrown by the caller's
     * callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(EcobeeProviderService.class);

    @Override
    public AuthProviders.AuthInfo getProviderData(final EcobeeProvider provider) {
        // Built once per getProviderData call, so thermostats added to the provider afterwards do
        // not appear, and an empty thermostat map yields an empty list rather than null.
        List<AuthProviders.AuthAccount> accounts = new ArrayList<>();
        Iterator<EcobeeProvider.Thermostat> iterator = provider.getData().thermostats.values().iterator();
        while (iterator.hasNext()) {
            // Declared final inside the loop so each anonymous AuthAccount captures its own
            // thermostat; its id, name and model are read from that object on every getter call,
            // not copied here.
            final EcobeeProvider.Thermostat thermostat = iterator.next();
            accounts.add(new AuthProviders.AuthAccount() {
                @Override
                public String getId() {
                    return thermostat.id;
                }

                @Override
                public String getName() {
                    return thermostat.name;
                }

                @Override
                public String getModel() {
                    return thermostat.model;
                }
            });
        }

        // Unlike the account list, each credential getter calls provider.getData() again, so it
        // returns whatever that data object holds at the moment of the call.
        return new AuthProviders.AuthInfo() {
            // The same list instance is returned on every call, not a copy.
            @Override
            public List<? extends AuthProviders.AuthAccount> getAccounts() {
                return accounts;
            }

            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            // The client secret reported to callers is the data's apiKey field.
            @Override
            public String getClientSecret() {
                return provider.getData().apiKey;
            }

            @Override
            public String getAccessToken() {
                return provider.getData().accessToken;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return EcobeeProvider.Type.ECOBEE;
    }

    /**
     * Each call builds a new AuthProvider tied to the given executer; the executer work runs
     * inside submitted Runnables, so its outcome is not returned to the caller of these methods.
     */
    @Override
    public AuthProviders.AuthProvider getRemoteProvider(final EcobeeProviderExecuter executer) {
        return new AuthProviders.AuthProvider() {
            @Override
            public void bind(final Schema settings) throws ServiceException {
                // The schema must be EcobeeSettings; any other Schema fails the cast with
                // ClassCastException.
                applySettings((EcobeeSettings) settings);
            }

            // All five values, including tokenExpiry, are captured by the Runnable and passed
            // unchanged to executer.authorize.
            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken, final long tokenExpiry) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, accessToken, refreshToken, tokenExpiry);
                    }
                });
            }

            // No callback is stored: this starts executer.refresh, and the given callback only
            // learns the outcome through the RefreshCallback adapter below.
            @Override
            public void setCallback(final AuthCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.refresh(new EcobeeProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // A ServiceException from the caller's callback is caught and
                                // logged here, so it does not propagate into the executer's
                                // refresh code; onError follows the same rule.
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

            // The flag is captured at call time and applied through ProviderUpdater.setDisabled
            // inside the submitted task, not on the executer directly.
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

            // Not part of the AuthProvider interface, so code holding the returned reference
            // cannot call it; bind is its only caller. The settings reach
            // ProviderUpdater.updateSettings from the submitted task.
            public void applySettings(final EcobeeSettings settings) throws ServiceException {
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
