/*
 * Converts GoogleProviderSettings, OAuth credentials and an authorization endpoint to and from rpc
 * Parcels. Credentials travel as four strings in a fixed order, settings as a typed
 * GoogleSettingsParcel, and the endpoint as a GoogleProviderApi binder. parcelRemote publishes a
 * local OAuthProvider as a stub, while unparcelRemoteProvider wraps a received binder in an
 * OAuthProvider proxy, each side translating between RemoteException and ServiceException.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.service.jidl.java.callbacks.GoogleProviderApi;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.GoogleProviderSettings;

/**
 * Holds no fields; unlike the Eon parceler, its credential data carries no account list and
 * authorize takes no account id.
 */
public class GoogleProviderParceler implements ProviderParceler<GoogleProviderSettings, OAuthProviders.OAuthInfo, OAuthProviders.OAuthProvider> {

    /**
     * Writes no fields. Its parcel constructor consumes nothing and creates a new GoogleProviderSettings.
     */
    public static class GoogleSettingsParcel implements Parcelable {

        public static final Creator<GoogleSettingsParcel> CREATOR = new Creator<GoogleSettingsParcel>() {
            @Override
            public GoogleSettingsParcel[] newArray(int size) {
                return new GoogleSettingsParcel[size];
            }

            @Override
            public GoogleSettingsParcel createFromParcel(Parcel in) {
                return new GoogleSettingsParcel(in);
            }
        };
        public final GoogleProviderSettings settings;

        public GoogleSettingsParcel(GoogleProviderSettings settings) {
            this.settings = settings;
        }

        protected GoogleSettingsParcel(Parcel parcel) {
            settings = new GoogleProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }

    }

    /**
     * Writes the settings as one typed GoogleSettingsParcel for unparcelSettings to read back with
     * GoogleSettingsParcel.CREATOR.
     */
    @Override
    public void parcelSettings(Parcel parcel, GoogleProviderSettings settings) {
        parcel.writeTypedObject(new GoogleSettingsParcel(settings));
    }

    /**
     * The returned object is the one the GoogleSettingsParcel parcel constructor built, not the
     * instance that was passed to parcelSettings.
     */
    @Override
    public GoogleProviderSettings unparcelSettings(Parcel parcel) {
        return parcel.readTypedObject(GoogleSettingsParcel.CREATOR).settings;
    }

    /**
     * Field order is client id, client secret, access token, refresh token; unparcelProviderData
     * must read in exactly this order or values land in the wrong getters.
     */
    @Override
    public void parcelData(Parcel parcel, OAuthProviders.OAuthInfo info) {
        parcel.writeString(info.getClientId());
        parcel.writeString(info.getClientSecret());
        parcel.writeString(info.getAccessToken());
        parcel.writeString(info.getRefreshToken());
    }

    /**
     * Reads the four strings in the order parcelData wrote them and returns an OAuthInfo whose
     * getters return those captured values.
     */
    @Override
    public OAuthProviders.OAuthInfo unparcelProviderData(Parcel parcel) {
        String clientId = parcel.readString();
        String clientSecret = parcel.readString();
        String accessToken = parcel.readString();
        String refreshToken = parcel.readString();
        return new OAuthProviders.OAuthInfo() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }
        };
    }

    /**
     * Exposes provider to the other process as a GoogleProviderApi stub; a ServiceException from
     * provider is rethrown inside a RuntimeException because the stub methods declare only
     * RemoteException.
     */
    @Override
    public void parcelRemote(Parcel parcel, OAuthProviders.OAuthProvider provider) {
        parcel.writeInterface(new GoogleProviderApi.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    provider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // The settings reach provider.bind as the object built by the GoogleSettingsParcel
            // parcel constructor on this side.
            @Override
            public void setProviderInfo(GoogleSettingsParcel parcel) throws RemoteException {
                try {
                    provider.bind(parcel.settings);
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

    /**
     * Reads the binder written by parcelRemote, turns it into a GoogleProviderApi proxy and
     * forwards each OAuthProvider call to it, rethrowing RemoteException as ServiceException.
     */
    @Override
    public OAuthProviders.OAuthProvider unparcelRemoteProvider(Parcel parcel) {
        GoogleProviderApi remote = GoogleProviderApi.Stub.asInterface(parcel.readBinder());
        return new OAuthProviders.OAuthProvider() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    remote.authorize(clientId, clientSecret, accessToken, refreshToken);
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

            // Generic settings are narrowed to the Google settings type and sent to the remote side.
            @Override
            public void bind(Schema schema) throws ServiceException {
                // A Schema that is not a GoogleProviderSettings throws ClassCastException before any
                // remote call.
                setSettings((GoogleProviderSettings) schema);
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remote.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Wraps the settings in a GoogleSettingsParcel for setProviderInfo; bind arrives here
            // after its cast.
            public void setSettings(GoogleProviderSettings settings) throws ServiceException {
                try {
                    remote.setProviderInfo(new GoogleSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Identifies this parceler by GoogleProvider.Type.GOOGLE.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return GoogleProvider.Type.GOOGLE;
    }

}
