/*
 * Converts Timely provider settings, user auth data and a remote UserAuthProvider to and from a
 * Parcel for transfer through the rpc layer. User auth data is four credential strings followed by
 * a list of groups. Each group carries its own list of user items, so TimelyGroupParcel and
 * TimelyItemParcel nest inside what parcelData writes. parcelRemote wraps a local UserAuthProvider
 * in a TimelyProviderService stub, and unparcelRemoteProvider wraps a binder read from a parcel in
 * a UserAuthProvider proxy that forwards to it. Reads must mirror writes field for field, since
 * the parcel carries no field names.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.service.java.cache.providers.UserProviders.UserAuthInfo;
import io.selrera.service.java.cache.providers.UserProviders.UserAuthProvider;
import io.selrera.service.java.cache.providers.UserProviders.UserGroup;
import io.selrera.service.java.cache.providers.UserProviders.UserInfo;
import io.selrera.service.jidl.java.callbacks.SuccessVoidErrorCallback;
import io.selrera.service.jidl.java.callbacks.TimelyProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the Timely provider type returned by getType. It holds no fields, so every method depends
 * only on its arguments.
 */
public class TimelyProviderParceler implements ProviderParceler<TimelyProviderSettings, UserAuthInfo, UserProviders.UserAuthProvider> {
    @Override
    public void parcelSettings(Parcel dest, TimelyProviderSettings schema) {
        // Paired with unparcelSettings, which reads the object back through
        // TimelySettingsParcel.CREATOR.
        dest.writeTypedObject(new TimelySettingsParcel(schema));
    }

