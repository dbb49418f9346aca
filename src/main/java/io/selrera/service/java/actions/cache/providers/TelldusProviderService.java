/*
 * Adapts a Telldus provider and its executer to the service-side account and remote-provider
 * interfaces. getProviderData first builds a wrapper list from the devices map, then returns an
 * account view whose credential getters read provider.getData() each time they are called. The
 * remote provider submits authorize, refresh, disable, unauthorize and settings updates as
 * Runnables to Threads. Refresh errors are translated by an explicit switch on constant names
 * rather than by position.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.actions.java.providers.TelldusProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.TelldusProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type arguments pair the Telldus settings, provider data, provider and executer with the Telldus
 * account and remote-provider views.
 */
public class TelldusProviderService implements ProviderService<TelldusProviderSettings, TelldusProvider.ProviderData, TelldusProvider, TelldusProviderExecuter, io.selrera.service.java.cache.providers.TelldusProvider.TelldusAccount, io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider> {
    /**
     * Used only by the refresh adapter, to log a ServiceException thrown by the service-side
     * callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(TelldusProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.TelldusProvider.TelldusAccount getProviderData(final TelldusProvider provider) {
        // Built once per getProviderData call: devices added to or removed from the map afterwards
        // do not appear in this list, but each wrapper reads its device's fields when it is asked.
        List<io.selrera.service.java.cache.providers.TelldusProvider.TelldusDevice> devices = new ArrayList<>();
        // Order follows the map's values() iteration; the raw Iterator is why the cast below is
        // needed, and an empty map yields an empty device list.
        Iterator iterator = provider.getData().devices.values().iterator();
        while (iterator.hasNext()) {
            // A new final variable on each pass lets each anonymous wrapper capture its own
            // device.
            final TelldusProvider.Device device = (TelldusProvider.Device) iterator.next();
            devices.add(new io.selrera.service.java.cache.providers.TelldusProvider.TelldusDevice() {
                @Override
                public String getId() {
                    return device.id;
                }

                @Override
                public String getName() {
                    return device.name;
                }

                @Override
                public Integer getLevelMin() {
                    return device.state;
                }

                @Override
                public Integer getLevelMax() {
                    return device.dimLevel;
                }

                @Override
                public int getType() {
                    return device.methods;
                }

                @Override
                public String getModel() {
                    return device.clientId;
                }

                @Override
                public String getUuid() {
                    return device.clientName;
                }

                @Override
                public boolean isDimmable() {
                    return device.online;
                }
            });
        }
        // The device list is fixed at this point, while the four credential getters go back to
        // provider.getData() on every call.
        return new io.selrera.service.java.cache.providers.TelldusProvider.TelldusAccount() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.TelldusProvider.TelldusDevice> getDevices() {
                return devices;
            }

            @Override
            public String getConsumerKey() {
                return provider.getData().consumerKey;
            }

            @Override
            public String getConsumerSecret() {
                return provider.getData().consumerSecret;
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
    public io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider getRemoteProvider(final TelldusProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Throws ClassCastException for a schema other than TelldusProviderSettings;
                // otherwise it takes the same submitted path as any settings change.
                updateSettings((TelldusProviderSettings) schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String token, final String tokenSecret) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, token, tokenSecret);
                    }
                });
            }

            @Override
            public void refresh(final RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Success is forwarded as is; errors are converted by convertError before
                        // they reach the service callback.
                        executer.refresh(new TelldusProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    callback.onSuccess();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                try {
                                    // Any ServiceException from the service callback is logged,
                                    // but an exception thrown by convertError itself is not a
                                    // ServiceException and is not caught here.
                                    callback.onError(convertError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            // Matches by constant name, so the two enums may declare their
                            // constants in any order; for example HTTP_ERROR maps to HTTP_ERROR.
                            // Only the three listed constants are mapped: any other constant
                            // reaches the default branch and throws RuntimeException, and a null
                            // error throws NullPointerException in the switch.
                            private io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider.RefreshCallback.Error convertError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider.RefreshCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider.RefreshCallback.Error.HTTP_ERROR;
                                    case UNAUTHORIZED:
                                        return io.selrera.service.java.cache.providers.TelldusProvider.RemoteProvider.RefreshCallback.Error.UNAUTHORIZED;
                                    default:
                                        throw new RuntimeException();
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

            // Not an interface method (no @Override); in the code shown it is called only from
            // bind.
            public void updateSettings(final TelldusProviderSettings settings) throws ServiceException {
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
     * Returns the Telldus provider-type constant.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return TelldusProvider.Type.TELLDUS;
    }
}
