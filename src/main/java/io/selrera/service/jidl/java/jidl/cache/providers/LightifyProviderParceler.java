/*
 * Moves a Lightify provider's settings, token data and remote control handle into and out of a
 * Parcel. Settings travel inside a LightifyProviderData wrapper. Token data is written as the
 * access token string followed by a typed list of IdentityParcel entries, and it is read back in
 * that same order. parcelRemote publishes a local TokenProvider as a LightifyService stub, and
 * unparcelRemoteProvider turns the received binder back into a TokenProvider proxy. Callbacks are
 * bridged the same way in both directions, and checked exceptions are converted at each boundary.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.service.jidl.java.callbacks.LightifyCallback;
import io.selrera.service.jidl.java.callbacks.LightifyService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.LightifyProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Its three type parameters are the settings type, the token data type and the remote provider
 * type this parceler moves across a Parcel.
 */
public class LightifyProviderParceler implements ProviderParceler<LightifyProviderSettings, SettingsProviders.TokenInfo, SettingsProviders.TokenProvider> {
    @Override
    public void parcelSettings(Parcel parcel, LightifyProviderSettings settings) {
        // The receiving side must read this with LightifyProviderData.CREATOR, as unparcelSettings
        // does, so that the wrapper's Parcel constructor rebuilds the settings.
        parcel.writeTypedObject(new LightifyProviderData(settings));
    }

    @Override
    public LightifyProviderSettings unparcelSettings(Parcel parcel) {
        LightifyProviderData data = parcel.readTypedObject(LightifyProviderData.CREATOR);
        return data.settings;
    }

    @Override
    public void parcelData(Parcel parcel, SettingsProviders.TokenInfo data) {
        // The write order is the access token and then the identity list, and unparcelProviderData
        // reads in that order. For example, a token with two identities becomes one string
        // followed by a list of two entries, each holding an id and then a name.
        parcel.writeString(data.getAccessToken());
        // Each identity is wrapped in an IdentityParcel because writeTypedList takes Parcelable
        // elements.
        List<IdentityParcel> identities = new ArrayList<>();
        for (SettingsProviders.Identity identity : data.getEntries()) {
            identities.add(new IdentityParcel(identity));
        }
        parcel.writeTypedList(identities);
    }

