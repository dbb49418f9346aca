/*
 * Bridges a Slack provider and its executer to the service layer's Slack account and
 * remote-provider interfaces. getProviderData exposes the provider's client id, client secret and
 * access token through a view that reads the provider's data on every call. getRemoteProvider
 * turns each remote request into a Runnable submitted to Threads: authorizing, unauthorizing,
 * listing channels, groups or users, disabling, and applying settings. Each listing request
 * converts the executer's result objects into service-layer views before handing them to the
 * caller's callback. Its error enum is mapped constant by constant, and exceptions thrown by the
 * caller's callbacks are logged, not passed back.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.SlackProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackProviderService implements ProviderService<
        SlackProviderSettings,
        SlackProvider.SlackCredentials,
        SlackProvider,
        SlackProviderExecuter,
        io.selrera.service.java.cache.providers.SlackProvider.SlackAccount,
        io.selrera.service.java.cache.providers.SlackProvider.RemoteProvider> {
    /**
     * Used by every result and error callback below, because a ServiceException from the caller's
     * callback cannot be rethrown from inside a Runnable or an executer callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(SlackProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.SlackProvider.SlackAccount getProviderData(final SlackProvider provider) {
        // Nothing is copied here: each getter calls provider.getData() again, so replacing the
        // provider's data after this view is made changes what the view returns.
        return new io.selrera.service.java.cache.providers.SlackProvider.SlackAccount() {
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
        };
    }

    @Override
    public io.selrera.service.java.cache.providers.SlackProvider.RemoteProvider getRemoteProvider(final SlackProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.SlackProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only a SlackProviderSettings is accepted; any other Schema fails the cast with
                // ClassCastException before a task is submitted.
                applySettings((SlackProviderSettings) schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken) throws ServiceException {
                // The credentials are passed to the executer on the submitted task, and this
                // method returns before authorization has happened; this interface offers no
                // callback to report its outcome.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, accessToken);
                    }
                });
            }

            @Override
            public void getChannels(final String accountId, final int limit, final RemoteGetChannelsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // accountId and limit go to the executer unchanged; this adapter neither
                        // checks them nor clamps them.
                        executer.getChannels(accountId, limit, new SlackProviderExecuter.GetChannelsCallback() {
                            @Override
                            public void onChannels(List<SlackProvider.Workspace> workspaces) {
                                // Each SlackProvider.Workspace the executer returns becomes one
                                // service-layer SlackChannel, field for field, in the same order.
                                // An empty result yields an empty list, and onChannels is still
                                // called.
                                List<io.selrera.service.java.cache.providers.SlackProvider.SlackChannel> channels = new ArrayList<>();
                                for (final SlackProvider.Workspace workspace : workspaces) {
                                    // The anonymous view keeps a reference to the workspace object
                                    // rather than copying its fields, so later changes to that
                                    // object show through the getters.
                                    channels.add(new io.selrera.service.java.cache.providers.SlackProvider.SlackChannel() {
                                        @Override
                                        public String getId() {
                                            return workspace.id;
                                        }

                                        @Override
                                        public String getName() {
                                            return workspace.name;
                                        }

                                        @Override
                                        public long getCreated() {
                                            return workspace.createdAt;
                                        }

                                        @Override
                                        public String getTopic() {
                                            return workspace.topic;
                                        }

                                        @Override
                                        public boolean isArchived() {
                                            return workspace.isArchived;
                                        }

                                        @Override
                                        public boolean isVerified() {
                                            return workspace.isVerified;
                                        }

                                        @Override
                                        public int getMemberCount() {
                                            return workspace.memberCount;
                                        }

                                        @Override
                                        public String getPurpose() {
                                            return workspace.purpose;
                                        }

                                        @Override
                                        public String getCreatorId() {
                                            return workspace.creator;
                                        }
                                    });
                                }
                                // The whole list is delivered in one call after the loop, so the
                                // caller never sees a partial result.
                                try {
                                    callback.onChannels(channels);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(SlackProviderExecuter.GetChannelsCallback.Error error) {
                                try {
                                    // The executer's error is first mapped to the remote enum; if
                                    // mapping throws, the caller's callback is never called.
                                    callback.onError(toRemoteError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            // Maps by constant: NETWORK_ERROR, HTTP_ERROR and UNAUTHORIZED map to
                            // their namesakes in RemoteGetChannelsCallback.Error. Any other
                            // executer error value throws a RuntimeException out of onError
                            // instead of reaching the caller. A new executer error constant
                            // therefore needs a case here.
                            private RemoteGetChannelsCallback.Error toRemoteError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return RemoteGetChannelsCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return RemoteGetChannelsCallback.Error.HTTP_ERROR;
                                    case UNAUTHORIZED:
                                        return RemoteGetChannelsCallback.Error.UNAUTHORIZED;
                                    default:
                                        throw new RuntimeException();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void getGroups(final String accountId, final int limit, final RemoteGetGroupsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Same structure as getChannels: the request is handed to the executer on
                        // a submitted task, and its result is converted before being passed to the
                        // caller's callback.
                        executer.getGroups(accountId, limit, new SlackProviderExecuter.GetGroupsCallback() {
                            @Override
                            public void onGroups(List<SlackProvider.Channel> channels) {
                                // Each SlackProvider.Channel the executer returns becomes one
                                // SlackGroup, in the same order. For example, two channels in give
                                // a list of two groups, with ids taken from channel.id.
                                List<io.selrera.service.java.cache.providers.SlackProvider.SlackGroup> groups = new ArrayList<io.selrera.service.java.cache.providers.SlackProvider.SlackGroup>();
                                for (final SlackProvider.Channel channel : channels) {
                                    groups.add(new io.selrera.service.java.cache.providers.SlackProvider.SlackGroup() {
                                        @Override
                                        public String getId() {
                                            return channel.id;
                                        }

                                        @Override
                                        public String getName() {
                                            return channel.name;
                                        }

                                        @Override
                                        public long getCreated() {
                                            return channel.createdAt;
                                        }

                                        @Override
                                        public String getTopic() {
                                            return channel.topic;
                                        }

                                        @Override
                                        public boolean isArchived() {
                                            return channel.isArchived;
                                        }

                                        // Returns the channel's members list object itself, so the
                                        // caller and the executer's data share one list.
                                        @Override
                                        public List<String> getMemberIds() {
                                            return channel.members;
                                        }

                                        @Override
                                        public String getPurpose() {
                                            return channel.purpose;
                                        }

                                        @Override
                                        public String getCreatorId() {
                                            return channel.creator;
                                        }
                                    });
                                }
                                try {
                                    callback.onGroups(groups);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(SlackProviderExecuter.GetGroupsCallback.Error error) {
                                try {
                                    callback.onError(toRemoteError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            // Same mapping as for channels, but onto
                            // RemoteGetGroupsCallback.Error. Any value other than the three listed
                            // throws a RuntimeException, and the caller gets no callback.
                            private RemoteGetGroupsCallback.Error toRemoteError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return RemoteGetGroupsCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return RemoteGetGroupsCallback.Error.HTTP_ERROR;
                                    case UNAUTHORIZED:
                                        return RemoteGetGroupsCallback.Error.UNAUTHORIZED;
                                    default:
                                        throw new RuntimeException();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void getUsers(final String accountId, final int limit, final RemoteGetUsersCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.getUsers(accountId, limit, new SlackProviderExecuter.GetUsersCallback() {
                            @Override
                            public void onUsers(List<SlackProvider.Member> members) {
                                // Each SlackProvider.Member the executer returns becomes one
                                // SlackUser exposing only id, name and the admin flag; the
                                // member's other fields are not carried over.
                                List<io.selrera.service.java.cache.providers.SlackProvider.SlackUser> users = new ArrayList<>();
                                for (final SlackProvider.Member member : members) {
                                    users.add(new io.selrera.service.java.cache.providers.SlackProvider.SlackUser() {
                                        @Override
                                        public String getId() {
                                            return member.id;
                                        }

                                        @Override
                                        public String getName() {
                                            return member.name;
                                        }

                                        @Override
                                        public boolean isAdmin() {
                                            return member.isAdmin;
                                        }
                                    });
                                }
                                try {
                                    callback.onUsers(users);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(SlackProviderExecuter.GetUsersCallback.Error error) {
                                try {
                                    callback.onError(toRemoteError(error));
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            // Maps NETWORK_ERROR, HTTP_ERROR and UNAUTHORIZED onto
                            // RemoteGetUsersCallback.Error. Any other value throws a
                            // RuntimeException, so the caller's onError never runs.
                            private RemoteGetUsersCallback.Error toRemoteError(Error error) {
                                switch (error) {
                                    case NETWORK_ERROR:
                                        return RemoteGetUsersCallback.Error.NETWORK_ERROR;
                                    case HTTP_ERROR:
                                        return RemoteGetUsersCallback.Error.HTTP_ERROR;
                                    case UNAUTHORIZED:
                                        return RemoteGetUsersCallback.Error.UNAUTHORIZED;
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
                        // Disabling goes through ProviderUpdater with this executer, on a
                        // submitted task; the flag is not yet applied when setDisabled returns.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                // Unauthorizing runs asynchronously like authorize, with no callback, so a request
                // issued right after this call may still run with the old credentials.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            // bind calls this after its cast; ProviderUpdater.updateSettings runs on the submitted
            // task, not on the caller's thread.
            public void applySettings(final SlackProviderSettings settings) throws ServiceException {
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
        // Ties this service to the SLACK provider type constant on SlackProvider.
        return SlackProvider.Type.SLACK;
    }
}
