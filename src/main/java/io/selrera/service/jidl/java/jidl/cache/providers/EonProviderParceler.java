/*
 * Converts Eon provider settings, credentials and an authorization endpoint to and from rpc
 * Parcels so they can cross a process boundary. Value types are flattened by nested Parcelable
 * wrappers that nest the way the data does: credentials hold accessories, each accessory holds
 * features and one device, and each device holds one link. Every reader pulls fields in the exact
 * order its writer pushed them, so the two methods of each pair must change together. For the
 * endpoint, parcelRemote exposes a local AuthProvider as an EonProviderApi binder, and
 * unparcelRemoteProvider turns a received binder back into an AuthProvider proxy, translating
 * between RemoteException and ServiceException at each crossing.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.EonProvider;
import io.selrera.service.jidl.java.callbacks.EonProviderApi;
import io.selrera.service.jidl.java.callbacks.EonResultCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.EonProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so each method works only on its arguments and one instance can serve any
 * number of parcels. The three type arguments tie it to EonProviderSettings for settings,
 * EonProvider.Credentials for data and EonProvider.AuthProvider for the remote endpoint.
 */
public class EonProviderParceler implements ProviderParceler<EonProviderSettings, EonProvider.Credentials, EonProvider.AuthProvider> {

    /**
     * Carries an EonProvider.Link as two strings, id then url. An instance built from a parcel
     * keeps in data the two values read at that moment.
     */
    public static class InfoParcel implements Parcelable {

        /**
         * Private, so links are wrapped only from inside this class, as EntityParcel.writeToParcel
         * does before writing a device's link.
         */
        private InfoParcel(EonProvider.Link data) {
            this.data = data;
        }

        /**
         * Reads id before url, matching writeToParcel; both are captured into locals so the
         * anonymous Link returns fixed values afterward.
         */
        protected InfoParcel(Parcel parcel) {
            String id = parcel.readString();
            String url = parcel.readString();
            data = new EonProvider.Link() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getUrl() {
                    return url;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(data.getId());
            parcel.writeString(data.getUrl());
        }

        /**
         * EntityParcel uses this to read a device's nested link with readTypedObject.
         */
        public static final Creator<InfoParcel> CREATOR = new Creator<InfoParcel>() {
            @Override
            public InfoParcel[] newArray(int size) {
                return new InfoParcel[size];
            }

            @Override
            public InfoParcel createFromParcel(Parcel parcel) {
                return new InfoParcel(parcel);
            }
        };

        public final EonProvider.Link data;

    }

    /**
     * Carries an EonProvider.Device as its id, name and model strings followed by its link as a
     * typed InfoParcel.
     */
    public static class EntityParcel implements Parcelable {

        public EntityParcel(EonProvider.Device entity) {
            this.entity = entity;
        }

        /**
         * Field order id, name, model, then link must match writeToParcel; the link is unwrapped
         * from its InfoParcel at once, so the rebuilt Device holds a plain Link rather than the
         * wrapper.
         */
        protected EntityParcel(Parcel parcel) {
            String id = parcel.readString();
            String name = parcel.readString();
            String model = parcel.readString();
            EonProvider.Link link = parcel.readTypedObject(InfoParcel.CREATOR).data;
            this.entity = new EonProvider.Device() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getModel() {
                    return model;
                }

                @Override
                public EonProvider.Link getLink() {
                    return link;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(entity.getId());
            parcel.writeString(entity.getName());
            parcel.writeString(entity.getModel());
            // The link goes through InfoParcel so its two strings are framed as a typed object,
            // which the parcel constructor reads back with InfoParcel.CREATOR.
            parcel.writeTypedObject(new InfoParcel(entity.getLink()));
        }

        public static final Creator<EntityParcel> CREATOR = new Creator<EntityParcel>() {
            @Override
            public EntityParcel[] newArray(int size) {
                return new EntityParcel[size];
            }

            @Override
            public EntityParcel createFromParcel(Parcel in) {
                return new EntityParcel(in);
            }
        };


        /**
         * Set once by either constructor; after unparceling it is an anonymous Device over the
         * values read.
         */
        public final EonProvider.Device entity;

    }

    /**
     * Carries an EonProvider.FeatureParcel as its id string and the ordinal of its Type.
     */
    public static class EonFeatureParcel implements Parcelable {

