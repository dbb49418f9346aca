/*
 * Carries Wink provider settings, credentials and an Authorizer across a binder boundary, in write
 * and read pairs that must agree on order. Credentials go out as four strings (client id, client
 * secret, access token, refresh token) followed by a typed list of named scopes.
 * unparcelProviderData reads them back in that exact order into a fixed Credentials view.
 * parcelRemote exports the authorizer as an IWinkProvider stub, and unparcelRemoteProvider wraps
 * the received binder so authorize, connect, setDisabled, unauthorize and bind forward across it,
 * with connect mapped to the remote refresh. At each hop a ServiceException leaves as
 * IllegalStateException, and a RemoteException or IllegalStateException arrives as
 * ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IWinkProvider;
import io.selrera.service.aidl.java.cache.providers.WinkProviderRefreshCallback;
import io.selrera.service.java.cache.providers.CacheProviders;
import io.selrera.settings.java.providers.WinkProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the Wink authorizer across a binder boundary. Credentials travel as data, and the
 * authorizer is exported as an IWinkProvider binder and wrapped back into CacheProviders.Authorizer
 * on the receiving side.
 */
public class WinkProviderParceler implements ProviderParceler<WinkProviderSettings, CacheProviders.Credentials, CacheProviders.Authorizer> {

	@Override
	public void parcelSettings(Parcel out, WinkProviderSettings settings) {
		// The WinkSettingsParcel CREATOR used in unparcelSettings reverses this write.
		ParcelHelper.writeParcelable(out, new WinkSettingsParcel(settings), 0);
	}

	@Override
	public WinkProviderSettings unparcelSettings(Parcel in) {
		return ParcelHelper.readParcelable(in, WinkSettingsParcel.CREATOR).settings;
	}

	@Override
	public void parcelData(Parcel out, CacheProviders.Credentials v) {
		// The order of these fields is the wire format: unparcelProviderData reads the same four
		// strings in the same order before the scope list.
		out.writeString(v.getClientId());
		out.writeString(v.getClientSecret());
		out.writeString(v.getAccessToken());
		out.writeString(v.getRefreshToken());
		List<WinkItemParcel> list = new ArrayList<>();
		// Each scope NamedItem is wrapped so writeTypedList can write its id and name.
		for (CacheProviders.NamedItem item : v.getScopes()) {
			list.add(new WinkItemParcel(item));
		}
		out.writeTypedList(list);
	}

