/*
 * Converts the Harmony provider's settings, account data and hub-auth provider to and from Parcel
 * form so they can cross the RPC layer. An account travels as three strings followed by a typed
 * list of hubs, and each hub carries its own typed list of activities through the nested
 * HarmonyHubParceler and HarmonyActivityParceler. parcelRemote wraps a local HubAuthProvider in a
 * HarmonyProviderApi stub written as a binder, and unparcelRemoteProvider turns that binder back
 * into a HubAuthProvider whose calls go through the api. Result callbacks are bridged the same way
 * in the opposite direction. Every read must consume fields in exactly the order the matching
 * write produced them, because the parcel carries no field names.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.HarmonyProvider;
import io.selrera.service.jidl.java.callbacks.HarmonyProviderApi;
import io.selrera.service.jidl.java.callbacks.HarmonyResultCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.HarmonySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments bind ProviderParceler to HarmonySettings for settings, Account for the cached
 * data and HubAuthProvider for the remote side; getType ties this parceler to the HARMONY provider
 * type.
 */
public class HarmonyProviderParceler implements ProviderParceler<HarmonySettings, HarmonyProvider.Account, HarmonyProvider.HubAuthProvider> {

    @Override
    public void parcelSettings(Parcel out, HarmonySettings settings) {
        // The settings are boxed in HarmonySettingsParceler, whose writeToParcel writes no fields,
        // so none of the values held in settings go into the parcel here.
        out.writeTypedObject(new HarmonySettingsParceler(settings));
    }

    @Override
    public HarmonySettings unparcelSettings(Parcel in) {
        // Pairs with parcelSettings: the wrapper is rebuilt through CREATOR, and the settings
        // returned are whatever its Parcel constructor created.
        HarmonySettingsParceler settingsParceler = in.readTypedObject(HarmonySettingsParceler.CREATOR);
        return settingsParceler.settings;
    }

    @Override
    public void parcelData(Parcel out, final HarmonyProvider.Account account) {
        // Write order is clientId, clientSecret, accessToken, then the hub list;
        // unparcelProviderData reads in the same order, so adding or reordering a field here needs
        // the same change there.
        out.writeString(account.getClientId());
        out.writeString(account.getClientSecret());
        out.writeString(account.getAccessToken());
        // Each HubParcel is wrapped so that writeTypedList can call its writeToParcel; an account
        // with no hubs writes an empty list.
        List<HarmonyHubParceler> hubs = new ArrayList<>();
        for (HarmonyProvider.HubParcel hub : account.getHubs())
            hubs.add(new HarmonyHubParceler(hub));

        out.writeTypedList(hubs);
    }

