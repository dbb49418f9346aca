/*
 * Adapts an activity-recording provider and its executer to the service-layer types.
 * getProviderData copies the provider's current activities into read-only session objects, while
 * the client id, secret and token are read from the provider's data each time they are asked for.
 * getRemoteProvider returns a facade in which each action wraps one executer or ProviderUpdater
 * call in a Runnable and submits it to Threads.getInstance(). None of those actions returns a
 * result; outcomes reach the caller only through the callbacks it passes in. getType ties this
 * service to its provider type.
 */
package io.selrera.service.android.actions.cache.providers;

import android.location.Location;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.actions.android.providers.StravaProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StravaProviderService implements ProviderService<StravaProviderSettings, StravaProvider.StravaData, StravaProvider, StravaProviderExecuter, RecordProviders.RecordedSession, RecordProviders.ProfileSyncService> {
	private static final Logger logger = LoggerFactory.getLogger(StravaProviderService.class);

	@Override
	public RecordProviders.RecordedSession getProviderData(final StravaProvider provider) {
		final List<RecordProviders.RecordedActivity> recordedActivities = new ArrayList<>();
		// The map values are walked with a raw Iterator, so each element has to be cast to
		// StravaActivity below; a value of any other type would throw ClassCastException.
		Iterator iterator = provider.getData().activities.values().iterator();
		while (iterator.hasNext()) {
			final StravaProvider.StravaActivity activity = (StravaProvider.StravaActivity) iterator.next();
			// The id, mode, start time and enabled flag are read once here, so the returned
			// activity keeps these values even if the provider's activity changes later.
			final String uuid = activity.getUuid();
			final TrackActivityModeField.MODE mode = activity.getMode();
			final long startTime = activity.getStartTime();
			final boolean enabled = activity.isEnabled();
			ImmutableList.Builder<RecordProviders.RecordedGeoPoint> builder = new ImmutableList.Builder<>();
			// Each Location is wrapped in a geo point that reads latitude and longitude from that
			// Location object when asked. The list keeps the order of getLocations, so three
			// locations give a three-element list in the same order.
			for (final Location location : activity.getLocations()) {
				builder.add(new RecordProviders.RecordedGeoPoint() {
					@Override
					public double getLatitude() {
						return location.getLatitude();
					}

					@Override
					public double getLongitude() {
						return location.getLongitude();
					}
				});
			}
			final ImmutableList<RecordProviders.RecordedGeoPoint> locations = builder.build();
			// One RecordedActivity is added per map value; an empty activities map yields a
			// session whose getActivities returns an empty list.
			recordedActivities.add(new RecordProviders.RecordedActivity() {
				@Override
				public String getUuid() {
					return uuid;
				}

				@Override
				public TrackActivityModeField.MODE getMode() {
					return mode;
				}

				@Override
				public ImmutableList<RecordProviders.RecordedGeoPoint> getLocations() {
					return locations;
				}

				@Override
				public long getStartTime() {
					return startTime;
				}

				@Override
				public boolean isCompleted() {
					// isCompleted reports the enabled flag captured above.
					return enabled;
				}
			});
		}
		return new RecordProviders.RecordedSession() {
			// Unlike the activity list, the credentials below are read from provider.getData() on
			// every call, so they follow later changes to the provider's data.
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
			public List<RecordProviders.RecordedActivity> getActivities() {
				return recordedActivities;
			}
		};
	}

	@Override
	public RecordProviders.ProfileSyncService getRemoteProvider(final StravaProviderExecuter executer) {
		return new RecordProviders.ProfileSyncService() {
			// The Schema must be an StravaProviderSettings or the cast throws ClassCastException. The
			// settings are then applied asynchronously through updateSettings.
			@Override
			public void bind(Schema _settings) throws ServiceException {
				StravaProviderSettings settings = (StravaProviderSettings) _settings;
				updateSettings(settings);
			}

			@Override
			public void authorize(final String clientId, final String clientSecret, final String token) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						executer.authorize(clientId, clientSecret, token);
					}
				});
			}

			@Override
			public void syncProfile(final String id, final SyncCallback callback) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The lookup by id happens inside the submitted Runnable. If no activity
						// has that id, nothing is uploaded and neither callback method is invoked.
						StravaProvider.StravaActivity activity = executer.getProvider().getData().activities.get(id);
						if (activity != null) {
							executer.upload(activity, new StravaProviderExecuter.UploadCallback() {
								@Override
								public void onSuccess() {
									// A ServiceException thrown by the caller's callback is logged
									// with an empty message and not passed on, because the
									// submitting thread is no longer waiting for it.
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
						}
					}
				});
			}

			@Override
			public void setDisabled(final boolean enabled) throws ServiceException {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						ProviderUpdater.setDisabled(executer, enabled);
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

			public void updateSettings(final StravaProviderSettings settings) throws ServiceException {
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
		return StravaProvider.Type.STRAVA;
	}
}
