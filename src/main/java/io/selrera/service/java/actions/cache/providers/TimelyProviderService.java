/*
 * Exposes Timely provider data as a two-level user view, with accounts as groups and each
 * account's projects as their sub-items, and wraps its executer as a user-auth provider.
 * getProviderData builds all group and project wrappers in a single pass over the accounts map and
 * its nested projects maps. The credential getters read provider.getData() on every call. The
 * remote provider submits authorize, refresh (exposed as setCallback), disable, unauthorize and
 * settings updates to Threads as Runnables.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.actions.java.providers.TimelyProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reuses the generic UserProviders view types instead of Timely-specific ones.
 */
public class TimelyProviderService implements ProviderService<TimelyProviderSettings, TimelyProvider.TimelyData, TimelyProvider, TimelyProviderExecuter, UserProviders.UserAuthInfo, UserProviders.UserAuthProvider> {
    private static final Logger logger = LoggerFactory.getLogger(TimelyProviderService.class);

    @Override
    public UserProviders.UserAuthInfo getProviderData(final TimelyProvider provider) {
        // One group per account, in the accounts map's values() order; an empty map gives an empty
        // list.
        List<UserProviders.UserGroup> userGroups = new ArrayList<>();
        Iterator iterator = provider.getData().accounts.values().iterator();
        while (iterator.hasNext()) {
            final TimelyProvider.Account account = (TimelyProvider.Account) iterator.next();
            // A fresh list for each account keeps one account's projects out of another's group,
            // and the group wrapper built below captures it.
            List<UserProviders.UserInfo> subItems = new ArrayList<>();
            Iterator projectIterator = account.projects.values().iterator();
            while (projectIterator.hasNext()) {
                // A new final variable on each pass lets each UserInfo wrapper capture its own
                // project.
                final TimelyProvider.Project project = (TimelyProvider.Project) projectIterator.next();
                subItems.add(new UserProviders.UserInfo() {
                    @Override
                    public String getId() {
                        return project.id;
                    }

                    @Override
                    public String getName() {
                        return project.name;
                    }
                });
            }
            // Added only after all of this account's projects are collected, so the group's
            // sub-items are already complete when the group joins the list.
            userGroups.add(new UserProviders.UserGroup() {
                @Override
                public String getId() {
                    return account.id;
                }

                @Override
                public String getName() {
                    return account.name;
                }

                @Override
                public List<UserProviders.UserInfo> getSubItems() {
                    return subItems;
                }
            });
        }
        // The groups are fixed once the method returns, while the credential getters read
        // provider.getData() anew on each call.
        return new UserProviders.UserAuthInfo() {
            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            @Override
            public String getClientSecret() {
                return provider.getData().clientSecret;
            }

            // The access token is served from the data's token field.
            @Override
            public String getAccessToken() {
                return provider.getData().token;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }

            @Override
            public List<? extends UserProviders.UserGroup> getEntries() {
                return userGroups;
            }
        };
    }

    @Override
    public UserProviders.UserAuthProvider getRemoteProvider(final TimelyProviderExecuter executer) {
        return new UserProviders.UserAuthProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Throws ClassCastException for a schema that is not TimelyProviderSettings;
                // otherwise it takes the same path as updateSettings.
                updateSettings((TimelyProviderSettings) schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String token, final String refreshToken) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, token, refreshToken);
                    }
                });
            }

            @Override
            public void setCallback(final UserAuthCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.refresh(new TimelyProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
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
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            // Not an interface method; in the code shown it is reached only through bind.
            public void updateSettings(final TimelyProviderSettings settings) throws ServiceException {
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
     * Returns the Timely provider-type constant.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return TimelyProvider.Type.TIMELY;
    }
}
