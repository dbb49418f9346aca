/*
 * Twitter credentials travel as four strings in a fixed order, while the provider travels as a
 * binder. Every binder-side method turns a ServiceException from the provider into an
 * IllegalStateException carrying only its toString message. Every proxy method turns that
 * exception, or a RemoteException, back into a ServiceException. Settings travel in
 * TwitterSettingsParcel, which writes no fields, so across processes the receiver gets default
 * settings.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ITwitterProvider;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.settings.java.providers.TwitterProviderSettings;

/**
 * Bridges a Twitter credential provider across a Parcel. parcelRemote exposes a local provider as
 * a binder stub, and unparcelRemoteProvider wraps the binder back. authorize,
 * setSettings/setCredentials, setDisabled and unauthorize each map one-to-one.
 */
public class TwitterProviderParceler implements ProviderParceler<TwitterProviderSettings, CredentialProviders.Credentials, CredentialProviders.CredentialProvider> {
    @Override
    public void parcelSettings(Parcel dest, TwitterProviderSettings settings) {
        // Wraps the settings in TwitterSettingsParcel, and unparcelSettings reads with the same
        // CREATOR, so both sides agree on the layout.
        ParcelHelper.write(dest, new TwitterSettingsParcel(settings), 0);
    }

    @Override
    public TwitterProviderSettings unparcelSettings(Parcel parcel) {
        TwitterSettingsParcel settings = ParcelHelper.read(parcel,
                TwitterSettingsParcel.CREATOR);
        // The wrapper rebuilt from the parcel holds a new TwitterProviderSettings made by its
        // Parcel constructor.
        return settings.settings;
    }

    @Override
    public void parcelData(Parcel dest, final CredentialProviders.Credentials credentials) {
        // Writes clientId, clientSecret, token and tokenSecret in that order. unparcelProviderData
        // must read them in the same order, or values land in the wrong getters. A null string is
        // allowed, since writeString records it and readString returns null.
        dest.writeString(credentials.getClientId());
        dest.writeString(credentials.getClientSecret());
        dest.writeString(credentials.getToken());
        dest.writeString(credentials.getTokenSecret());
    }

    @Override
    public CredentialProviders.Credentials unparcelProviderData(Parcel parcel) {
        // Reads into final locals first so the anonymous Credentials can capture them; the
        // returned object's values then stay fixed.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String token = parcel.readString();
        final String tokenSecret = parcel.readString();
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
    public void parcelRemote(Parcel out, final CredentialProviders.CredentialProvider provider) {
        // The stub runs in the process that owns provider, and its binder is what
        // unparcelRemoteProvider later reads.
        out.writeStrongInterface(new ITwitterProvider.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String oauthToken, String oauthTokenSecret) throws RemoteException {
                try {
                    // Arguments pass through unchanged. A provider failure returns to the binder
                    // caller as an IllegalStateException, a type the binder carries back along
                    // with its message.
                    provider.authorize(clientId, clientSecret, oauthToken, oauthTokenSecret);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setCredentials(TwitterSettingsParcel settings) throws RemoteException {
                try {
                    // Across processes this is a default TwitterProviderSettings, because the
                    // wrapper writes nothing. When both ends share a process, asInterface hands
                    // back the stub itself, so the caller's own instance arrives.
                    provider.bind(settings.settings);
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
            public void unauthorize() throws RemoteException {
                try {
                    // Takes no arguments; only the provider's failure is translated.
                    provider.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return TwitterProvider.Type.TWITTER;
    }

    @Override
    public CredentialProviders.CredentialProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface returns the stub itself for a binder in this process, and otherwise a proxy
        // that marshals each call.
        final ITwitterProvider service = ITwitterProvider.Stub.asInterface(parcel.readStrongBinder());
        return new CredentialProviders.CredentialProvider() {
            @Override
            public void authorize(String clientId, String clientSecret, String oauthToken, String oauthTokenSecret) throws ServiceException {
                try {
                    // RemoteException means the binder call failed; IllegalStateException is the
                    // provider failure the stub rethrew. Both surface here as ServiceException.
                    service.authorize(clientId, clientSecret, oauthToken, oauthTokenSecret);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any other Schema subtype fails with a ClassCastException before the binder is
                // touched.
                applySettings((TwitterProviderSettings) settings);
            }

            public void applySettings(TwitterProviderSettings settings) throws ServiceException {
                try {
                    // The stub's setCredentials receives these settings and calls provider.bind
                    // with them.
                    service.setCredentials(new TwitterSettingsParcel(settings));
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
            public void unauthorize() throws ServiceException {
                try {
                    service.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Wraps settings for parcelSettings and the setCredentials binder call; Android finds CREATOR
     * by name when reading.
     */
    public static class TwitterSettingsParcel implements Parcelable {
        public static final Creator<TwitterSettingsParcel> CREATOR =
                new Creator<TwitterSettingsParcel>() {
                    public TwitterSettingsParcel[] newSettingsArray(int size) {
                        return new TwitterSettingsParcel[size];
                    }

                    public TwitterSettingsParcel fromParcelSettings(Parcel in) {
                        return new TwitterSettingsParcel(in);
                    }

                    @Override
                    public TwitterSettingsParcel createFromParcel(Parcel parcel) {
                        return fromParcelSettings(parcel);
                    }

                    @Override
                    public TwitterSettingsParcel[] newArray(int size) {
                        return newSettingsArray(size);
                    }
                };
        public final TwitterProviderSettings settings;

        public TwitterSettingsParcel(TwitterProviderSettings settings) {
            this.settings = settings;
        }

        // Nothing is written for the settings; reading yields a fresh instance.
        protected TwitterSettingsParcel(Parcel in) {
            settings = new TwitterProviderSettings();
        }

        /**
         * Writes no bytes, matching the Parcel constructor, which reads none. Any field added here
         * needs matching reads there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, so no content flags are set.
            return 0;
        }
    }
}
