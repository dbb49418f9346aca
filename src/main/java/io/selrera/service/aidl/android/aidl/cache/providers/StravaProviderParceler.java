/*
 * Moves Strava provider settings, recorded session data and a remote sync service across an
 * Android Binder boundary. On write, session data is flattened into StravaActivity and GeoPoint
 * parcelables; on read, it is rebuilt as anonymous RecordedSession and RecordedActivity views.
 * Settings travel as a StravaSettingsParcel that carries no bytes. parcelRemote wraps a local
 * ProfileSyncService in an IStravaProvider stub and writes it as a binder, and
 * unparcelRemoteProvider wraps the received binder back into a ProfileSyncService. Each parcel
 * method must be read by its matching unparcel method in the same order, because the parcel holds
 * no field tags.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IStravaProvider;
import io.selrera.service.aidl.android.cache.providers.IStravaUploadCallback;
import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three parcel and unparcel pairs of ProviderParceler for the Strava provider type
 * and keeps no instance state, so one instance can serve both the writing and the reading side.
 */
public class StravaProviderParceler implements ProviderParceler<StravaProviderSettings, RecordProviders.RecordedSession, RecordProviders.ProfileSyncService> {

	/**
	 * Parcel layout: uuid string, mode ordinal int, start time long, manual flag byte, points
	 * typed list. Only the fields listed here travel.
	 */
	public static class StravaActivity implements Parcelable {
		public String uuid;
		public TrackActivityModeField.MODE mode;
		/**
		 * May be null: writeTypedList writes a null-list marker, createTypedArrayList then returns
		 * null, and the reading constructor keeps that null.
		 */
		public ImmutableList<GeoPoint> points;
		public long startTime;
		/**
		 * On write this is filled from RecordedActivity.isCompleted, and on read it is returned
		 * from isCompleted.
		 */
		public boolean manual;

		public StravaActivity(String uuid, TrackActivityModeField.MODE mode, ImmutableList<GeoPoint> points, long startTime, boolean manual) {
			this.uuid = uuid;
			this.mode = mode;
			this.points = points;
			this.startTime = startTime;
			this.manual = manual;
		}
		public long getStartTime() {
			return this.startTime;
		}
		public static final Creator<StravaActivity> CREATOR = new Creator<StravaActivity>() {
			@Override
			public StravaActivity createFromParcel(Parcel parcel) {
				return new StravaActivity(parcel);
			}

			@Override
			public StravaProviderParceler.StravaActivity[] newArray(int size) {
				return new StravaActivity[size];
			}
		};


		// The points are read last, after the manual flag.
		protected StravaActivity(Parcel in) {
			uuid = in.readString();
			// The mode travels as its ordinal, so both processes must share the same MODE
			// declaration order; an ordinal past the end throws ArrayIndexOutOfBoundsException
			// here.
			mode = TrackActivityModeField.MODE.values()[in.readInt()];
			startTime = in.readLong();
			// Only byte 1 reads as true, which matches writeToParcel writing 1 or 0.
			manual = in.readByte() == 1;
			List<GeoPoint> pointList = in.createTypedArrayList(GeoPoint.CREATOR);
			points = pointList == null ? null : ImmutableList.copyOf(pointList);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(uuid);
			// mode must be non-null, since its ordinal is taken unconditionally.
			parcel.writeInt(mode.ordinal());
			parcel.writeLong(getStartTime());
			parcel.writeByte((byte) (manual ? 1 : 0));
			// Points are written last so that the reading constructor, which reads them after the
			// manual byte, stays aligned.
			parcel.writeTypedList(points);
		}
	}


	/**
	 * Written and read as two doubles, latitude first and then longitude, with no other fields.
	 */
	public static class GeoPoint implements Parcelable {
		public final double latitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public final double longitude;

		public GeoPoint(final double latitude, final double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
			@Override
			public GeoPoint createFromParcel(Parcel parcel) {
				return new GeoPoint(parcel);
			}

			@Override
			public GeoPoint[] newArray(int size) {
				return new GeoPoint[size];
			}
		};


