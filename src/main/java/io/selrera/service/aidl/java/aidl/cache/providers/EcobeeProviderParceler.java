/*
 * Moves Ecobee provider state across an Android binder boundary in both directions. Settings and
 * credential data are written into a Parcel field by field and rebuilt as anonymous read-only
 * implementations. A live AuthProvider is exported as an IEcobeeProvider binder stub on one side
 * and wrapped back into a forwarding AuthProvider proxy on the other. Each parcel method has an
 * unparcel counterpart that must read the same values in the same order. Errors are translated at
 * every hop: a stub rethrows ServiceException as IllegalStateException, which binder carries back,
 * and the proxy turns it and RemoteException back into ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.EcobeeProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.IEcobeeProvider;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.settings.java.providers.EcobeeSettings;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can serve every call; all state lives in the Parcel or in the
 * provider captured by the stub.
 */
public class EcobeeProviderParceler implements ProviderParceler<EcobeeSettings, AuthProviders.AuthInfo, AuthProviders.AuthProvider> {
	@Override
	public void parcelSettings(Parcel out, final EcobeeSettings settings) {
		// Settings go through EcobeeSettingsParcel so that unparcelSettings can rebuild them with
		// that class's CREATOR; both sides must use the matching ParcelHelper write and read
		// calls.
		ParcelHelper.writeParcelable(out, new EcobeeSettingsParcel(settings), 0);
	}

	@Override
	public EcobeeSettings unparcelSettings(Parcel in) {
		return ParcelHelper.readParcelable(in, EcobeeSettingsParcel.CREATOR).settings;
	}

	@Override
	public void parcelData(Parcel out, AuthProviders.AuthInfo authInfo) {
		// The write order is clientId, clientSecret, accessToken, refreshToken, then the account
		// list; unparcelProviderData reads in exactly this order, so adding a field means changing
		// both methods together.
		out.writeString(authInfo.getClientId());
		out.writeString(authInfo.getClientSecret());
		out.writeString(authInfo.getAccessToken());
		out.writeString(authInfo.getRefreshToken());
		List<EcobeeDeviceParcel> deviceParcels = new ArrayList<>();
		for (AuthProviders.AuthAccount device : authInfo.getAccounts()) {
			deviceParcels.add(new EcobeeDeviceParcel(device));
		}
		// writeTypedList writes the element count and then each account; for example, two accounts
		// give the count 2 followed by two id/name/model triples, and createTypedArrayList reads
		// that count back.
		out.writeTypedList(deviceParcels);
	}

