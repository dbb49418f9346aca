/*
 * Carries the Google OAuth provider across a Binder boundary in both directions. Settings travel
 * inside a GoogleSettingsParcel through ParcelHelper. Credential data is written as four strings
 * and read back, in the same order, into a fixed anonymous OAuthInfo. parcelRemote publishes a
 * local OAuthProvider as a binder stub, and unparcelRemoteProvider wraps the received binder in an
 * OAuthProvider that forwards each call. Failures are converted at each hop: the stub side turns
 * ServiceException into IllegalStateException, and the proxy side turns RemoteException or
 * IllegalStateException back into ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IGoogleProvider;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.settings.java.providers.GoogleProviderSettings;

public class GoogleProviderParceler implements ProviderParceler<GoogleProviderSettings, OAuthProviders.OAuthInfo, OAuthProviders.OAuthProvider> {

	@Override
	public void parcelSettings(Parcel parcel, GoogleProviderSettings settings) {
		// Flags 0 means no special write behaviour; the holder is the unit that unparcelSettings
		// must read back at this same parcel position.
		ParcelHelper.writeParcelable(parcel, new io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel(settings), 0);
	}

	@Override
	public GoogleProviderSettings unparcelSettings(Parcel parcel) {
		// The settings come from the holder that the CREATOR builds, so what is returned depends
		// on what GoogleSettingsParcel reads, not on the caller's parcel contents.
		io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel googleSettingsParcel = ParcelHelper.readParcelable(parcel, io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel.CREATOR);
		return googleSettingsParcel.settings;
	}

	@Override
	public void parcelData(Parcel parcel, OAuthProviders.OAuthInfo data) {
		// This write order is the wire format: unparcelProviderData reads clientId, clientSecret,
		// accessToken and refreshToken in exactly this sequence, and because all four are strings
		// a reordering on one side would swap values silently.
		parcel.writeString(data.getClientId());
		parcel.writeString(data.getClientSecret());
		parcel.writeString(data.getAccessToken());
		parcel.writeString(data.getRefreshToken());
	}

	@Override
	public OAuthProviders.OAuthInfo unparcelProviderData(Parcel parcel) {
		// Each value is captured in a final local so the returned OAuthInfo answers with fixed
		// snapshots; a null written by writeString reads back as null.
		final String clientId = parcel.readString();
		final String clientSecret = parcel.readString();
		final String accessToken = parcel.readString();
		final String refreshToken = parcel.readString();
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

	@Override
	public void parcelRemote(Parcel parcel, final OAuthProviders.OAuthProvider provider) {
		// The stub's binder is written into the parcel and reappears in the other process through
		// readStrongBinder in unparcelRemoteProvider; each stub method forwards to the captured
		// provider.
		parcel.writeStrongInterface(new IGoogleProvider.GoogleProviderStub() {
			@Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
				try {
					provider.authorize(clientId, clientSecret, accessToken, refreshToken);
				} catch (ServiceException e) {
					// Only the text of the ServiceException survives, as its toString(); the cause
					// object is not carried across.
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
					provider.unauthorize();
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setProvider(GoogleSettingsParcel abstractSettingsParcel) throws RemoteException {
				try {
					provider.bind(abstractSettingsParcel.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public OAuthProviders.OAuthProvider unparcelRemoteProvider(Parcel parcel) {
		final IGoogleProvider proxy = IGoogleProvider.GoogleProviderStub.asInterface(parcel.readStrongBinder());
		return new OAuthProviders.OAuthProvider() {
			@Override
			public void bind(Schema provider) throws ServiceException {
				// The cast means only GoogleProviderSettings can be bound; any other Schema throws
				// ClassCastException before anything is sent.
				sendSettings((GoogleProviderSettings) provider);
			}

			@Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
				try {
					proxy.authorize(clientId, clientSecret, accessToken, refreshToken);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					proxy.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void unauthorize() throws ServiceException {
				try {
					proxy.unauthorize();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			// Wraps the settings in a GoogleSettingsParcel so they can be passed as the argument
			// of the remote setProvider call.
			public void sendSettings(GoogleProviderSettings provider) throws ServiceException {
				try {
					proxy.setProvider(new io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel(provider));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return GoogleProvider.Type.GOOGLE;
	}

	/**
	 * Parcelable holder that lets GoogleProviderSettings travel through ParcelHelper and serve as
	 * the argument of setProvider.
	 */
	public static class GoogleSettingsParcel implements Parcelable {
		public static final Creator<io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel> CREATOR = new Parcelable.Creator<io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel>() {
			@Override
			public io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel createFromParcel(Parcel parcel) {
				return new io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel(parcel);
			}

			@Override
			public io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel[] newArray(int size) {
				return new io.selrera.service.aidl.java.aidl.cache.providers.GoogleProviderParceler.GoogleSettingsParcel[size];
			}
		};

		/**
		 * Either the sender's settings object or, on the receiving side, the instance that the
		 * Parcel constructor creates.
		 */
		public final GoogleProviderSettings settings;

		public GoogleSettingsParcel(GoogleProviderSettings settings) {
			this.settings = settings;
		}

		// Nothing is written to the parcel, so fresh settings are created on read.
		protected GoogleSettingsParcel(Parcel in) {
			settings = new GoogleProviderSettings();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * No bytes are written, so the Parcel constructor must read none; this keeps later reads
		 * from the same parcel aligned.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}
}