		protected GeoPoint(Parcel in) {
			latitude = in.readDouble();
			longitude = in.readDouble();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeDouble(latitude);
			parcel.writeDouble(longitude);
		}
	}


	@Override
	public void parcelSettings(Parcel parcel, StravaProviderSettings settings) {
		// Only the wrapper travels; the receiver's unparcelSettings gets a default
		// StravaProviderSettings, not these values.
		ParcelHelper.writeParcelable(parcel, new StravaSettingsParcel(settings), 0);
	}

	@Override
	public StravaProviderSettings unparcelSettings(Parcel parcel) {
		StravaSettingsParcel parcelable = ParcelHelper.readParcelable(parcel, StravaSettingsParcel.CREATOR);
		return parcelable.settings;
	}

	@Override
	public void parcelData(Parcel parcel, final RecordProviders.RecordedSession strava) {
		// Order is client id, client secret, access token, then the activity list.
		// unparcelProviderData reads them in this same order.
		parcel.writeString(strava.getClientId());
		parcel.writeString(strava.getClientSecret());
		parcel.writeString(strava.getAccessToken());
		// Each RecordedActivity becomes a StravaActivity. Lists.transform returns a lazy view, so
		// ImmutableList.copyOf is the step that actually builds a GeoPoint for every
		// RecordedGeoPoint before parcelling. For example, an activity with 3 locations yields a
		// StravaActivity holding 3 GeoPoints.
		List<StravaActivity> parcelables = new ArrayList<>();
		for (final RecordProviders.RecordedActivity activity : strava.getActivities()) {
			parcelables.add(
					new StravaActivity(
							activity.getUuid(),
							activity.getMode(),
							ImmutableList.copyOf(Lists.transform(activity.getLocations(), new Function<RecordProviders.RecordedGeoPoint, GeoPoint>() {
								@Override
								public GeoPoint apply(RecordProviders.RecordedGeoPoint input) {
									return new GeoPoint(input.getLatitude(), input.getLongitude());
								}
							})),
							activity.getStartTime(),
							activity.isCompleted()));
		}
		parcel.writeTypedList(parcelables);
	}

