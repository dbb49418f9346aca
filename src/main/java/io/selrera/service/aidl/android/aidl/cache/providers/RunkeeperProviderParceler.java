/*
 * Carries Runkeeper provider state across a Binder boundary: the provider settings, the
 * ActivitySession with its tracked activities, and a live handle to the ActivityService. Session
 * data is written as three token strings and a typed list of TrackParcel, each holding its
 * GeoPoint list. The reading side rebuilds it as read-only anonymous ActivitySession,
 * TrackedActivity and ActivityProviders.GeoPoint views. parcelRemote exports a local
 * ActivityService as an IRunkeeperProvider stub and unparcelRemoteProvider wraps the received
 * binder back into an ActivityService, with account checks reported through
 * RunkeeperUploadCallback. Each write method must be read back by its counterpart at the same
 * parcel position.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.collect.Lists;
import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IRunkeeperProvider;
import io.selrera.service.aidl.android.cache.providers.RunkeeperUploadCallback;
import io.selrera.service.android.cache.providers.ActivityProviders;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields, so one instance can be reused for any number of parcels.
 */
public class RunkeeperProviderParceler implements ProviderParceler<RunkeeperProviderSettings, ActivityProviders.ActivitySession, ActivityProviders.ActivityService> {
    @Override
    public void parcelSettings(Parcel out, RunkeeperProviderSettings settings) {
        // SettingsParcel contributes no bytes of its own, so the settings' values are not written
        // by this class.
        ParcelHelper.writeParcelable(out, new SettingsParcel(settings), 0);
    }

    @Override
    public RunkeeperProviderSettings unparcelSettings(Parcel in) {
        SettingsParcel parcel = ParcelHelper.readParcelable(in, SettingsParcel.CREATOR);
        return parcel.settings;
    }

    @Override
    public void parcelData(Parcel out, final ActivityProviders.ActivitySession account) {
        // Written as refreshToken, idToken, accessToken, the order unparcelProviderData reads;
        // swapping the order on only one side silently mixes up the tokens. A null token is
        // carried as null by writeString and readString.
        out.writeString(account.getRefreshToken());
        out.writeString(account.getIdToken());
        out.writeString(account.getAccessToken());

        // The session's isCompleted() value is stored in TrackParcel.finished and returned again
        // by the rebuilt activity's isCompleted().
        List<TrackParcel> activities = new ArrayList<>();
        for (final ActivityProviders.TrackedActivity activity : account.getActivities()) {
            // ImmutableList.copyOf materialises the lazy Lists.transform view, creating each local
            // GeoPoint once before the track is written.
            activities.add(new TrackParcel(
                    activity.getUuid(),
                    activity.getMode(),
                    ImmutableList.copyOf(Lists.transform(activity.getLocations(), new com.google.common.base.Function<ActivityProviders.GeoPoint, GeoPoint>() {
                        @Override
                        public GeoPoint apply(ActivityProviders.GeoPoint input) {
                            return new GeoPoint(input.getLatitude(), input.getLongitude());
                        }
                    })),
                    activity.getStartTime(),
                    activity.isCompleted()
            ));
        }

        // The list written here is never null, so createTypedArrayList on the reading side returns
        // a list; zero activities give an empty one.
        out.writeTypedList(activities);
    }

