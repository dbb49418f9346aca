/*
 * Carries Jawbone provider state across a Binder boundary: the provider settings, the account data
 * with its recorded tracks, and a live handle to the provider itself. Account data is flattened
 * into four strings followed by a typed list of TrackParcel, each holding its GeoPoint list. The
 * reading side rebuilds it as read-only anonymous Account, Activity2 and Location2 views over
 * those parcels. parcelRemote exports a local AuthProvider as an IJawboneProvider stub, and
 * unparcelRemoteProvider turns the received binder back into an AuthProvider, so calls and upload
 * callbacks cross processes in both directions. Each write method must be paired with its matching
 * read method at the same parcel position.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.collect.Lists;
import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IJawboneProvider;
import io.selrera.service.aidl.android.cache.providers.JawboneUploadCallback;
import io.selrera.service.android.cache.providers.ActivityProvider;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields and keeps no state between calls, so one instance can serve any number of parcels.
 */
public class JawboneProviderParceler implements ProviderParceler<JawboneProviderSettings, ActivityProvider.Account, ActivityProvider.AuthProvider> {
    @Override
    public void parcelSettings(Parcel out, JawboneProviderSettings settings) {
        // The settings travel inside a SettingsParcel whose writeToParcel adds nothing, so none of
        // the settings' own values are written by this class.
        ParcelHelper.writeParcelable(out, new SettingsParcel(settings), 0);
    }

    @Override
    public JawboneProviderSettings unparcelSettings(Parcel in) {
        SettingsParcel parcel = ParcelHelper.readParcelable(in, SettingsParcel.CREATOR);
        return parcel.settings;
    }

    @Override
    public void parcelData(Parcel out, final ActivityProvider.Account account) {
        // The four credential strings go out in this exact order, and unparcelProviderData reads
        // them back in the same order; reordering either side silently swaps values.
        // Parcel.writeString and readString both carry null, so a missing token survives as null.
        out.writeString(account.getClientId());
        out.writeString(account.getClientSecret());
        out.writeString(account.getAccessToken());
        out.writeString(account.getRefreshToken());

        // Each activity becomes a TrackParcel whose finished field is filled from isActive(); the
        // reading side's isActive() returns that same field, so the flag round-trips unchanged.
        List<TrackParcel> activities = new ArrayList<>();
        for (final ActivityProvider.Activity2 activity : account.getActivities()) {
            // Lists.transform only returns a lazy view, so it is ImmutableList.copyOf that calls
            // apply once per location and fixes the GeoPoints before writing; an activity with no
            // locations yields an empty list.
            activities.add(new TrackParcel(
                    activity.getUuid(),
                    activity.getMode(),
                    ImmutableList.copyOf(Lists.transform(activity.getLocations(), new com.google.common.base.Function<ActivityProvider.Location2, GeoPoint>() {
                        @Override
                        public GeoPoint apply(ActivityProvider.Location2 input) {
                            return new GeoPoint(input.getLatitude(), input.getLongitude());
                        }
                    })),
                    activity.getStartTime(),
                    activity.isActive()
            ));
        }

        // writeTypedList writes the element count and then each TrackParcel through writeToParcel;
        // this list is never null, so the reader's createTypedArrayList always gets a list,
        // possibly empty.
        out.writeTypedList(activities);
    }

