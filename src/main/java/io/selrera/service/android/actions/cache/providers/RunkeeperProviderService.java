/*
 * Adapts a tracked-activity provider to ProviderService. getProviderData snapshots the provider's
 * paths into TrackedActivity objects, each with an immutable list of GeoPoints, and wraps them in
 * an ActivitySession whose token getters read the provider's data on each call. getRemoteProvider
 * returns an ActivityService over the executer. Each of its operations queues a task on Threads
 * and returns at once. checkAccount forwards the result of an upload to the caller's
 * ResultCallback.
 */
package io.selrera.service.android.actions.cache.providers;

import android.location.Location;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.actions.android.providers.RunkeeperProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ActivityProviders.ActivityService;
import io.selrera.service.android.cache.providers.ActivityProviders.ActivitySession;
import io.selrera.service.android.cache.providers.ActivityProviders.GeoPoint;
import io.selrera.service.android.cache.providers.ActivityProviders.TrackedActivity;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunkeeperProviderService implements ProviderService<RunkeeperProviderSettings, RunkeeperProvider.RunkeeperData, RunkeeperProvider, RunkeeperProviderExecuter, ActivitySession, ActivityService> {
    /**
     * Only records ServiceExceptions raised by the caller's ResultCallback, which the executer's
     * callback methods cannot rethrow.
     */
    private static final Logger logger = LoggerFactory.getLogger(RunkeeperProviderService.class);

    @Override
    public ActivitySession getProviderData(final RunkeeperProvider provider) {
        // Built once per getProviderData call and returned unchanged by getActivities. With an
        // empty paths map it stays empty.
        final List<TrackedActivity> activities = new ArrayList<>();
        for (RunkeeperProvider.RunkeeperPath path: provider.getData().paths.values()) {
            final String uuid = path.getUuid();
            final TrackActivityModeField.MODE mode = path.getMode();
            final long startTime = path.getStartTime();
            // Captured now, so isCompleted keeps answering with this value even if the path's flag
            // changes later.
            final boolean completed = path.isUploaded();

            // Gets one GeoPoint wrapper per Location; two recorded fixes give a two-element list.
            // The wrappers read coordinates from the referenced Location whenever they are asked.
            ImmutableList.Builder<GeoPoint> builder = new ImmutableList.Builder<>();
            for (final Location location: path.getLocations()) {
                builder.add(new GeoPoint(){
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    public double getLongitude() {
                        return location.getLongitude();
                    }
                });
            }
            // The built list cannot be modified, so every caller of getLocations shares the same
            // fixed sequence of points.
            final ImmutableList<GeoPoint> locations = builder.build();

            activities.add(new TrackedActivity() {
                public String getUuid() {
                    return uuid;
                }

                public TrackActivityModeField.MODE getMode() {
                    return mode;
                }

                public ImmutableList<GeoPoint> getLocations() {
                    return locations;
                }

                public long getStartTime() {
                    return startTime;
                }

                public boolean isCompleted() {
                    return completed;
                }
            });
        }

        // Nothing here is copied; each getter dereferences provider.getData() at call time, so
        // token values follow later changes to the data.
        return new ActivitySession() {
            public String getAccessToken() {
                return provider.getData().token;
            }

            public String getRefreshToken() {
                return provider.getData().clientId;
            }

            public String getIdToken() {
                return provider.getData().clientSecret;
            }

            public List<TrackedActivity> getActivities() {
                return activities;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return RunkeeperProvider.Type.RUNKEEPER;
    }

    @Override
    public ActivityService getRemoteProvider(final RunkeeperProviderExecuter executer) {
        // Every method queues its work on the Threads pool and returns immediately, so a caller
        // cannot rely on the executer having acted when the call comes back.
        return new ActivityService() {
            @Override
            public void authorize(final String clientId, final String clientSecret, final String token) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        executer.authorize(clientId, clientSecret, token);
                    }
                });
            }

            // Finds the path stored under id and uploads it, translating the executer's onSuccess
            // and onFailure into the caller's onSuccess and onError.
            @Override
            public void checkAccount(final String id, final ResultCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        // Resolved inside the task, so the lookup reflects the paths present when
                        // the task executes.
                        RunkeeperProvider.RunkeeperPath path = executer.getProvider().getData().paths.get(id);
                        // For an unknown id, onError is sent without contacting the executer's
                        // upload.
                        if (path != null) {
                            executer.upload(path, new RunkeeperProviderExecuter.Callback() {
                                @Override
                                public void onSuccess() {
                                    // A ServiceException from the caller's callback cannot
                                    // propagate out of this callback, so it is logged and
                                    // otherwise ignored.
                                    try {
                                        callback.onSuccess();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    try {
                                        callback.onError();
                                    } catch (ServiceException e) {
                                        logger.error("", e);
                                    }
                                }
                            });
                        } else {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
                        }
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // The downcast happens synchronously. A Schema of another type throws
                // ClassCastException to the caller, and no update is queued.
                applySettings((RunkeeperProviderSettings) settings);
            }

            // Queues a settings update for the executer. The settings reference is captured as
            // given, so changes made to it before the task runs are seen by the update.
            public void applySettings(final RunkeeperProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
