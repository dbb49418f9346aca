/*
 * Moves Twitter provider settings, credential data and a live CredentialProvider across a Parcel.
 * Credentials are written as four strings and read back, in the same order, into an anonymous
 * Credentials that holds them. parcelRemote exposes a local provider through a
 * TwitterProviderService stub that is written as an interface, and unparcelRemoteProvider turns
 * that binder into a CredentialProvider proxy that forwards authorize, unauthorize, setDisabled
 * and bind through it. On the serving side a ServiceException from the provider is rethrown
 * unchecked, except in unauthorize, where it becomes a RemoteException; on the proxy side a
 * RemoteException becomes a ServiceException.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.service.jidl.java.callbacks.TwitterProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.TwitterProviderSettings;

/**
 * Holds no fields; every method works only from its arguments.
 */
public class TwitterProviderParceler implements ProviderParceler<TwitterProviderSettings, CredentialProviders.Credentials, CredentialProviders.CredentialProvider> {




    @Override
    public void parcelSettings(Parcel dest, final TwitterProviderSettings settings) {
        // The settings that unparcelSettings returns are a new default TwitterProviderSettings,
        // because TwitterSettingsParcel writes no fields.
        TwitterSettingsParcel parcel = new TwitterSettingsParcel(settings);
        dest.writeTypedObject(parcel);
    }

    @Override
    public TwitterProviderSettings unparcelSettings(Parcel src) {
        TwitterSettingsParcel parcel = src.readTypedObject(TwitterSettingsParcel.CREATOR);
        return parcel.settings;
    }


    @Override
    public void parcelData(Parcel dest, CredentialProviders.Credentials credentials) {
        // The order clientId, clientSecret, token, tokenSecret must match the reads in
        // unparcelProviderData, or the values land in the wrong getters.
        dest.writeString(credentials.getClientId());
        dest.writeString(credentials.getClientSecret());
        dest.writeString(credentials.getToken());
        dest.writeString(credentials.getTokenSecret());
    }

    @Override
    public CredentialProviders.Credentials unparcelProviderData(Parcel src) {
        // The strings are read into locals first, so the returned Credentials holds plain values
        // and does not keep any reference to the Parcel.
        final String clientId = src.readString();
        final String clientSecret = src.readString();
        final String token = src.readString();
        final String tokenSecret = src.readString();
        return new CredentialProviders.Credentials() {
            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getTokenSecret() {
                return tokenSecret;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final CredentialProviders.CredentialProvider provider) {
        // These stub methods run on the side that owns the real provider.
        dest.writeInterface(new TwitterProviderService.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws RemoteException {
                try {
                    // The four strings are passed through unchanged.
                    provider.authorize(clientId, clientSecret, token, tokenSecret);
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

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    provider.unauthorize();
                } catch (ServiceException e) {
                    // Unlike the other stub methods, this one wraps the ServiceException in a
                    // RemoteException, a checked type that unauthorize declares, instead of a
                    // RuntimeException.
                    throw new RemoteException(e);
                }
            }

            @Override
            public void setConfig(TwitterSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // Binds the provider to whatever settings the parcel holds.
                    provider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public CredentialProviders.CredentialProvider unparcelRemoteProvider(Parcel src) {
        // Every proxy method below calls through this service interface, which is built from the
        // binder read from the parcel.
        final TwitterProviderService service = TwitterProviderService.Stub.asInterface(src.readBinder());
        return new CredentialProviders.CredentialProvider() {
            @Override
            public void bind(Schema instance) throws ServiceException {
                // The Schema is cast to TwitterProviderSettings, so any other Schema type fails
                // with ClassCastException before any remote call.
                setConfig((TwitterProviderSettings) instance);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws ServiceException {
                try {
                    // A RemoteException from this forward is surfaced as ServiceException, the
                    // type that CredentialProvider declares.
                    service.authorize(clientId, clientSecret, token, tokenSecret);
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

            // Not part of the interface; bind reaches it and sends the settings wrapped in a
            // parcel.
            public void setConfig(TwitterProviderSettings settings) throws ServiceException {
                try {
                    service.setConfig(new TwitterSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The provider type this parceler serves.
        return TwitterProvider.Type.TWITTER;
    }


    /**
     * Wraps TwitterProviderSettings so that it can be written with writeTypedObject and read back
     * through CREATOR.
     */
    public static class TwitterSettingsParcel implements Parcelable {

        public final TwitterProviderSettings settings;

        public TwitterSettingsParcel(TwitterProviderSettings settings) {
            super();
            this.settings = settings;
        }

        // The settings carry no state over the wire, so a fresh instance is created.
        protected TwitterSettingsParcel(Parcel in) {
            this.settings = new TwitterProviderSettings();
        }

        /**
         * Writes nothing, matching the Parcel constructor, which reads nothing; the two must
         * change together.
         */
        @Override
        public void writeToParcel(Parcel dest) {
        }

        public static final Creator<TwitterSettingsParcel> CREATOR = new Creator<TwitterSettingsParcel>() {

            @Override
            public TwitterSettingsParcel createFromParcel(Parcel in) {
                return new TwitterSettingsParcel(in);
            }

            @Override
            public TwitterSettingsParcel[] newArray(int size) {
                return new TwitterSettingsParcel[size];
            }
        };

    }

}