	@Override
	public RecordProviders.RecordedSession unparcelProviderData(Parcel parcel) {
		// Reads in the order parcelData wrote: the first string is the client id, the second the
		// client secret and the third the access token. The session returned below hands them out
		// from getClientId, getClientSecret and getAccessToken respectively.
		final String refresh = parcel.readString();
		final String id = parcel.readString();
		final String access = parcel.readString();
		final List<StravaActivity> activities = parcel.createTypedArrayList(StravaActivity.CREATOR);
		final List<RecordProviders.RecordedActivity> recordedActivites = new ArrayList<>();
		for (final StravaActivity activity : activities) {
			recordedActivites.add(new RecordProviders.RecordedActivity() {
				@Override
				public String getUuid() {
					return activity.uuid;
				}

				@Override
				public TrackActivityModeField.MODE getMode() {
					return activity.mode;
				}

				@Override
				public ImmutableList<RecordProviders.RecordedGeoPoint> getLocations() {
					// A new builder is used on each call, so every getLocations call returns a
					// fresh list of new RecordedGeoPoint wrappers over the same GeoPoint values.
					ImmutableList.Builder<RecordProviders.RecordedGeoPoint> builder = new ImmutableList.Builder<>();
					for (final GeoPoint point : activity.points) {
						builder.add(new RecordProviders.RecordedGeoPoint() {
							@Override
							public double getLatitude() {
								return point.getLatitude();
							}

							@Override
							public double getLongitude() {
								return point.getLongitude();
							}
						});
					}
					return builder.build();
				}

				@Override
				public long getStartTime() {
					return activity.startTime;
				}

				@Override
				public boolean isCompleted() {
					// The manual flag written from isCompleted comes back as isCompleted.
					return activity.manual;
				}
			});
		}
		return new RecordProviders.RecordedSession() {
			@Override
			public String getClientId() {
				return refresh;
			}

			@Override
			public String getClientSecret() {
				return id;
			}

			@Override
			public String getAccessToken() {
				return access;
			}

			@Override
			public List<RecordProviders.RecordedActivity> getActivities() {
				return recordedActivites;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel parcel, final RecordProviders.ProfileSyncService remote) {
		// Each stub method forwards to the local service and rethrows a ServiceException as
		// IllegalStateException carrying only its toString text. The proxy built in
		// unparcelRemoteProvider catches IllegalStateException together with RemoteException and
		// wraps either in a ServiceException again.
		IStravaProvider.Stub stub = new IStravaProvider.Stub() {
			@Override
			public void authorize(String refresh, String id, String access) throws RemoteException {
				try {
					remote.authorize(refresh, id, access);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void startUpload(String uuid, final IStravaUploadCallback callback) throws RemoteException {
				try {
					// The local service's success is reported as callback.onSuccess and its error
					// as callback.onFinished. A failure from the caller's callback is turned into
					// a ServiceException and thrown back into the local service.
					remote.syncProfile(uuid, new RecordProviders.ProfileSyncService.SyncCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								callback.onFinished();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}
					});
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
				try {
					remote.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void unauthorize() throws RemoteException {
				try {
					remote.unauthorize();
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void uploadActivity(StravaSettingsParcel settings) throws RemoteException {
				try {
					// The settings passed to bind are the default instance that
					// StravaSettingsParcel builds on this side.
					remote.bind(settings.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		};
		// The stub is written as a binder, so the reader gets a handle that calls back into this
		// process's service rather than a copy of it.
		parcel.writeStrongInterface(stub);
	}

	@Override
	public RecordProviders.ProfileSyncService unparcelRemoteProvider(Parcel parcel) {
		// The reader wraps the received binder with asInterface, and every method below forwards
		// through it.
		final IStravaProvider provider = IStravaProvider.Stub.asInterface(parcel.readStrongBinder());
		return new RecordProviders.ProfileSyncService() {
			@Override
			public void bind(Schema settings) throws ServiceException {
				// Any Schema other than StravaProviderSettings fails here with ClassCastException
				// before anything is sent.
				uploadActivity((StravaProviderSettings) settings);
			}

			@Override
			public void authorize(String refresh, String id, String access) throws ServiceException {
				try {
					provider.authorize(refresh, id, access);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void syncProfile(String accessToken, final RecordProviders.ProfileSyncService.SyncCallback callback) throws ServiceException {
				try {
					// The accessToken argument travels as the uuid parameter of startUpload. The
					// wire callbacks map back to the session callback as onSuccess to onSuccess
					// and onFinished to onError. A ServiceException from the local callback
					// becomes an IllegalStateException.
					provider.startUpload(accessToken, new IStravaUploadCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								callback.onSuccess();
							} catch (ServiceException e) {
								throw new IllegalStateException(e.toString());
							}
						}

						@Override
						public void onFinished() throws RemoteException {
							try {
								callback.onError();
							} catch (ServiceException e) {
								throw new IllegalStateException(e.toString());
							}
						}
					});
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					provider.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}

			}

			@Override
			public void unauthorize() throws ServiceException {
				try {
					provider.unauthorize();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			public void uploadActivity(StravaProviderSettings settings) throws ServiceException {
				try {
					provider.uploadActivity(new StravaSettingsParcel(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Reports the Strava type so callers can pick this parceler for Strava providers.
		return StravaProvider.Type.STRAVA;
	}

	// The settings hold no parcelled state; a fresh instance is created on the receiving side.
	public static class StravaSettingsParcel implements Parcelable {
		public final StravaProviderSettings settings;

		public StravaSettingsParcel(StravaProviderSettings settings) {
			this.settings = settings;
		}

		protected StravaSettingsParcel(Parcel parcel) {
			settings = new StravaProviderSettings();
		}

		public static final Creator<StravaSettingsParcel> CREATOR = new Creator<StravaSettingsParcel>() {
			@Override
			public StravaSettingsParcel createFromParcel(Parcel parcel) {
				return new StravaSettingsParcel(parcel);
			}

			@Override
			public StravaProviderParceler.StravaSettingsParcel[] newArray(int size) {
				return new StravaSettingsParcel[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
		}
	}
}
