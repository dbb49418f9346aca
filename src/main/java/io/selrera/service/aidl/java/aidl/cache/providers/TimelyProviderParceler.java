/*
 * Moves Timely provider data across an Android Binder boundary using the generic UserProviders
 * types: settings, authentication data with a two-level tree of categories and accounts, and a
 * live provider handle. The authentication data is four strings followed by a typed list of
 * categories, and each category holds its own typed list of accounts. Readers rebuild these as
 * anonymous snapshot objects by reading the same fields in the same order. parcelRemote exports a
 * local UserAuthProvider as an ITimelyProvider stub, and unparcelRemoteProvider wraps the received
 * binder back into a UserAuthProvider. Errors are converted to IllegalStateException to cross the
 * boundary and become ServiceException again on the calling side.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ITimelyProvider;
import io.selrera.service.aidl.java.cache.providers.TimelyProviderRefreshCallback;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments are the Timely settings together with the shared UserProviders authentication
 * data and provider interfaces, and each has a matching parcel/unparcel pair.
 */
public class TimelyProviderParceler implements ProviderParceler<TimelyProviderSettings, UserProviders.UserAuthInfo, UserProviders.UserAuthProvider> {
    /**
     * Wraps TimelyProviderSettings in a Parcelable so that ParcelHelper and the AIDL setSettings
     * call can carry it.
     */
    public static class TimelySettingsParcel implements Parcelable {
        public final TimelyProviderSettings settings;

        public TimelySettingsParcel(TimelyProviderSettings settings) {
            this.settings = settings;
        }

