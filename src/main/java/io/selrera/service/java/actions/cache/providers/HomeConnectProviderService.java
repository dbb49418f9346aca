/*
 * Adapts a Home Connect provider and its executer to the cache service's ProviderService
 * interface, in two directions. getProviderData wraps the provider's data in anonymous Session,
 * Appliance, Program, Setting and SettingValue views that read fields from the underlying objects
 * rather than copying them into new data classes. getRemoteProvider wraps an executer in a
 * RemoteProvider whose operations each package their work as a Runnable submitted to
 * Threads.getInstance() instead of calling the executer directly. Outcomes come back only through
 * the refresh callback, where executer error constants are translated name for name into the
 * service-level enum; settings, authorization and disabling calls report nothing back.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.HomeConnectProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger: each call builds fresh wrapper objects, so one instance can
 * serve any number of providers and executers.
 */
public class HomeConnectProviderService implements ProviderService<HomeConnectProviderSettings, HomeConnectProvider.HomeConnectData, HomeConnectProvider, HomeConnectProviderExecuter, io.selrera.service.java.cache.providers.HomeConnectProvider.Session, io.selrera.service.java.cache.providers.HomeConnectProvider.RemoteProvider> {
    /**
     * Receives ServiceExceptions thrown by the caller's refresh callback, which are logged with an
     * empty message instead of being rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(HomeConnectProviderService.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // The constant comes from the actions-side HomeConnectProvider.Type, so this service and
        // the provider share one type value.
        return HomeConnectProvider.Type.HOME_CONNECT;
    }

    @Override
    public io.selrera.service.java.cache.providers.HomeConnectProvider.Session getProviderData(final HomeConnectProvider provider) {
        // The appliance list is filled once, here, from provider.getData() as it stands at call
        // time; appliances added to or removed from the provider later never show up in the
        // returned Session.
        final List<io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance> appliances = new ArrayList<>();
        // The raw Iterator is why the cast below is needed; appliance order is whatever order the
        // appliances map's values() yields.
        Iterator iterator = provider.getData().appliances.values().iterator();
        while (iterator.hasNext()) {
            final HomeConnectProvider.Appliance appliance = (HomeConnectProvider.Appliance) iterator.next();
            // Each wrapper captures one appliance object and reads haId, name, type and connected
            // on every getter call, so later changes to that object are visible through it.
            appliances.add(new io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance() {
                @Override
                public String getId() {
                    return appliance.haId;
                }

                @Override
                public String getName() {
                    return appliance.name;
                }

                @Override
                public List<io.selrera.service.java.cache.providers.HomeConnectProvider.Program> getPrograms() {
                    // A new list of new Program wrappers is built on each getPrograms call from
                    // appliance.programs as it stands then; a list obtained earlier doesn't change
                    // with it.
                    List<io.selrera.service.java.cache.providers.HomeConnectProvider.Program> ret = new ArrayList<>();
                    for (final HomeConnectProvider.Program program : appliance.programs) {
                        ret.add(new io.selrera.service.java.cache.providers.HomeConnectProvider.Program() {
                            @Override
                            public String getKey() {
                                return program.key;
                            }

                            @Override
                            public String getName() {
                                return program.name;
                            }

                            @Override
                            public List<io.selrera.service.java.cache.providers.HomeConnectProvider.Setting> getSettings() {
                                // Settings, and their option values below, follow the same pattern
                                // one level down: rebuilt from program.options and option.options
                                // each time they are requested.
                                List<io.selrera.service.java.cache.providers.HomeConnectProvider.Setting> ret = new ArrayList<>();
                                for (final HomeConnectProvider.ProgramOption option : program.options) {
                                    ret.add(new io.selrera.service.java.cache.providers.HomeConnectProvider.Setting() {
                                        @Override
                                        public String getKey() {
                                            return option.key;
                                        }

                                        @Override
                                        public String getName() {
                                            return option.name;
                                        }

                                        @Override
                                        public String getUnit() {
                                            return option.unit;
                                        }

                                        @Override
                                        public List<io.selrera.service.java.cache.providers.HomeConnectProvider.SettingValue> getOptions() {
                                            List<io.selrera.service.java.cache.providers.HomeConnectProvider.SettingValue> ret = new ArrayList<>();
                                            for (final HomeConnectProvider.OptionValue optionValue : option.options) {
                                                ret.add(new io.selrera.service.java.cache.providers.HomeConnectProvider.SettingValue() {
                                                    @Override
                                                    public String getKey() {
                                                        return optionValue.key;
                                                    }

                                                    @Override
                                                    public String getName() {
                                                        return optionValue.name;
                                                    }
                                                });
                                            }
                                            return ret;
                                        }
                                    });
                                }
                                return ret;
                            }
                        });
                    }
                    return ret;
                }

                @Override
                public String getType() {
                    return String.valueOf(appliance.type);
                }

                @Override
                public boolean isConnected() {
                    return appliance.connected;
                }
            });
        }
        // Unlike the appliance list, the four credential getters call provider.getData() on every
        // call instead of capturing values now, so a token refreshed after this Session was built
        // is what getAccessToken returns.
        return new io.selrera.service.java.cache.providers.HomeConnectProvider.Session() {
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
                return provider.getData().token;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }

            @Override
            public List<? extends io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance> getAppliances() {
                return appliances;
            }
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.HomeConnectProvider.RemoteProvider getRemoteProvider(final HomeConnectProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.HomeConnectProvider.RemoteProvider() {
            // The settings go to ProviderUpdater.updateSettings inside a submitted task; this
            // method has no channel to report the updater's result to its caller.
            public void updateSettings(final HomeConnectProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }

            @Override
            public void bind(Schema schema) throws ServiceException {
                // Precondition: schema must be a HomeConnectProviderSettings; any other Schema
                // fails with ClassCastException here, on the caller's thread, before any task is
                // submitted.
                updateSettings((HomeConnectProviderSettings) schema);
            }

            @Override
            public void refresh(final RefreshCallback cb) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The executer's callback is adapted to cb: success passes straight
                        // through, and errors are translated by toServiceError before cb sees
                        // them.
                        executer.refresh(new HomeConnectProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    cb.onSuccess();
                                } catch (ServiceException e) {
                                    // A ServiceException from cb is logged and dropped here so it
                                    // doesn't propagate into the executer.
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                try {
                                    // Only ServiceException is caught, so the RuntimeException
                                    // that toServiceError throws for an unmapped error leaves
                                    // onError and reaches the executer.
                                    cb.onError(toServiceError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            private RefreshCallback.Error toServiceError(Error error) {
                                // Each executer error maps to the service constant of the same
                                // name, e.g. UNAUTHORIZED to RefreshCallback.Error.UNAUTHORIZED;
                                // the two enums are separate types, so every constant needs its
                                // own case.
                                switch (error) {
                                    case NOT_LOGGED_IN:
                                        return RefreshCallback.Error.NOT_LOGGED_IN;
                                    case NETWORK_ERROR:
                                        return RefreshCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return RefreshCallback.Error.HTTP_ERROR;
                                    case UNAUTHORIZED:
                                        return RefreshCallback.Error.UNAUTHORIZED;
                                    default:
                                        // Reached only by an executer error with no case above;
                                        // the exception carries no message.
                                        throw new RuntimeException();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                // Unauthorize and authorize are separate submissions, so their relative order
                // depends on how Threads runs submitted tasks, not only on call order.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String token, final String refreshToken) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The four credential strings are captured as finals and passed to the
                        // executer unchanged, in the order authorize received them.
                        executer.authorize(clientId, clientSecret, token, refreshToken);
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Like updateSettings, disabling goes through ProviderUpdater rather than
                        // a method on the executer, and reports no result.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }
        };
    }
}