    @Override
    public HarmonyProvider.Account unparcelProviderData(Parcel in) {
        // Reading into locals first fixes the order of reads before the anonymous Account captures
        // the values.
        final String clientId = in.readString();
        final String clientSecret = in.readString();
        final String accessToken = in.readString();
        List<HarmonyProvider.HubParcel> list = new ArrayList<>();
        // createTypedArrayList rebuilds each hub through HarmonyHubParceler.CREATOR, and the
        // unwrapped HubParcel objects are collected into a new list held by the returned Account.
        for (HarmonyHubParceler hub : in.createTypedArrayList(HarmonyHubParceler.CREATOR))
            list.add(hub.hub);
        final List<HarmonyProvider.HubParcel> hubs = list;

        // The returned Account's getters return the values read above, and getHubs returns the
        // same list instance on every call.
        return new HarmonyProvider.Account() {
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
            public List<? extends HarmonyProvider.HubParcel> getHubs() {
                return hubs;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final HarmonyProvider.HubAuthProvider provider) {
        // The stub is the serving side of the binder: each incoming HarmonyProviderApi call is
        // forwarded to the local provider, and a ServiceException is rethrown as described in each
        // method.
        out.writeInterface(new HarmonyProviderApi.Stub() {
            @Override
            public void setProviderInfo(HarmonySettingsParceler settings) throws RemoteException {
                try {
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    // A ServiceException from bind leaves as an unchecked RuntimeException. Of the
                    // methods in this stub, only setDisabled turns it into a RemoteException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setResultCallback(final HarmonyResultCallback callback) throws RemoteException {
                try {
                    // The remote HarmonyResultCallback is wrapped as a local AuthorizeCallback, so
                    // a result the provider reports goes back over the binder; a RemoteException
                    // on that hop reaches the provider as ServiceException.
                    provider.setCallback(new HarmonyProvider.HubAuthProvider.AuthorizeCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    // Wrapping in RemoteException keeps this failure inside the checked exception
                    // the stub method declares.
                    throw new RemoteException(e);
                }
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token) throws RemoteException {
                try {
                    provider.authorize(clientId, clientSecret, token);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    provider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public HarmonyProvider.HubAuthProvider unparcelRemoteProvider(Parcel in) {
        // asInterface adapts the raw binder written by parcelRemote into a HarmonyProviderApi, and
        // every method of the returned provider shares this one api.
        final HarmonyProviderApi api = HarmonyProviderApi.Stub.asInterface(in.readBinder());
        // Each method forwards to api and wraps RemoteException in ServiceException, so callers
        // handle only the provider's own checked exception.
        return new HarmonyProvider.HubAuthProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The Schema must be a HarmonySettings; any other type fails the cast with
                // ClassCastException before anything is sent.
                sendSettings((HarmonySettings) settings);
            }

            @Override
            public void setCallback(final AuthorizeCallback callback) throws ServiceException {
                try {
                    // A new HarmonyResultCallback stub is made on each setCallback call and passes
                    // results to the local AuthorizeCallback; a ServiceException from that
                    // callback leaves as RuntimeException, because the stub methods can declare
                    // only RemoteException.
                    api.setResultCallback(new HarmonyResultCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
                    api.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token) throws ServiceException {
                try {
                    api.authorize(clientId, clientSecret, token);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    api.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Called by bind after its cast; it wraps the settings in HarmonySettingsParceler for
            // setProviderInfo.
            public void sendSettings(HarmonySettings settings) throws ServiceException {
                try {
                    api.setProviderInfo(new HarmonySettingsParceler(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the simple name HarmonyProvider already refers to the imported
        // cache provider class from another package.
        return io.selrera.actions.java.providers.HarmonyProvider.Type.HARMONY;
    }

    /**
     * Parcelable wrapper that lets HarmonySettings travel as a typed object in parcelSettings and
     * setProviderInfo.
     */
    public static class HarmonySettingsParceler implements io.selrera.rpc.jidl.Parcelable {
        public final HarmonySettings settings;

        public HarmonySettingsParceler(HarmonySettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel out) {
        }

        /**
         * createFromParcel delegates to createSettings, which calls the protected Parcel
         * constructor; newArray delegates to newSettingsArray, which allocates an array of the
         * requested size with null entries.
         */
        public static final Parcelable.Creator<HarmonySettingsParceler> CREATOR = new Parcelable.Creator<HarmonySettingsParceler>() {
            public HarmonySettingsParceler createSettings(Parcel in) {
                return new HarmonySettingsParceler(in);
            }

            public HarmonySettingsParceler[] newSettingsArray(int size) {
                return new HarmonySettingsParceler[size];
            }

            @Override
            public HarmonySettingsParceler createFromParcel(Parcel in) {
                return createSettings(in);
            }

            @Override
            public HarmonySettingsParceler[] newArray(int size) {
                return newSettingsArray(size);
            }
        };

        // The settings carry no parcelled state; the receiving side starts from a fresh instance.
        protected HarmonySettingsParceler(Parcel in) {
            this.settings = new HarmonySettings();
        }
    }

    /**
     * Parcelable wrapper for one HubParcel, used as an element of the account's hub list; its
     * Parcel constructor rebuilds a hub on the reading side.
     */
    public static class HarmonyHubParceler implements io.selrera.rpc.jidl.Parcelable {
        public final HarmonyProvider.HubParcel hub;

        public HarmonyHubParceler(HarmonyProvider.HubParcel hub) {
            this.hub = hub;
        }

        @Override
        public void writeToParcel(Parcel out) {
            // Field order is id, status ordinal, message, name, then the activity list, and the
            // Parcel constructor reads them in that same order.
            out.writeString(hub.getId());
            // The status is sent as its enum ordinal, so both sides need the same order of Status
            // constants; for example, a constant at ordinal 2 is written as 2 and read back as
            // Status.values()[2]. A null status throws NullPointerException here.
            out.writeInt(hub.getStatus().ordinal());
            out.writeString(hub.getMessage());
            out.writeString(hub.getName());
            List<HarmonyActivityParceler> activities = new ArrayList<>();
            for (HarmonyProvider.ActivityParcel activity : hub.getActivities())
                activities.add(new HarmonyActivityParceler(activity));
            out.writeTypedList(activities);
        }

        public static final Parcelable.Creator<HarmonyHubParceler> CREATOR = new Parcelable.Creator<HarmonyHubParceler>() {
            public HarmonyHubParceler createHub(Parcel in) {
                return new HarmonyHubParceler(in);
            }

            public HarmonyHubParceler[] newHubArray(int size) {
                return new HarmonyHubParceler[size];
            }

            @Override
            public HarmonyHubParceler[] newArray(int size) {
                return newHubArray(size);
            }

            @Override
            public HarmonyHubParceler createFromParcel(Parcel in) {
                return createHub(in);
            }
        };

        protected HarmonyHubParceler(Parcel in) {

            final String id = in.readString();
            // An int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException and
            // aborts reading this hub.
            final HarmonyProvider.HubParcel.Status status = HarmonyProvider.HubParcel.Status.values()[in.readInt()];
            final String message = in.readString();
            final String name = in.readString();
            List<HarmonyProvider.ActivityParcel> list = new ArrayList<>();
            // Nested activities are rebuilt through HarmonyActivityParceler.CREATOR and unwrapped
            // into a new list.
            for (HarmonyActivityParceler activity : in.createTypedArrayList(HarmonyActivityParceler.CREATOR))
                list.add(activity.activity);

            final List<HarmonyProvider.ActivityParcel> activities = list;

            // The rebuilt hub's getters return the values just read, and getActivities returns the
            // same list on every call.
            this.hub = new HarmonyProvider.HubParcel() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public String getMessage() {
                    return message;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public List<HarmonyProvider.ActivityParcel> getActivities() {
                    return activities;
                }
            };
        }
    }

    /**
     * Parcelable wrapper for one ActivityParcel, written inside each hub's parcel.
     */
    public static class HarmonyActivityParceler implements io.selrera.rpc.jidl.Parcelable {
        public final HarmonyProvider.ActivityParcel activity;

        public HarmonyActivityParceler(HarmonyProvider.ActivityParcel activity) {
            this.activity = activity;
        }

        @Override
        public void writeToParcel(Parcel out) {
            // Order is id, description, type ordinal, name. Because description and name are both
            // strings, swapping them here without changing the constructor would silently exchange
            // the two values on read.
            out.writeString(activity.getId());
            out.writeString(activity.getDescription());
            // Sent as an ordinal like the hub status; a null activity type throws
            // NullPointerException.
            out.writeInt(activity.getActivityType().ordinal());
            out.writeString(activity.getName());
        }

        public static final Parcelable.Creator<HarmonyActivityParceler> CREATOR = new Parcelable.Creator<HarmonyActivityParceler>() {
            public HarmonyActivityParceler createActivity(Parcel in) {
                return new HarmonyActivityParceler(in);
            }

            public HarmonyActivityParceler[] newActivityArray(int size) {
                return new HarmonyActivityParceler[size];
            }

            @Override
            public HarmonyActivityParceler[] newArray(int size) {
                return newActivityArray(size);
            }

            @Override
            public HarmonyActivityParceler createFromParcel(Parcel in) {
                return createActivity(in);
            }
        };

        protected HarmonyActivityParceler(Parcel in) {

            final String id = in.readString();
            final String description = in.readString();
            // The ordinal must index the same Type constant on both sides; an out-of-range value
            // throws ArrayIndexOutOfBoundsException.
            final HarmonyProvider.ActivityParcel.Type activityType = HarmonyProvider.ActivityParcel.Type.values()[in.readInt()];
            final String name = in.readString();

            // The rebuilt activity's getters return the four values just read.
            this.activity = new HarmonyProvider.ActivityParcel() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getDescription() {
                    return description;
                }

                @Override
                public Type getActivityType() {
                    return activityType;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }
    }
}
