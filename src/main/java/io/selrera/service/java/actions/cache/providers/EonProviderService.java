/*
 * Exposes an Eon provider through the cache's ProviderService contract by translating its device
 * map into Credentials with nested accessory, feature, device and link views. getProviderData
 * builds the accessory and feature lists eagerly, but reads device, model, brand and credential
 * fields lazily from the source objects. getRemoteProvider wraps an EonProviderExecuter in an
 * AuthProvider whose methods each submit one Runnable through Threads.getInstance(). Settings and
 * the disabled flag are routed through ProviderUpdater.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.EonProvider;
import io.selrera.actions.java.providers.EonProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.EonProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fully qualified names keep the cache-side EonProvider views (Credentials, AuthProvider)
 * apart from the imported actions-side EonProvider whose data they read.
 */
public class EonProviderService implements
        ProviderService<EonProviderSettings, EonProvider.Credentials, EonProvider, EonProviderExecuter,
            io.selrera.service.java.cache.providers.EonProvider.Credentials, io.selrera.service.java.cache.providers.EonProvider.AuthProvider> {

    private static final Logger logger = LoggerFactory.getLogger(EonProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.EonProvider.Credentials getProviderData(final EonProvider provider) {
        // Holds one Accessory per device. It is filled once here, so later changes to the device
        // map are not reflected, and a map with no devices yields an empty list.
        final List<io.selrera.service.java.cache.providers.EonProvider.Accessory> accounts = new ArrayList<>();
        Iterator<EonProvider.Device> iterator = provider.getData().devices.values().iterator();
        while (iterator.hasNext()) {
            final EonProvider.Device device = iterator.next();
            // A fresh feature list per device, captured by that device's Accessory below; each
            // entry of device.features becomes one FeatureParcel, in iteration order.
            final List<io.selrera.service.java.cache.providers.EonProvider.FeatureParcel> parcels = new ArrayList<>();
            for (final EonProvider.Feature feature : device.features) {
                parcels.add(new io.selrera.service.java.cache.providers.EonProvider.FeatureParcel() {
                    @Override
                    public String getId() {
                        return feature.id;
                    }

                    // Maps the source feature type to the parcel Type on every call. For example,
                    // a DIMMER feature returns Type.DIMMER. Any other value reaches default and
                    // throws RuntimeException, and a null type throws NullPointerException at the
                    // switch; both happen only when getType is called, not while the list is
                    // built.
                    @Override
                    public Type getType() {
                        switch (feature.type) {
                            case BINARY_SWITCH:
                                return Type.BINARY_SWITCH;
                            case DIMMER:
                                return Type.DIMMER;
                            default:
                                throw new RuntimeException();
                        }
                    }
                });
            }
            accounts.add(new io.selrera.service.java.cache.providers.EonProvider.Accessory() {
                @Override
                public String getId() {
                    return device.id;
                }

                // Returns the list built above for this device, the same instance each time.
                @Override
                public List<io.selrera.service.java.cache.providers.EonProvider.FeatureParcel> getFeatures() {
                    return parcels;
                }

                @Override
                public io.selrera.service.java.cache.providers.EonProvider.Device getDevice() {
                    // A new Device wrapper is made on each getDevice call. Its getters read
                    // device.model lazily, so a null model or brand only throws when a getter is
                    // used.
                    return new io.selrera.service.java.cache.providers.EonProvider.Device() {
                        @Override
                        public String getId() {
                            return device.model.id;
                        }

                        @Override
                        public String getName() {
                            return device.model.name;
                        }

                        @Override
                        public String getModel() {
                            // The model string reported is the model's category field.
                            return device.model.category;
                        }

                        @Override
                        public io.selrera.service.java.cache.providers.EonProvider.Link getLink() {
                            return new io.selrera.service.java.cache.providers.EonProvider.Link() {
                                @Override
                                public String getId() {
                                    return device.model.brand.id;
                                }

                                @Override
                                public String getUrl() {
                                    // The URL reported is the brand's name field.
                                    return device.model.brand.name;
                                }
                            };
                        }
                    };
                }
            });
        }


        // The accessory list is fixed, but each credential getter calls provider.getData() again
        // and reads its current clientId, clientSecret, token and refreshToken.
        return new io.selrera.service.java.cache.providers.EonProvider.Credentials() {
            @Override
            public List<? extends io.selrera.service.java.cache.providers.EonProvider.Accessory> getAccounts() {
                return accounts;
            }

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
                // The access token comes from the data's token field.
                return provider.getData().token;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }
        };
    }

    /**
     * Each call returns a new AuthProvider tied to this executer. Its methods only submit work, so
     * results and exceptions from the executer calls are not reported back through them.
     */
    @Override
    public io.selrera.service.java.cache.providers.EonProvider.AuthProvider getRemoteProvider(final EonProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.EonProvider.AuthProvider() {
            @Override
            public void bind(final Schema schema) throws ServiceException {
                // A schema that is not EonProviderSettings fails here with ClassCastException
                // before anything is submitted.
                applySettings((EonProviderSettings) schema);
            }

            // The four credential strings are captured by the task and passed to
            // executer.authorize when it runs.
            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken, long timeout) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, accessToken, refreshToken);
                    }
                });
            }

            // Starts a refresh on the executer. The callback is not stored; it is adapted so that
            // the executer's success or error reaches it.
            @Override
            public void setCallback(final AuthorizeCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.refresh(new EonProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // A ServiceException from the caller's callback is logged and
                                // swallowed here, so the refresh code never sees it; onError below
                                // does the same.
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

            // Both disabling and enabling go through ProviderUpdater.setDisabled, with the flag
            // captured at call time.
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

            // Reachable only through bind, since the returned reference is typed as the
            // AuthProvider interface, which lacks this method.
            public void applySettings(final EonProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return EonProvider.Type.EON;
    }

}