    @Override
    public ActivityProvider.Account unparcelProviderData(Parcel in) {
        // These reads must follow parcelData's write order exactly; a mismatch assigns strings to
        // the wrong credential without any error.
        final String clientId = in.readString();
        final String clientSecret = in.readString();
        final String accessToken = in.readString();
        final String refreshToken = in.readString();

        // Each element is rebuilt through TrackParcel.CREATOR, which runs TrackParcel(Parcel) and
        // so reads fields in that constructor's order.
        final List<TrackParcel> trackParcels = in.createTypedArrayList(TrackParcel.CREATOR);
        List<ActivityProvider.Activity2> activities = new ArrayList<>();
        for (final TrackParcel track : trackParcels) {
            // Each Activity2 captures its TrackParcel and reads the parcel's public fields at call
            // time, so any later change to those fields shows through the view.
            activities.add(new ActivityProvider.Activity2() {
                @Override
                public String getUuid() {
                    return track.uuid;
                }

                @Override
                public TrackActivityModeField.MODE getMode() {
                    return track.mode;
                }

                @Override
                public ImmutableList<ActivityProvider.Location2> getLocations() {
                    // A new list of fresh Location2 wrappers is built on every call; repeated
                    // calls give equal coordinates but not the same objects.
                    ImmutableList.Builder<ActivityProvider.Location2> locations = new ImmutableList.Builder<>();
                    // points cannot be null here after a successful read, because
                    // TrackParcel(Parcel) sets it through ImmutableList.copyOf.
                    Iterator iterator = track.points.iterator();
                    while (iterator.hasNext()) {
                        final GeoPoint point = (GeoPoint) iterator.next();
                        locations.add(new ActivityProvider.Location2() {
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
                public boolean isActive() {
                    return track.finished;
                }
            });
        }

        // The returned Account exposes only the captured values read above; getActivities hands
        // out the same mutable ArrayList instance on every call.
        return new ActivityProvider.Account() {

            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public List<ActivityProvider.Activity2> getActivities() {
                return activities;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final ActivityProvider.AuthProvider provider) {
        // The stub runs in this process against the given provider and is received elsewhere
        // through unparcelRemoteProvider. Each method turns a ServiceException into an
        // IllegalStateException carrying only the exception's string form, because AIDL stub
        // methods declare only RemoteException and Binder can report an IllegalStateException back
        // to the calling process.
        out.writeStrongInterface(new IJawboneProvider.Stub() {
            @Override
            public void setSettings(SettingsParcel settings) throws RemoteException {
                try {
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void startUpload(String clientId, final JawboneUploadCallback callback) throws RemoteException {
                try {
                    // startUpload is served by the provider's refreshToken, whose AuthCallback
                    // results are forwarded to the remote JawboneUploadCallback: onSuccess to
                    // onSuccess and onError to onFailure.
                    provider.refreshToken(clientId, new ActivityProvider.AuthProvider.AuthCallback() {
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
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    provider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public ActivityProvider.AuthProvider unparcelRemoteProvider(Parcel in) {
        // asInterface returns a proxy for a binder from another process, or the local
        // IJawboneProvider object when the binder lives in this process.
        final IJawboneProvider service = IJawboneProvider.Stub.asInterface(in.readStrongBinder());
        // Each method wraps RemoteException (transport failure) and IllegalStateException (the
        // stub's rethrown ServiceException) into ServiceException, so callers handle a single
        // exception type.
        return new ActivityProvider.AuthProvider() {
            @Override
            public void bind(Schema options) throws ServiceException {
                // options must be an JawboneProviderSettings. Any other Schema fails here with
                // ClassCastException.
                applySettings((JawboneProviderSettings) options);
            }

            // Sends the settings wrapped in a SettingsParcel; since that parcel writes no fields,
            // a receiver in another process gets default settings rather than these values.
            public void applySettings(JawboneProviderSettings settings) throws ServiceException {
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
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    service.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refreshToken(String clientId, final AuthCallback callback) throws ServiceException {
                try {
                    // The callback is exported as a JawboneUploadCallback stub so the other side
                    // can report back; when the call crosses processes, onSuccess or onFailure may
                    // run on a Binder thread rather than the caller's thread.
                    service.startUpload(clientId, new JawboneUploadCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                // A ServiceException from the local callback is rethrown as
                                // IllegalStateException, which Binder can carry back to the
                                // process that invoked the callback.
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
        return JawboneProvider.Type.JAWBONE;
    }

    /**
     * Parcelable form of one activity. Its wire order is uuid, mode ordinal, startTime, finished
     * byte, then points, which differs from the constructor's parameter order; writeToParcel and
     * TrackParcel(Parcel) must stay aligned.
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
            // mode travels as its enum ordinal, so both sides need the same MODE constant order;
            // for example, ordinal 2 maps to the third constant, and an ordinal outside values()
            // throws ArrayIndexOutOfBoundsException.
            mode = TrackActivityModeField.MODE.values()[in.readInt()];
            startTime = in.readLong();
            // Only the byte 1 reads as true; 0 or any other value reads as false.
            finished = in.readByte() == 1;
            points = ImmutableList.copyOf(in.createTypedArrayList(GeoPoint.CREATOR));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uuid);
            // mode must be non-null here, since its ordinal is taken.
            dest.writeInt(mode.ordinal());
            dest.writeLong(getStartTime());
            dest.writeByte((byte) (finished ? 1 : 0));
            // Copies points into a plain List for writeTypedList; a null points field is written
            // as an empty list, so the reader gets an empty ImmutableList rather than null.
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
     * Immutable coordinate pair written and read as two doubles, latitude first; writeToParcel and
     * GeoPoint(Parcel) must keep that order.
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

        public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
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
     * Holds the settings object only in memory during a parcel round; its wire form is empty.
     */
    public static class SettingsParcel implements Parcelable {
        public final JawboneProviderSettings settings;

        public SettingsParcel(JawboneProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no data, so the receiving side starts from a fresh instance.
        protected SettingsParcel(Parcel in) {
            settings = new JawboneProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing, matching the reading constructor that consumes nothing; adding a field
         * here requires the matching read there, in the same order.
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