        public static final Creator<EonFeatureParcel> CREATOR = new Creator<EonFeatureParcel>() {
            @Override
            public EonFeatureParcel[] newArray(int size) {
                return new EonFeatureParcel[size];
            }

            @Override
            public EonFeatureParcel createFromParcel(Parcel in) {
                return new EonFeatureParcel(in);
            }
        };
        public final EonProvider.FeatureParcel feature;

        public EonFeatureParcel(EonProvider.FeatureParcel feature) {
            this.feature = feature;
        }

        /**
         * The type is recovered by position in Type.values(): a written ordinal of 2 reads back as
         * values()[2], so both sides need the same enum constant order, and an int outside 0 to
         * values().length - 1 throws ArrayIndexOutOfBoundsException.
         */
        protected EonFeatureParcel(Parcel parcel) {
            String id = parcel.readString();
            EonProvider.FeatureParcel.Type type =
                    EonProvider.FeatureParcel.Type.values()[parcel.readInt()];
            feature = new EonProvider.FeatureParcel() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public Type getType() {
                    return type;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(feature.getId());
            // The enum is written as its ordinal int rather than its name; the parcel constructor
            // maps it back by position.
            parcel.writeInt(feature.getType().ordinal());
        }

    }

    /**
     * Carries an EonProvider.Accessory as its id, a typed list of its features and its device as a
     * typed EntityParcel.
     */
    public static class ProviderParcel implements Parcelable {

        public static final Creator<ProviderParcel> CREATOR = new Creator<ProviderParcel>() {
            @Override
            public ProviderParcel[] newArray(int size) {
                return new ProviderParcel[size];
            }

            @Override
            public ProviderParcel createFromParcel(Parcel in) {
                return new ProviderParcel(in);
            }
        };
        public final EonProvider.Accessory provider;

        public ProviderParcel(EonProvider.Accessory provider) {
            this.provider = provider;
        }

        /**
         * Each EonFeatureParcel from the typed list is unwrapped into a fresh ArrayList, so
         * getFeatures on the rebuilt Accessory returns plain FeatureParcel values in the order
         * written; features written as A, B, C come back as A, B, C.
         */
        protected ProviderParcel(Parcel parcel) {
            String id = parcel.readString();
            List<EonProvider.FeatureParcel> features = new ArrayList<>();
            for (EonFeatureParcel feature : parcel.createTypedArrayList(EonFeatureParcel.CREATOR)) {
                features.add(feature.feature);
            }
            EonProvider.Device device = parcel.readTypedObject(EntityParcel.CREATOR).entity;
            provider = new EonProvider.Accessory() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public List<EonProvider.FeatureParcel> getFeatures() {
                    return features;
                }

                @Override
                public EonProvider.Device getDevice() {
                    return device;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(provider.getId());
            // Features are wrapped one by one into EonFeatureParcel so writeTypedList can frame
            // each; an accessory with no features gives an empty wrapper list, which is still
            // written so the reader stays in step.
            List<EonFeatureParcel> features = new ArrayList<>();
            for (EonProvider.FeatureParcel feature : provider.getFeatures()) {
                features.add(new EonFeatureParcel(feature));
            }
            parcel.writeTypedList(features);
            parcel.writeTypedObject(new EntityParcel(provider.getDevice()));
        }

    }

    /**
     * Writes no fields. Its parcel constructor consumes nothing and creates a new EonProviderSettings, so
     * reads and writes stay in step.
     */
    public static class EonSettingsParcel implements Parcelable {

        public static final Creator<EonSettingsParcel> CREATOR = new Creator<EonSettingsParcel>() {
            @Override
            public EonSettingsParcel[] newArray(int size) {
                return new EonSettingsParcel[size];
            }

            @Override
            public EonSettingsParcel createFromParcel(Parcel in) {
                return new EonSettingsParcel(in);
            }
        };
        public final EonProviderSettings settings;

        public EonSettingsParcel(EonProviderSettings settings) {
            this.settings = settings;
        }

        protected EonSettingsParcel(Parcel parcel) {
            settings = new EonProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }

    }

    /**
     * Writes the settings as one typed EonSettingsParcel; unparcelSettings reads it back with the
     * matching CREATOR.
     */
    @Override
    public void parcelSettings(Parcel parcel, EonProviderSettings schema) {
        parcel.writeTypedObject(new EonSettingsParcel(schema));
    }

    /**
     * Returns the object made by the EonSettingsParcel parcel constructor, so the caller gets that
     * instance rather than the one passed to parcelSettings.
     */
    @Override
    public EonProviderSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(EonSettingsParcel.CREATOR).settings;
    }