    @Override
    public SettingsProviders.TokenInfo unparcelProviderData(Parcel parcel) {
        final String accessToken = parcel.readString();
        final List<SettingsProviders.Identity> identities = new ArrayList<>();
        // createTypedArrayList builds each entry through IdentityParcel.CREATOR, which reads the
        // id and then the name for that entry.
        for (IdentityParcel identityParcel : parcel.createTypedArrayList(IdentityParcel.CREATOR)) {
            identities.add(identityParcel.identity);
        }
        // The returned TokenInfo captures the values just read, and getEntries hands out the
        // ArrayList built above itself, not a copy of it.
        return new SettingsProviders.TokenInfo() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public List<? extends SettingsProviders.Identity> getEntries() {
                return identities;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final SettingsProviders.TokenProvider tokenProvider) {
        // The stub forwards each incoming interface call to the local tokenProvider, so the remote
        // side drives this provider through the binder.
        parcel.writeInterface(new LightifyService.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String code, String redirectUri) throws RemoteException {
                try {
                    tokenProvider.authorize(clientId, clientSecret, code, redirectUri);
                } catch (ServiceException e) {
                    // The stub methods only declare RemoteException, so a ServiceException from
                    // the provider is rethrown wrapped in an unchecked RuntimeException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final LightifyCallback callback) throws RemoteException {
                try {
                    // The remote LightifyCallback is adapted into a TokenCallback so the provider
                    // can report success or error. A RemoteException raised while calling back
                    // reaches the provider as a ServiceException.
                    tokenProvider.setCallback(new SettingsProviders.TokenProvider.TokenCallback() {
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
                    tokenProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    tokenProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setProvider(LightifyProviderData provider) throws RemoteException {
                try {
                    // The remote setProvider call becomes bind on the local provider, using the
                    // settings taken from the received wrapper.
                    tokenProvider.bind(provider.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public SettingsProviders.TokenProvider unparcelRemoteProvider(Parcel parcel) {
        // The binder read here is the one parcelRemote wrote on the sending side, and asInterface
        // turns it into a LightifyService for the calls below.
        final LightifyService service = LightifyService.Stub.asInterface(parcel.readBinder());
        // Every method of this proxy forwards to the service and converts RemoteException into the
        // ServiceException that TokenProvider declares.
        return new SettingsProviders.TokenProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any Settings that is not a LightifyProviderSettings fails here with a
                // ClassCastException.
                setProvider((LightifyProviderSettings) settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String code, String redirectUri) throws ServiceException {
                try {
                    service.authorize(clientId, clientSecret, code, redirectUri);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final TokenCallback callback) throws ServiceException {
                try {
                    // The local TokenCallback is wrapped in a LightifyCallback stub so the remote
                    // side can call back into this process. A ServiceException from the callback
                    // is rethrown as RuntimeException, because the stub methods only declare
                    // RemoteException.
                    service.setCallback(new LightifyCallback.Stub() {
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

            // This is not part of TokenProvider and is reached through bind. It wraps the settings
            // in LightifyProviderData to match the remote setProvider signature, which calls bind
            // on the other side.
            public void setProvider(LightifyProviderSettings provider) throws ServiceException {
                try {
                    service.setProvider(new LightifyProviderData(provider));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // This names the provider type whose data this parceler handles.
        return LightifyProvider.Type.LIGHTIFY;
    }

    /**
     * Carries one identity across a Parcel as two strings, the id and then the name. writeToParcel
     * and the Parcel constructor must keep that order in step.
     */
    public static class IdentityParcel implements Parcelable {
        public final SettingsProviders.Identity identity;

        /**
         * unparcelProviderData passes this creator to createTypedArrayList to rebuild each list
         * entry.
         */
        public static final Creator<IdentityParcel> CREATOR = new Creator<IdentityParcel>() {
            @Override
            public IdentityParcel createFromParcel(Parcel in) {
                return new IdentityParcel(in);
            }

            @Override
            public IdentityParcel[] newArray(int size) {
                return new IdentityParcel[size];
            }
        };

        public IdentityParcel(SettingsProviders.Identity identity) {
            this.identity = identity;
        }

        /**
         * Reads the id and then the name, in the order writeToParcel wrote them, and captures both
         * in an anonymous Identity.
         */
        protected IdentityParcel(Parcel parcel) {
            final String id = parcel.readString();
            final String name = parcel.readString();
            this.identity = new SettingsProviders.Identity() {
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
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(identity.getId());
            parcel.writeString(identity.getName());
        }
    }

    /**
     * Wraps LightifyProviderSettings so it can travel as a typed object.
     */
    public static class LightifyProviderData implements Parcelable {
        /**
         * On the sending side this holds the caller's instance, and on the receiving side it holds
         * the fresh instance built by the Parcel constructor.
         */
        public final LightifyProviderSettings settings;

        public LightifyProviderData(LightifyProviderSettings settings) {
            this.settings = settings;
        }

        // Nothing is written for the settings; reading yields a fresh instance.
        protected LightifyProviderData(Parcel in) {
            this.settings = new LightifyProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }

        /**
         * unparcelSettings and the remote setProvider argument both depend on this creator to
         * rebuild the wrapper on the receiving side.
         */
        public static final Creator<LightifyProviderData> CREATOR = new Creator<LightifyProviderData>() {
            @Override
            public LightifyProviderData createFromParcel(Parcel in) {
                return new LightifyProviderData(in);
            }

            @Override
            public LightifyProviderData[] newArray(int size) {
                return new LightifyProviderData[size];
            }
        };
    }
}
