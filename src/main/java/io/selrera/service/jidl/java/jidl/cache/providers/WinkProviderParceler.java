/*
 * Converts Wink provider state to and from Parcel form for the rpc layer. Settings travel in
 * WinkSettingsParcel, the credentials as four strings followed by a typed list of ChannelParcel
 * scopes, and the live Authorizer as a WinkProviderService binder. parcelRemote wraps a local
 * Authorizer in a stub that forwards each remote call to it, and unparcelRemoteProvider builds an
 * Authorizer on the other side that forwards each call back over that binder. Every write step has
 * a read step that must consume the same fields in the same order.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.CacheProviders;
import io.selrera.service.jidl.java.callbacks.VoidResultCallback;
import io.selrera.service.jidl.java.callbacks.WinkProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.WinkProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments fix what this parceler handles: WinkProviderSettings as settings, Credentials
 * as the cached data, and Authorizer as the remote object.
 */
public class WinkProviderParceler implements ProviderParceler<WinkProviderSettings, CacheProviders.Credentials, CacheProviders.Authorizer> {
    /**
     * Carries one NamedItem, used for the credential scopes, as id then name.
     */
    public static class ChannelParcel implements Parcelable {

        public final static Creator<ChannelParcel> CREATOR = new Creator<ChannelParcel>() {

            public ChannelParcel fromParcel(Parcel parcel) {
                return new ChannelParcel(parcel);
            }

            @Override
            public ChannelParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public ChannelParcel[] newTypedArray(int size) {
                return new ChannelParcel[size];
            }

            @Override
            public ChannelParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        public final CacheProviders.NamedItem channel;

        /**
         * Reads id then name, the order writeToParcel writes them, and freezes them into an
         * anonymous NamedItem that never reads the parcel again.
         */
        protected ChannelParcel(Parcel parcel) {
            final String id = parcel.readString();
            final String name = parcel.readString();
            this.channel = new CacheProviders.NamedItem() {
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

        /**
         * Writing-side constructor; it keeps a reference to the caller's item.
         */
        public ChannelParcel(CacheProviders.NamedItem item) {
            this.channel = item;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(channel.getId());
            parcel.writeString(channel.getName());
        }
    }

    public static class WinkSettingsParcel implements Parcelable {
        public final static Creator<WinkSettingsParcel> CREATOR = new Creator<WinkSettingsParcel>() {

            public WinkSettingsParcel fromParcel(Parcel parcel) {
                return new WinkSettingsParcel(parcel);
            }

            @Override
            public WinkSettingsParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public WinkSettingsParcel[] newTypedArray(int size) {
                return new WinkSettingsParcel[size];
            }

            @Override
            public WinkSettingsParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        public final WinkProviderSettings settings;

        public WinkSettingsParcel(WinkProviderSettings settings) {
            this.settings = settings;
        }

        /**
         * Reads nothing from the parcel, matching the empty writeToParcel, and returns a new
         * WinkProviderSettings, so the reading side never gets the instance that was written.
         */
        protected WinkSettingsParcel(Parcel parcel) {
            this.settings = new WinkProviderSettings();
        }

        // The settings carry no state, so nothing is written.
        @Override
        public void writeToParcel(final Parcel parcel) {
        }
    }

    @Override
    public void parcelSettings(Parcel parcel, WinkProviderSettings settings) {
        // Paired with unparcelSettings, which reads the value back through
        // WinkSettingsParcel.CREATOR.
        parcel.writeTypedObject(new WinkSettingsParcel(settings));
    }

    @Override
    public WinkProviderSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(WinkSettingsParcel.CREATOR).settings;
    }

    /**
     * Wire order is clientId, clientSecret, accessToken, refreshToken, then the scopes list. All four leading
     * fields are strings, so a reordering would not fail; the values would silently swap.
     */
    @Override
    public void parcelData(Parcel parcel, CacheProviders.Credentials credentials) {
        parcel.writeString(credentials.getClientId());
        parcel.writeString(credentials.getClientSecret());
        parcel.writeString(credentials.getAccessToken());
        parcel.writeString(credentials.getRefreshToken());
        // Each scope is wrapped as a ChannelParcel so that writeTypedList can write it as id and
        // name; an empty scope list writes an empty list.
        List<ChannelParcel> list = new ArrayList<>();
        for (CacheProviders.NamedItem scope : credentials.getScopes()) {
            list.add(new ChannelParcel(scope));
        }
        parcel.writeTypedList(list);
    }

    @Override
    public CacheProviders.Credentials unparcelProviderData(Parcel parcel) {
        // The four strings must be read in the order parcelData wrote them, and before the scope
        // list, because the list is last on the wire.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();
        final String refreshToken = parcel.readString();
        final List<CacheProviders.NamedItem> scopes = new ArrayList<>();
        // createTypedArrayList pairs with the writeTypedList in parcelData and rebuilds each scope
        // through ChannelParcel.CREATOR.
        for (ChannelParcel channel : parcel.createTypedArrayList(ChannelParcel.CREATOR)) {
            scopes.add(channel.channel);
        }
        // The returned credentials hold fixed values, and getScopes returns the same list instance
        // on every call.
        return new CacheProviders.Credentials() {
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
            public List<? extends CacheProviders.NamedItem> getScopes() {
                return scopes;
            }
        };
    }

    /**
     * Wraps a local Authorizer for another process. The four authorize strings pass through in the
     * same positions, registerCallback becomes connect, and addProvider becomes bind with the
     * unwrapped settings. A ServiceException from the authorizer is rethrown as RuntimeException,
     * and a RemoteException while calling the remote VoidResultCallback becomes a
     * ServiceException.
     */
    @Override
    public void parcelRemote(Parcel parcel, final CacheProviders.Authorizer authorizer) {
        parcel.writeInterface(new WinkProviderService.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    authorizer.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void registerCallback(VoidResultCallback callback) throws RemoteException {
                try {
                    // The remote callback is reached only through this AuthCallback, so the
                    // authorizer's onSuccess and onError are the only results the other side sees
                    // from connect.
                    authorizer.connect(new CacheProviders.Authorizer.AuthCallback() {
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
                    authorizer.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    authorizer.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void addProvider(WinkSettingsParcel settings) throws RemoteException {
                try {
                    authorizer.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Rebuilds an Authorizer from the binder that parcelRemote wrote. Each method forwards to the
     * matching service call and wraps a RemoteException in a ServiceException.
     */
    @Override
    public CacheProviders.Authorizer unparcelRemoteProvider(Parcel parcel) {
        final WinkProviderService service = WinkProviderService.Stub.asInterface(parcel.readBinder());
        return new CacheProviders.Authorizer() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any Schema other than WinkProviderSettings fails with ClassCastException before
                // anything is sent.
                addProvider((WinkProviderSettings) settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    // The argument order must match the stub's authorize, which hands the same
                    // four strings to the local authorizer by position.
                    service.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void connect(final AuthCallback callback) throws ServiceException {
                try {
                    // connect registers a local stub whose onSuccess and onError are relayed to
                    // the given AuthCallback. A ServiceException from that callback is rethrown
                    // unchecked because the stub methods declare only RemoteException.
                    service.registerCallback(new VoidResultCallback.Stub() {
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

            // Wraps the settings in a WinkSettingsParcel; with the empty wire format, the other
            // side binds a new WinkProviderSettings rather than this instance.
            public void addProvider(WinkProviderSettings settings) throws ServiceException {
                try {
                    service.addProvider(new WinkSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Ties this parceler to the WINK provider type.
        return WinkProvider.Type.WINK;
    }
}