	@Override
	public AuthProviders.AuthInfo unparcelProviderData(Parcel in) {
		final String clientId = in.readString();
		final String clientSecret = in.readString();
		final String accessToken = in.readString();
		final String refreshToken = in.readString();
		final List<AuthProviders.AuthAccount> devices = new ArrayList<>();
		List<EcobeeDeviceParcel> deviceParcels = in.createTypedArrayList(EcobeeDeviceParcel.CREATOR);
		for (EcobeeDeviceParcel deviceParcel : deviceParcels) {
			devices.add(deviceParcel.device);
		}
		// The result is a snapshot: the anonymous AuthInfo captures the final locals and returns
		// the same values and the same list instance on every call, with no link to the sender's
		// objects.
		return new AuthProviders.AuthInfo() {
			@Override
			public List<? extends AuthProviders.AuthAccount> getAccounts() {
				return devices;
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

	@Override
	public void parcelRemote(Parcel out, final AuthProviders.AuthProvider provider) {
		// The stub runs in the process that owns the real provider and forwards each incoming call
		// to it. A ServiceException is rethrown as IllegalStateException carrying only
		// e.toString(), because AIDL methods can only declare RemoteException.
		out.writeStrongInterface(new IEcobeeProvider.Stub() {
			@Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expires) throws RemoteException {
				try {
					provider.authorize(clientId, clientSecret, accessToken, refreshToken, expires);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void refresh(final EcobeeProviderRefreshCallback callback) throws RemoteException {
				try {
                    // The caller's binder callback is wrapped as an AuthCallback and registered
                    // with the local provider. A RemoteException raised while calling back, for
                    // example when the caller's process has died, reaches the provider as a
                    // ServiceException.
                    provider.setCallback(new AuthProviders.AuthProvider.AuthCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch(RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
                            } catch(RemoteException e) {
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
			public void saveConfig(EcobeeSettingsParcel settings) throws RemoteException {
				try {
					// Binds the provider to the settings taken from the incoming parcel, which
					// EcobeeSettingsParcel recreates as a new EcobeeSettings on this side.
					provider.bind(settings.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public AuthProviders.AuthProvider unparcelRemoteProvider(Parcel in) {
		// asInterface returns the stub object itself when the binder lives in the same process;
		// otherwise it returns a proxy that marshals each call.
		final IEcobeeProvider stub = IEcobeeProvider.Stub.asInterface(in.readStrongBinder());
		return new AuthProviders.AuthProvider() {
			@Override
			public void bind(Schema schema) throws ServiceException {
				// Precondition: schema must be an EcobeeSettings, or the cast throws
				// ClassCastException before any binder call is made.
				saveConfig((EcobeeSettings) schema);
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					stub.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void unauthorize() throws ServiceException {
				try {
					stub.unauthorize();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

            public void saveConfig(EcobeeSettings settings) throws ServiceException {
                try {
                    stub.saveConfig(new EcobeeSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expires) throws ServiceException {
				try {
					stub.authorize(clientId, clientSecret, accessToken, refreshToken, expires);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setCallback(final AuthCallback callback) throws ServiceException {
				try {
					// Each call creates a new callback stub and passes it by reference. The remote
					// side calls back into this process, and a ServiceException from the local
					// callback becomes IllegalStateException so that it can travel back over
					// binder.
					stub.refresh(new EcobeeProviderRefreshCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								callback.onSuccess();
							} catch (ServiceException e) {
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
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return EcobeeProvider.Type.ECOBEE;
	}

	/**
	 * Lets EcobeeSettings travel as a Parcelable, both inside parcelSettings and as the argument
	 * of the saveConfig binder call.
	 */
	public static class EcobeeSettingsParcel implements Parcelable {
		public final EcobeeSettings settings;

		public EcobeeSettingsParcel(EcobeeSettings settings) {
			this.settings = settings;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		// The settings carry no state, so nothing is written; reading creates a fresh instance.
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		protected EcobeeSettingsParcel(Parcel in) {
			settings = new EcobeeSettings();
		}

		public static final Creator<EcobeeSettingsParcel> CREATOR = new Creator<EcobeeSettingsParcel>() {
			@Override
			public EcobeeSettingsParcel createFromParcel(Parcel source) {
				return new EcobeeSettingsParcel(source);
			}

			@Override
			public EcobeeSettingsParcel[] newArray(int size) {
				return new EcobeeSettingsParcel[size];
			}
		};
	}

	/**
	 * Carries one account as three strings; the reading constructor must take id, name and model
	 * in the same order that writeToParcel writes them.
	 */
	public static class EcobeeDeviceParcel implements Parcelable {
		public final AuthProviders.AuthAccount device;

		public EcobeeDeviceParcel(AuthProviders.AuthAccount device) {
			this.device = device;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(device.getId());
			dest.writeString(device.getName());
			dest.writeString(device.getModel());
		}

		protected EcobeeDeviceParcel(Parcel in) {
			final String id = in.readString();
			final String name = in.readString();
			final String model = in.readString();
			// The rebuilt account is a plain holder of the three strings that were read.
			device = new AuthProviders.AuthAccount() {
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
			};
		}

		/**
		 * Used by createTypedArrayList in unparcelProviderData to rebuild each account in list
		 * order.
		 */
		public static final Creator<EcobeeDeviceParcel> CREATOR = new Creator<EcobeeDeviceParcel>() {
			@Override
			public EcobeeDeviceParcel createFromParcel(Parcel source) {
				return new EcobeeDeviceParcel(source);
			}

			@Override
			public EcobeeDeviceParcel[] newArray(int size) {
				return new EcobeeDeviceParcel[size];
			}
		};
	}
}
