/*
 * Presents a Harmony provider to the cache's ProviderService contract as an Account that holds
 * client credentials, a token and a list of hub parcels, each with its own activity parcels.
 * getProviderData walks the hub map and every hub's activity map once, while enum mapping and
 * field reads happen lazily in each parcel's getters. getRemoteProvider wraps a
 * HarmonyProviderExecuter in a HubAuthProvider whose methods each submit one Runnable through
 * Threads.getInstance(). Settings and the disabled flag go through ProviderUpdater.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.actions.java.providers.HarmonyProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.HarmonySettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fully qualified names keep the cache-side HarmonyProvider views (Account, HubAuthProvider)
 * apart from the imported actions-side HarmonyProvider they are built from.
 */
public class HarmonyProviderService implements  ProviderService<HarmonySettings, HarmonyProvider.Credentials, HarmonyProvider, HarmonyProviderExecuter,
        io.selrera.service.java.cache.providers.HarmonyProvider.Account, io.selrera.service.java.cache.providers.HarmonyProvider.HubAuthProvider> {
    /**
     * Used only by the refresh adapter in setCallback, to record exceptions thrown by the caller's
     * callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(HarmonyProviderService.class);

    @Override
    public io.selrera.service.java.cache.providers.HarmonyProvider.Account getProviderData(final HarmonyProvider provider) {
        // One HubParcel per hub, collected at call time. Hubs added later are not seen, and an
        // empty map gives an empty list.
        final List<io.selrera.service.java.cache.providers.HarmonyProvider.HubParcel> hubs = new ArrayList<>();
        Iterator<HarmonyProvider.Hub> iterator = provider.getData().hubs.values().iterator();
        while (iterator.hasNext()) {
            final HarmonyProvider.Hub hub = iterator.next();
            // A new activity list for each hub, captured only by that hub's parcel, so activities
            // never mix between hubs.
            final List<io.selrera.service.java.cache.providers.HarmonyProvider.ActivityParcel> activities = new ArrayList<>();
            Iterator<HarmonyProvider.Hub.Activity> activityIterator = hub.activities.values().iterator();
            while (activityIterator.hasNext()) {
                // Declared final inside the loop so each ActivityParcel captures its own activity
                // and reads its fields when a getter runs.
                final HarmonyProvider.Hub.Activity activity = activityIterator.next();
                activities.add(new io.selrera.service.java.cache.providers.HarmonyProvider.ActivityParcel() {
                    @Override
                    public String getId() {
                        return activity.id;
                    }

                    @Override
                    public String getDescription() {
                        // The description reported is the activity's key field, not its name.
                        return activity.key;
                    }

                    @Override
                    public Type getActivityType() {
                        // Translates the source activity type one-to-one onto the parcel Type on
                        // each call; for example, WATCH_ROKU returns Type.WATCH_ROKU. A value
                        // without a case throws RuntimeException, and a null type throws
                        // NullPointerException, but only when this getter runs.
                        switch (activity.type) {
                            case WATCH_TV:
                                return Type.WATCH_TV;
                            case WATCH_DVD:
                                return Type.WATCH_DVD;
                            case PLAY_GAME:
                                return Type.PLAY_GAME;
                            case LISTEN_TO_MUSIC:
                                return Type.LISTEN_TO_MUSIC;
                            case CUSTOM:
                                return Type.CUSTOM;
                            case SURF_WEB:
                                return Type.SURF_WEB;
                            case WATCH_NETFLIX:
                                return Type.WATCH_NETFLIX;
                            case MAKE_VIDEO_CALL:
                                return Type.MAKE_VIDEO_CALL;
                            case WATCH_APPLE_TV:
                                return Type.WATCH_APPLE_TV;
                            case WATCH_ROKU:
                                return Type.WATCH_ROKU;
                            case PCTV:
                                return Type.PCTV;
                            case SMART_TV:
                                return Type.SMART_TV;
                            case WATCH_FIRE_TV:
                                return Type.WATCH_FIRE_TV;
                            case LISTEN_TO_SONOS:
                                return Type.LISTEN_TO_SONOS;
                            case UNKNOWN:
                                return Type.UNKNOWN;
                            default:
                                throw new RuntimeException();
                        }
                    }

                    @Override
                    public String getName() {
                        return activity.name;
                    }
                });
            }
            hubs.add(new io.selrera.service.java.cache.providers.HarmonyProvider.HubParcel() {
                @Override
                public String getId() {
                    return hub.id;
                }

                @Override
                public Status getStatus() {
                    // Only ONLINE and OFFLINE are mapped. Any other status throws RuntimeException
                    // when getStatus is called, and a null status throws NullPointerException.
                    switch (hub.status) {
                        case ONLINE:
                            return Status.ONLINE;
                        case OFFLINE:
                            return Status.OFFLINE;
                        default:
                            throw new RuntimeException();
                    }
                }

                @Override
                public String getMessage() {
                    return hub.message;
                }

                @Override
                public String getName() {
                    return hub.name;
                }

                // Returns the list built for this hub above, the same instance on every call.
                @Override
                public List<io.selrera.service.java.cache.providers.HarmonyProvider.ActivityParcel> getActivities() {
                    return activities;
                }
            });
        }


        // Carries no refresh token. The credentials are read from provider.getData() on every
        // getter call, while the hub list stays as it was built.
        return new io.selrera.service.java.cache.providers.HarmonyProvider.Account() {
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
                // The access token is the data's token field.
                return provider.getData().token;
            }

            @Override
            public List<? extends io.selrera.service.java.cache.providers.HarmonyProvider.HubParcel> getHubs() {
                return hubs;
            }
        };
    }

    /**
     * Returns a new HubAuthProvider on each call. Each method only submits work, so the results
     * and exceptions of the executer calls do not come back to the caller.
     */
    @Override
    public io.selrera.service.java.cache.providers.HarmonyProvider.HubAuthProvider getRemoteProvider(final HarmonyProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.HarmonyProvider.HubAuthProvider() {
            @Override
            public void bind(final Schema settings) throws ServiceException {
                // The schema must be HarmonySettings; any other Schema fails the cast with
                // ClassCastException.
                applySettings((HarmonySettings) settings);
            }

            // Harmony authorization takes a single token, with no refresh token or expiry; all
            // three values are captured and passed to executer.authorize.
            @Override
            public void authorize(final String clientId, final String clientSecret, final String token) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, token);
                    }
                });
            }

            // No callback is stored: this starts executer.refresh and forwards its success or
            // error to the given callback through the adapter.
            @Override
            public void setCallback(final AuthorizeCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.refresh(new HarmonyProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // A ServiceException from the callback is logged instead of
                                // rethrown, which keeps it out of the executer's refresh path;
                                // onError does the same.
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

            // The flag is captured when this is called and applied later by
            // ProviderUpdater.setDisabled inside the submitted task.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // The executer's unauthorize runs from the submitted task, so this method returns
            // before the work is known to finish.
            @Override
            public void unauthorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            // Only bind calls this. It is not on HubAuthProvider, so code holding the returned
            // reference cannot reach it.
            public void applySettings(final HarmonySettings settings) throws ServiceException {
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
        return HarmonyProvider.Type.HARMONY;
    }
}