    /**
     * Writes client id, client secret, access token and refresh token, then every account as a
     * ProviderParcel in one typed list; unparcelProviderData reads in this same order.
     */
    @Override
    public void parcelData(Parcel parcel, EonProvider.Credentials credentials) {
        parcel.writeString(credentials.getClientId());
        parcel.writeString(credentials.getClientSecret());
        parcel.writeString(credentials.getAccessToken());
        parcel.writeString(credentials.getRefreshToken());
        List<ProviderParcel> accounts = new ArrayList<>();
        for (EonProvider.Accessory provider : credentials.getAccounts()) {
            accounts.add(new ProviderParcel(provider));
        }
        parcel.writeTypedList(accounts);

    }

    /**
     * Reads the four strings and the account list in the order parcelData wrote them and returns a
     * Credentials whose getters hand back those captured values; accounts is a new ArrayList of
     * the unwrapped Accessory objects.
     */
    @Override
    public EonProvider.Credentials unparcelProviderData(Parcel parcel) {
        String clientId = parcel.readString();
        String clientSecret = parcel.readString();
        String accessToken = parcel.readString();
        String refreshToken = parcel.readString();
        List<EonProvider.Accessory> accounts = new ArrayList<>();
        for (ProviderParcel account : parcel.createTypedArrayList(ProviderParcel.CREATOR)) {
            accounts.add(account.provider);
        }
        return new EonProvider.Credentials() {
            @Override
            public List<? extends EonProvider.Accessory> getAccounts() {
                return accounts;
            }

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
        };
    }

    /**
     * Publishes authProvider to the other process as an EonProviderApi stub written with
     * writeInterface, so calls arriving through the binder run against this local object. The stub
     * methods declare only RemoteException, so each ServiceException from authProvider is rethrown
     * wrapped in RuntimeException.
     */
    @Override
    public void parcelRemote(Parcel parcel, EonProvider.AuthProvider authProvider) {
        parcel.writeInterface(new EonProviderApi.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long accountId) throws RemoteException {
                try {
                    authProvider.authorize(clientId, clientSecret, accessToken, refreshToken, accountId);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setResultCallback(EonResultCallback callback) throws RemoteException {
                try {
                    // Adapts the remote EonResultCallback to the local AuthorizeCallback. A
                    // RemoteException while calling out is wrapped as ServiceException, the only
                    // checked type the local callback may throw.
                    authProvider.setCallback(new EonProvider.AuthProvider.AuthorizeCallback() {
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
                    authProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // The settings reach authProvider.bind as the object produced by the EonSettingsParcel
            // parcel constructor on this side.
            @Override
            public void setProviderInfo(EonSettingsParcel parcel) throws RemoteException {
                try {
                    authProvider.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    authProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Client-side counterpart of parcelRemote: the binder read from the parcel becomes an
     * EonProviderApi proxy, and each AuthProvider call is forwarded to it with any RemoteException
     * rethrown as ServiceException.
     */
    @Override
    public EonProvider.AuthProvider unparcelRemoteProvider(Parcel parcel) {
        EonProviderApi remote = EonProviderApi.Stub.asInterface(parcel.readBinder());
        return new EonProvider.AuthProvider() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long accountId) throws ServiceException {
                try {
                    remote.authorize(clientId, clientSecret, accessToken, refreshToken, accountId);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // The local AuthorizeCallback is wrapped in an EonResultCallback stub and handed to
            // the remote side, which calls back through it; a ServiceException thrown by the
            // callback is rethrown as RuntimeException because the stub methods declare only
            // RemoteException.
            @Override
            public void setCallback(AuthorizeCallback callback) throws ServiceException {
                try {
                    remote.setResultCallback(new EonResultCallback.Stub() {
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
                    remote.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Generic settings are narrowed to the Eon settings type and sent to the remote side.
            @Override
            public void bind(Schema schema) throws ServiceException {
                // A Schema that is not an EonProviderSettings throws ClassCastException before anything is
                // sent.
                setSettings((EonProviderSettings) schema);
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remote.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Wraps the settings in an EonSettingsParcel for setProviderInfo; bind reaches here
            // after narrowing its Schema.
            public void setSettings(EonProviderSettings settings) throws ServiceException {
                try {
                    remote.setProviderInfo(new EonSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * The return names io.selrera.actions.java.providers.EonProvider in full because the simple
     * name EonProvider already refers to the imported
     * io.selrera.service.java.cache.providers.EonProvider.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.java.providers.EonProvider.Type.EON;
    }

}