    @Override
    public TimelyProviderSettings unparcelSettings(Parcel source) {
        // Returns the fresh settings built by the parcel constructor, not the object passed to
        // parcelSettings.
        return source.readTypedObject(TimelySettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, UserAuthInfo data) {
        // Writes client id, client secret, access token and refresh token, then the groups;
        // unparcelProviderData reads in exactly this order.
        dest.writeString(data.getClientId());
        dest.writeString(data.getClientSecret());
        dest.writeString(data.getAccessToken());
        dest.writeString(data.getRefreshToken());
        // Each group is wrapped so that TimelyGroupParcel.writeToParcel also writes that group's
        // items.
        List<TimelyGroupParcel> items = new ArrayList<>();
        for (UserGroup p : data.getEntries()) {
            items.add(new TimelyGroupParcel(p));
        }
        dest.writeTypedList(items);
    }

    @Override
    public UserAuthInfo unparcelProviderData(Parcel source) {
        // Mirrors parcelData: four strings first, then the typed group list.
        final String clientId = source.readString();
        final String clientSecret = source.readString();
        final String accessToken = source.readString();
        final String refreshToken = source.readString();
        final List<UserGroup> groups = new ArrayList<>();
        // Unwraps each TimelyGroupParcel, so callers see plain UserGroup objects with their items
        // already rebuilt.
        for (TimelyGroupParcel p : source.createTypedArrayList(TimelyGroupParcel.CREATOR)) {
            groups.add(p.group);
        }
        // The returned info is a snapshot whose getters return the values captured above.
        return new UserAuthInfo() {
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
            public List<? extends UserGroup> getEntries() {
                return groups;
            }
        };
    }

    /**
     * Exposes a local UserAuthProvider as a binder stub. Each stub method forwards the incoming
     * call to remoteProvider.
     */
    @Override
    public void parcelRemote(Parcel dest, final UserProviders.UserAuthProvider remoteProvider) {
        // Runs on the side that owns remoteProvider. A ServiceException from the provider becomes
        // a RuntimeException, since the stub methods may only declare RemoteException.
        dest.writeInterface(new TimelyProviderService.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final SuccessVoidErrorCallback cb) throws RemoteException {
                try {
                    // Unlike the Telldus stub, setCallback maps straight to the provider's
                    // setCallback. The remote listener is adapted so that its RemoteException
                    // surfaces as ServiceException to the provider.
                    remoteProvider.setCallback(new UserProviders.UserAuthProvider.UserAuthCallback(){

                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                cb.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                // onError carries no error code, so nothing needs to be mapped
                                // across the boundary.
                                cb.onError();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setConfig(TimelySettingsParcel config) throws RemoteException {
                try {
                    // config.settings is the instance created by TimelySettingsParcel's parcel
                    // constructor on this side.
                    remoteProvider.bind(config.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public UserAuthProvider unparcelRemoteProvider(Parcel source) {
        // The returned UserAuthProvider forwards every call to this binder proxy and turns
        // RemoteException into ServiceException.
        final TimelyProviderService service = TimelyProviderService.Stub.asInterface(source.readBinder());
        return new UserAuthProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The schema must be a TimelyProviderSettings; any other Schema throws
                // ClassCastException.
                setConfig((TimelyProviderSettings)schema);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    service.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final UserAuthCallback cb) throws ServiceException {
                try {
                    // The local callback is wrapped in a stub so that the remote side can call it
                    // back. A ServiceException it throws is rethrown as RuntimeException.
                    service.setCallback(new SuccessVoidErrorCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                cb.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                cb.onError();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    service.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Not an override. It is reached only through bind, because the anonymous type is not
            // visible to callers.
            public void setConfig(TimelyProviderSettings config) throws ServiceException {
                try {
                    service.setConfig(new TimelySettingsParcel(config));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Reports the TIMELY type from the actions-side TimelyProvider.
        return TimelyProvider.Type.TIMELY;
    }

    /**
     * Carries one UserGroup, including its list of user items, across a parcel.
     */
    public static class TimelyGroupParcel implements Parcelable {
        public final UserGroup group;

        public TimelyGroupParcel(UserGroup group) {
            this.group = group;
        }

        /**
         * Reads id, then name, then the item list, matching writeToParcel.
         */
        protected TimelyGroupParcel(Parcel p) {
            final String id = p.readString();
            final String name = p.readString();
            // Each TimelyItemParcel is unwrapped, so the group exposes plain UserInfo items.
            List<UserInfo> subItems = new ArrayList<>();
            for (TimelyItemParcel itemParcel : p.createTypedArrayList(TimelyItemParcel.CREATOR)) {
                subItems.add(itemParcel.item);
            }
            // The rebuilt group is a snapshot whose getters return the values read above.
            group = new UserGroup() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public List<UserInfo> getSubItems() {
                    return subItems;
                }
            };
        }

        public static final Creator<TimelyGroupParcel> CREATOR = new Creator<TimelyGroupParcel>() {
            @Override
            public TimelyGroupParcel createFromParcel(Parcel p) {
                return new TimelyGroupParcel(p);
            }

            @Override
            public TimelyGroupParcel[] newArray(int size) {
                return new TimelyGroupParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(group.getId());
            dest.writeString(group.getName());
            // Items are wrapped in TimelyItemParcel and written after id and name. The parcel
            // constructor reads them back with TimelyItemParcel.CREATOR in that position.
            List<TimelyItemParcel> items = new ArrayList<>();
            for (UserInfo i : group.getSubItems()) {
                items.add(new TimelyItemParcel(i));
            }
            dest.writeTypedList(items);
        }
    }

    /**
     * Carries one UserInfo as two strings, id and then name.
     */
    public static class TimelyItemParcel implements Parcelable {
        public final UserInfo item;

        public TimelyItemParcel(UserInfo item) {
            this.item = item;
        }

        /**
         * Reads id before name, the order in which writeToParcel writes them.
         */
        protected TimelyItemParcel(Parcel p) {
            final String id = p.readString();
            final String name = p.readString();
            item = new UserInfo() {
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

        public static final Creator<TimelyItemParcel> CREATOR = new Creator<TimelyItemParcel>() {
            @Override
            public TimelyItemParcel createFromParcel(Parcel p) {
                return new TimelyItemParcel(p);
            }

            @Override
            public TimelyItemParcel[] newArray(int size) {
                return new TimelyItemParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest) {
            // These two strings are the whole record; adding a field needs a matching read in the
            // parcel constructor.
            dest.writeString(item.getId());
            dest.writeString(item.getName());
        }
    }

    /**
     * Wraps TimelyProviderSettings both for parcelSettings and for the setConfig call on
     * TimelyProviderService.
     */
    public static class TimelySettingsParcel implements Parcelable {
        public final TimelyProviderSettings settings;

        public TimelySettingsParcel(TimelyProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no state, so a fresh instance is created on read
        protected TimelySettingsParcel(Parcel p) {
            settings = new TimelyProviderSettings();
        }

        public static final Creator<TimelySettingsParcel> CREATOR = new Creator<TimelySettingsParcel>() {
            @Override
            public TimelySettingsParcel createFromParcel(Parcel p) {
                return new TimelySettingsParcel(p);
            }

            @Override
            public TimelySettingsParcel[] newArray(int size) {
                return new TimelySettingsParcel[size];
            }
        };

        /**
         * Writes no bytes, which matches the parcel constructor, which reads none.
         */
        @Override
        public void writeToParcel(Parcel dest) {

        }
    }
}