	@Override
	public CacheProviders.Credentials unparcelProviderData(Parcel in) {
		final String clientId = in.readString();
		final String clientSecret = in.readString();
		final String accessToken = in.readString();
		final String refreshToken = in.readString();
		final List<CacheProviders.NamedItem> items = new ArrayList<>();
		// Reads the scope count, then each id and name pair through WinkItemParcel.CREATOR.
		for (WinkItemParcel item : in.createTypedArrayList(WinkItemParcel.CREATOR)) {
			items.add(item.info);
		}
		// The values are captured once: every getter returns what was read, and getScopes returns
		// the same list each time.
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
				return items;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel out, final CacheProviders.Authorizer authorizer) {
		// Each stub method forwards to the local authorizer; refresh is served by
		// authorizer.connect, whose callback relays success or error to the remote
		// WinkProviderRefreshCallback.
		out.writeStrongInterface(new IWinkProvider.Stub() {

			@Override
			public void authorize(String key, String secret, String accessToken, String refreshToken) throws RemoteException {
				try {
					authorizer.authorize(key, secret, accessToken, refreshToken);
				} catch (ServiceException e) {
					// A checked ServiceException cannot pass through an AIDL method that declares
					// only RemoteException, so it is rethrown unchecked with its toString text.
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void refresh(final WinkProviderRefreshCallback callback) throws RemoteException {
				try {
					authorizer.connect(new CacheProviders.Authorizer.AuthCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException | IllegalStateException e) {
								// Covers a callback process that cannot be reached and a failure
								// in the caller's own AuthCallback, which the other side's stub
								// reports as IllegalStateException.
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								callback.onError();
							} catch (RemoteException | IllegalStateException e) {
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
					authorizer.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void unauthorize() throws RemoteException {
				try {
					authorizer.unauthorize();
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setData(WinkSettingsParcel settingsParcel) throws RemoteException {
				try {
					// Binds the authorizer to the settings object held by the received parcel.
					authorizer.bind(settingsParcel.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});

	}

	@Override
	public CacheProviders.Authorizer unparcelRemoteProvider(Parcel in) {
		// asInterface gives back the local stub when the binder is in this process; otherwise it
		// gives a proxy.
		final IWinkProvider authorizer = IWinkProvider.Stub.asInterface(in.readStrongBinder());
		return new CacheProviders.Authorizer() {
			@Override
			public void bind(Schema settings) throws ServiceException {
				// Only WinkProviderSettings is accepted; another Schema fails the cast with
				// ClassCastException.
				setData((WinkProviderSettings) settings);
			}

			@Override
			public void authorize(String key, String secret, String accessToken, String refreshToken) throws ServiceException {
				try {
					authorizer.authorize(key, secret, accessToken, refreshToken);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void connect(final AuthCallback callback) throws ServiceException {
				try {
					// The callback is exported as a WinkProviderRefreshCallback stub so the other
					// side can report the refresh outcome back.
					authorizer.refresh(new WinkProviderRefreshCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								callback.onSuccess();
							} catch (ServiceException e) {
								// Callback failures go back through binder as
								// IllegalStateException and reappear on the refreshing side as
								// ServiceException.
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

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					authorizer.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void unauthorize() throws ServiceException {
				try {
					authorizer.unauthorize();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			// This method has no @Override and is reached through bind, which casts first; the
			// settings are wrapped in WinkSettingsParcel for the remote setData.
			public void setData(WinkProviderSettings settings) throws ServiceException {
				try {
					authorizer.setData(new WinkSettingsParcel(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Identifies the provider kind this parceler handles.
		return WinkProvider.Type.WINK;
	}

	/**
	 * Holder that lets WinkProviderSettings pass through ParcelHelper and IWinkProvider.setData.
	 */
	public static class WinkSettingsParcel implements Parcelable {
		public final WinkProviderSettings settings;

		public WinkSettingsParcel(WinkProviderSettings settings) {
			this.settings = settings;
		}

		public static final Creator<WinkSettingsParcel> CREATOR =
				new Creator<WinkSettingsParcel>() {
					@Override
					public WinkSettingsParcel createFromParcel(Parcel in) {
						return new WinkSettingsParcel(in);
					}

					@Override
					public WinkSettingsParcel[] newArray(int size) {
						return new WinkSettingsParcel[size];
					}
				};

		/**
		 * Reads nothing from the parcel and starts from a new WinkProviderSettings; writeToParcel
		 * correspondingly writes no bytes.
		 */
		protected WinkSettingsParcel(Parcel in) {
			WinkProviderSettings a = new WinkProviderSettings();
			this.settings = a;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/**
	 * One scope entry, written as id then name; the parcel constructor reads them in that order
	 * into a fixed NamedItem view.
	 */
	public static class WinkItemParcel implements Parcelable {
		public final CacheProviders.NamedItem info;

		public WinkItemParcel(CacheProviders.NamedItem info) {
			this.info = info;
		}

		public static final Creator<WinkItemParcel> CREATOR =
				new Creator<WinkItemParcel>() {
					@Override
					public WinkItemParcel createFromParcel(Parcel in) {
						return new WinkItemParcel(in);
					}

					@Override
					public WinkItemParcel[] newArray(int size) {
						return new WinkItemParcel[size];
					}
				};

		protected WinkItemParcel(Parcel in) {
			final String id = in.readString();
			final String name = in.readString();
			info = new CacheProviders.NamedItem() {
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
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(info.getId());
			dest.writeString(info.getName());
		}
	}
}