        protected TimelySettingsParcel(Parcel in) {
            settings = new TimelyProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        /**
         * Used by ParcelHelper.readParcelable in unparcelSettings and by the AIDL layer for the
         * setSettings argument.
         */
        public static final Creator<TimelySettingsParcel> CREATOR = new Creator<TimelySettingsParcel>() {
            @Override
            public TimelySettingsParcel createFromParcel(Parcel in) {
                return new TimelySettingsParcel(in);
            }

            @Override
            public TimelySettingsParcel[] newArray(int size) {
                return new TimelySettingsParcel[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, TimelyProviderSettings settings) {
        // Flags are 0, and unparcelSettings must read this at the same Parcel position with
        // TimelySettingsParcel.CREATOR.
        ParcelHelper.writeParcelable(parcel, new TimelySettingsParcel(settings), 0);
    }

    @Override
    public TimelyProviderSettings unparcelSettings(Parcel parcel) {
        // Returns only the settings held by the rebuilt wrapper.
        return ParcelHelper.readParcelable(parcel, TimelySettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, final UserProviders.UserAuthInfo authInfo) {
        // Client id, client secret, access token and refresh token are written in this order, and
        // unparcelProviderData reads them back in the same order.
        parcel.writeString(authInfo.getClientId());
        parcel.writeString(authInfo.getClientSecret());
        parcel.writeString(authInfo.getAccessToken());
        parcel.writeString(authInfo.getRefreshToken());
        // Each group returned by getEntries is wrapped so writeTypedList can write a count
        // followed by the elements; an empty list writes a count of 0.
        List<TimelyCategoryParcel> categories = new ArrayList<>();
        for (UserProviders.UserGroup category : authInfo.getEntries()) {
            categories.add(new TimelyCategoryParcel(category));
        }
        parcel.writeTypedList(categories);
    }

    /**
     * Carries one UserGroup together with its nested accounts, so one category writes its id, its
     * name and then a typed list of TimelyAccountParcel.
     */
    public static class TimelyCategoryParcel implements Parcelable {
        public final UserProviders.UserGroup category;

        public TimelyCategoryParcel(UserProviders.UserGroup category) {
            this.category = category;
        }

        /**
         * Reads id, name and then the nested account list, matching the order used in
         * writeToParcel.
         */
        protected TimelyCategoryParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            final List<UserProviders.UserInfo> accounts = new ArrayList<>();
            // The nested list is read through TimelyAccountParcel.CREATOR, and the wrappers are
            // dropped once the UserInfo items are extracted.
            for (TimelyAccountParcel item : in.createTypedArrayList(TimelyAccountParcel.CREATOR)) {
                accounts.add(item.item);
            }
            // The anonymous group returns the captured id, name and account list, with the same
            // list instance on every getSubItems call.
            category = new UserProviders.UserGroup() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public List<UserProviders.UserInfo> getSubItems() {
                    return accounts;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(category.getId());
            parcel.writeString(category.getName());
            // Nested accounts are written as a typed list inside the category's own data, so the
            // reader must consume that whole list before reading the next category.
            List<TimelyAccountParcel> accounts = new ArrayList<>();
            for (UserProviders.UserInfo account : category.getSubItems()) {
                accounts.add(new TimelyAccountParcel(account));
            }
            parcel.writeTypedList(accounts);
        }

        public static final Creator<TimelyCategoryParcel> CREATOR = new Creator<TimelyCategoryParcel>() {
            @Override
            public TimelyCategoryParcel createFromParcel(Parcel in) {
                return new TimelyCategoryParcel(in);
            }

            @Override
            public TimelyCategoryParcel[] newArray(int size) {
                return new TimelyCategoryParcel[size];
            }
        };
    }

    /**
     * Carries one UserInfo as two strings, id then name.
     */
    public static class TimelyAccountParcel implements Parcelable {
        public final UserProviders.UserInfo item;

        public TimelyAccountParcel(UserProviders.UserInfo item) {
            this.item = item;
        }

        protected TimelyAccountParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            // The anonymous UserInfo is a fixed snapshot of the two strings read above.
            item = new UserProviders.UserInfo() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order is id then name, which must match the reading constructor.
            parcel.writeString(item.getId());
            parcel.writeString(item.getName());
        }

        public static final Creator<TimelyAccountParcel> CREATOR = new Creator<TimelyAccountParcel>() {
            @Override
            public TimelyAccountParcel createFromParcel(Parcel in) {
                return new TimelyAccountParcel(in);
            }

            @Override
            public TimelyAccountParcel[] newArray(int size) {
                return new TimelyAccountParcel[size];
            }
        };
    }

    @Override
    public UserProviders.UserAuthInfo unparcelProviderData(Parcel parcel) {
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();
        final String refreshToken = parcel.readString();
        final List<UserProviders.UserGroup> categories = new ArrayList<>();
        // createTypedArrayList reads the category count, and each category reads its own nested
        // accounts through TimelyCategoryParcel.CREATOR.
        for (TimelyCategoryParcel category : parcel.createTypedArrayList(TimelyCategoryParcel.CREATOR)) {
            categories.add(category.category);
        }
        // Returns a read-only snapshot, and getEntries returns the same categories list on every
        // call.
        return new UserProviders.UserAuthInfo() {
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
            public List<? extends UserProviders.UserGroup> getEntries() {
                return categories;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final UserProviders.UserAuthProvider remoteProvider) {
        // The exported stub runs in the process that owns the real provider and forwards every
        // peer call to remoteProvider.
        parcel.writeStrongInterface(new ITimelyProvider.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    // A ServiceException cannot cross Binder, so it becomes an
                    // IllegalStateException carrying only the toString text, which Binder delivers
                    // to the caller.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void registerRefreshCallback(final TimelyProviderRefreshCallback callback) throws RemoteException {
                try {
                    // Registering a callback installs an adapter through setCallback, and the
                    // adapter forwards success and error to the peer's callback proxy.
                    remoteProvider.setCallback(new UserProviders.UserAuthProvider.UserAuthCallback() {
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
                                // Unlike the Telldus callback, onError carries no error code
                                // across the boundary.
                                callback.onError();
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
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setSettings(TimelySettingsParcel settings) throws RemoteException {
                try {
                    // The peer's setSettings call becomes bind on the local provider, using the
                    // unwrapped settings.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public UserProviders.UserAuthProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface returns a proxy for a binder in another process, or the local
        // ITimelyProvider when the stub lives in the same process.
        final ITimelyProvider remote = ITimelyProvider.Stub.asInterface(parcel.readStrongBinder());

        return new UserProviders.UserAuthProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // bind casts the Schema, so any Schema other than TimelyProviderSettings throws
                // ClassCastException before any remote call.
                setSettings((TimelyProviderSettings) settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    remote.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final UserAuthCallback callback) throws ServiceException {
                try {
                    // Each setCallback call exports a new callback stub, and the stub side passes
                    // it to the real provider's setCallback.
                    remote.registerRefreshCallback(new TimelyProviderRefreshCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                // A ServiceException from the local callback becomes an
                                // IllegalStateException so that it can travel back through the
                                // callback's Binder call.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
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
                    remote.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remote.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // This method is not part of UserAuthProvider and is reached through bind. It wraps
            // the settings for the AIDL setSettings call.
            public void setSettings(TimelyProviderSettings settings) throws ServiceException {
                try {
                    remote.setSettings(new TimelySettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Reports the Timely provider type from the actions-side TimelyProvider.
        return TimelyProvider.Type.TIMELY;
    }
}
