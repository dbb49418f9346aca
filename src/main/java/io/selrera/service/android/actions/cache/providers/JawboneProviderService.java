/*
 * Exposes one activity provider's stored paths and credentials, and its remote operations, through
 * the shared ProviderService contract. getProviderData turns the provider's recorded paths into an
 * Account. That account's activity list is built once per call, while its credential getters read
 * the provider's data on every call. getRemoteProvider wraps an executer in an AuthProvider. Each
 * AuthProvider operation queues a task on the shared Threads pool and returns without waiting, so
 * outcomes reach the caller later through callbacks or through the executer's own state.
 */
package io.selrera.service.android.actions.cache.providers;

import android.location.Location;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.actions.android.providers.JawboneProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ActivityProvider;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JawboneProviderService implements ProviderService<JawboneProviderSettings, JawboneProvider.JawboneData, JawboneProvider, JawboneProviderExecuter, ActivityProvider.Account, ActivityProvider.AuthProvider> {
    /**
     * Used only to record a ServiceException thrown by a caller's callback, because such an
     * exception cannot leave a Runnable or an upload callback.
     */
    private static final Logger logger = LoggerFactory.getLogger(JawboneProviderService.class);

    @Override
    public ActivityProvider.Account getProviderData(final JawboneProvider provider) {
        // Filled once here and handed out as-is by getActivities. A provider with no paths gives
        // an empty list, and paths added later are not seen until getProviderData is called again.
        final List<ActivityProvider.Activity2> activities = new ArrayList<>();
        for (JawboneProvider.JawbonePath path: provider.getData().paths.values()) {
            // The path's scalar fields are copied into finals now, so the Activity2 built below
            // keeps these values even if the path changes afterwards.
            final String uuid = path.getUuid();
            final TrackActivityModeField.MODE mode = path.getMode();
            final long startTime = path.getStartTime();
            final boolean uploaded = path.isUploaded();

            // Holds one Location2 per stored Location, in the order getLocations yields them, so a
            // path with three fixes gives three entries. Each wrapper keeps a reference to its
            // Location and reads latitude and longitude on every call.
            ImmutableList.Builder<ActivityProvider.Location2> builder = new ImmutableList.Builder<>();
            for (final Location location: path.getLocations()) {
                builder.add(new ActivityProvider.Location2(){
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    public double getLongitude() {
                        return location.getLongitude();
                    }
                });
            }
            final ImmutableList<ActivityProvider.Location2> locations = builder.build();

            activities.add(new ActivityProvider.Activity2() {
                public String getUuid() {
                    return uuid;
                }

                public TrackActivityModeField.MODE getMode() {
                    return mode;
                }

                public ImmutableList<ActivityProvider.Location2> getLocations() {
                    return locations;
                }

                public long getStartTime() {
                    return startTime;
                }

                // Reports the uploaded flag captured from the path above.
                public boolean isActive() {
                    return uploaded;
                }
            });
        }

        // Unlike the activities, each credential getter calls provider.getData() again when
        // invoked, so it returns whatever the provider holds at that moment.
        return new ActivityProvider.Account() {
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
            public List<ActivityProvider.Activity2> getActivities() {
                return activities;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return JawboneProvider.Type.JAWBONE;
    }

    @Override
    public ActivityProvider.AuthProvider getRemoteProvider(final JawboneProviderExecuter executer) {
        // Every operation below hands its work to the Threads pool and returns before that work
        // runs. Callers must therefore not expect the executer's state to have changed when a
        // method returns.
        return new ActivityProvider.AuthProvider() {
            @Override
            public void authorize(final String token, final String token_secret, final String clientId, final String clientSecret) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        executer.authorize(token, token_secret, clientId, clientSecret);
                    }
                });
            }

            // Looks up the stored path under id and uploads it through the executer, then reports
            // the upload's outcome to the caller's AuthCallback.
            @Override
            public void refreshToken(final String id, final AuthCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        // The lookup runs inside the task, so it sees the provider's paths as they
                        // are when the task runs, not as they were when the method was called.
                        JawboneProvider.JawbonePath path = executer.getProvider().getData().paths.get(id);
                        // An id with no stored path goes straight to onError, and no upload is
                        // attempted.
                        if (path != null) {
                            executer.upload(path, new JawboneProviderExecuter.UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    // The upload callback cannot pass a checked ServiceException
                                    // back to the executer, so a failure in the caller's callback
                                    // is logged and dropped here.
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
                        } else {
                            // This branch runs on the pool thread that ran the task, because no
                            // upload callback is involved.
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
                // The cast runs on the caller's thread before anything is queued. Settings of any
                // other Schema type fail here with ClassCastException.
                applySettings((JawboneProviderSettings) settings);
            }

            // Can also be called directly with typed settings. The update itself happens later on
            // the Threads pool, using the settings object passed in.
            public void applySettings(final JawboneProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }
}