    @Override
    public ActivityProviders.ActivitySession unparcelProviderData(Parcel in) {
        // Token reads mirror parcelData: refreshToken first, then idToken, then accessToken, and
        // only then the track list.
        final String refreshToken = in.readString();
        final String idToken = in.readString();
        final String accessToken = in.readString();

        // Each TrackParcel is read through its CREATOR, consuming fields in TrackParcel(Parcel)
        // order.
        final List<TrackParcel> trackParcels = in.createTypedArrayList(TrackParcel.CREATOR);
        List<ActivityProviders.TrackedActivity> activities = new ArrayList<>();
        for (final TrackParcel track : trackParcels) {
            // The anonymous TrackedActivity keeps a reference to its TrackParcel and reads its
            // public fields on each getter call.
            activities.add(new ActivityProviders.TrackedActivity() {
                @Override
                public String getUuid() {
                    return track.uuid;
                }

                @Override
                public TrackActivityModeField.MODE getMode() {
                    return track.mode;
                }

                @Override
                public ImmutableList<ActivityProviders.GeoPoint> getLocations() {
                    // Each call returns a new ImmutableList of new ActivityProviders.GeoPoint
                    // wrappers around the parceled points.
                    ImmutableList.Builder<ActivityProviders.GeoPoint> locations = new ImmutableList.Builder<>();
                    Iterator iterator = track.points.iterator();
                    while (iterator.hasNext()) {
                        final GeoPoint point = (GeoPoint) iterator.next();
                        locations.add(new ActivityProviders.GeoPoint() {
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
                    return locations.build();
                }

                @Override
                public long getStartTime() {
                    return track.getStartTime();
                }

                @Override
                public boolean isCompleted() {
                    return track.finished;
                }
            });
        }

        // The returned session has only getters over the captured values; getActivities returns
        // the same ArrayList instance each time.
        return new ActivityProviders.ActivitySession() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public String getIdToken() {
                return idToken;
            }

            @Override
            public List<ActivityProviders.TrackedActivity> getActivities() {
                return activities;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final ActivityProviders.ActivityService provider) {
        // Exports the given ActivityService as a Binder stub for unparcelRemoteProvider on the
        // receiving side. ServiceException is rethrown as IllegalStateException built from its
        // string form, since these AIDL methods declare only RemoteException and Binder can carry
        // an IllegalStateException back to the caller.
        out.writeStrongInterface(new IRunkeeperProvider.Stub() {
            @Override
            public void setSettings(SettingsParcel settings) throws RemoteException {
                try {
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void startUpload(String refreshToken, final RunkeeperUploadCallback callback) throws RemoteException {
                try {
                    // startUpload is served by checkAccount, and its ResultCallback outcome is
                    // relayed to the remote RunkeeperUploadCallback, with onError mapped to
                    // onFailure.
                    provider.checkAccount(refreshToken, new ActivityProviders.ActivityService.ResultCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException re) {
                                throw new ServiceException(re);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onFailure();
                            } catch (RemoteException | IllegalStateException re) {
                                throw new ServiceException(re);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    provider.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void authorize(String clientId, String clientSecret, String idToken) throws RemoteException {
                try {
                    provider.authorize(clientId, clientSecret, idToken);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public ActivityProviders.ActivityService unparcelRemoteProvider(Parcel in) {
        // Yields a proxy when the binder belongs to another process, or the local
        // IRunkeeperProvider stub when it belongs to this one.
        final IRunkeeperProvider service = IRunkeeperProvider.Stub.asInterface(in.readStrongBinder());
        // Every method converts RemoteException and IllegalStateException into ServiceException,
        // so a transport failure and a failure inside the remote service reach the caller in the
        // same form.
        return new ActivityProviders.ActivityService() {
            @Override
            public void bind(Schema options) throws ServiceException {
                // options must be an RunkeeperProviderSettings. Any other Schema fails here with
                // ClassCastException.
                applySettings((RunkeeperProviderSettings) options);
            }

            // The remote side receives a SettingsParcel built without any parcel data, so across
            // processes it sees default settings, not these values.
            public void applySettings(RunkeeperProviderSettings settings) throws ServiceException {
                try {
                    service.setSettings(new SettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void authorize(String clientId, String clientSecret, String idToken) throws ServiceException {
                try {
                    service.authorize(clientId, clientSecret, idToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void checkAccount(String refreshToken, final ResultCallback callback) throws ServiceException {
                try {
                    // The ResultCallback is exported as a RunkeeperUploadCallback stub so the
                    // other side can call back; across processes those calls may arrive on a
                    // Binder thread.
                    service.startUpload(refreshToken, new RunkeeperUploadCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onFailure() throws RemoteException {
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
            public void unauthorize() throws ServiceException {
                try {
                    service.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies the provider type this parceler handles.
        return RunkeeperProvider.Type.RUNKEEPER;
    }

    /**
     * Parcelable form of one tracked activity, written as uuid, mode ordinal, startTime, finished
     * byte, then points; TrackParcel(Parcel) reads in exactly that order.
     */
    public static class TrackParcel implements Parcelable {
        public String uuid;
        public TrackActivityModeField.MODE mode;
        public ImmutableList<GeoPoint> points;
        public long startTime;
        public boolean finished;

        public TrackParcel(String uuid, TrackActivityModeField.MODE mode, ImmutableList<GeoPoint> points, long startTime, boolean finished) {
            this.uuid = uuid;
            this.mode = mode;
            this.points = points;
            this.startTime = startTime;
            this.finished = finished;
        }

        public long getStartTime() {
            return startTime;
        }

        protected TrackParcel(Parcel in) {
            uuid = in.readString();
            // The ordinal is looked up in MODE.values(), so both sides must share the enum's
            // constant order; for example, ordinal 0 maps to the first constant, and an
            // out-of-range value throws ArrayIndexOutOfBoundsException.
            mode = TrackActivityModeField.MODE.values()[in.readInt()];
            startTime = in.readLong();
            // Any byte other than 1 reads as false.
            finished = in.readByte() == 1;
            // writeToParcel always writes a list, never a null one, so createTypedArrayList
            // returns a non-null list for copyOf here.
            points = ImmutableList.copyOf(in.createTypedArrayList(GeoPoint.CREATOR));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uuid);
            // Taking the ordinal requires mode to be non-null.
            dest.writeInt(mode.ordinal());
            dest.writeLong(getStartTime());
            dest.writeByte((byte) (finished ? 1 : 0));
            // A null points field is written as zero points, so the reader ends up with an empty
            // ImmutableList.
            List<GeoPoint> pointList = new ArrayList<>();
            if (points != null) {
                Iterator iterator = points.iterator();
                while (iterator.hasNext()) {
                    pointList.add((GeoPoint) iterator.next());
                }
            }
            dest.writeTypedList(pointList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<TrackParcel> CREATOR = new Parcelable.Creator<TrackParcel>() {
            @Override
            public TrackParcel createFromParcel(Parcel in) {
                return new TrackParcel(in);
            }

            @Override
            public TrackParcel[] newArray(int size) {
                return new TrackParcel[size];
            }
        };
    }

    /**
     * Coordinate pair whose wire form is latitude then longitude as doubles; both the writing
     * method and the reading constructor follow that order.
     */
    public static class GeoPoint implements Parcelable {
        public final double latitude;
        public final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        protected GeoPoint(Parcel in) {
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
            @Override
            public GeoPoint createFromParcel(Parcel in) {
                return new GeoPoint(in);
            }

            @Override
            public GeoPoint[] newArray(int size) {
                return new GeoPoint[size];
            }
        };
    }

    /**
     * Wraps the settings for setSettings and parcelSettings; it keeps the object only in memory
     * and writes no fields.
     */
    public static class SettingsParcel implements Parcelable {
        public final RunkeeperProviderSettings settings;

        public SettingsParcel(RunkeeperProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no data, so the receiving side starts from a fresh instance.
        protected SettingsParcel(Parcel in) {
            settings = new RunkeeperProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing, matching the reading constructor; any field added here needs a matching
         * read there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };
    }
}
