/*
 * Carries Eon provider state across an Android binder boundary. Settings go through
 * EonSettingsParcel, and credentials are written as four strings plus a list of accessories. A
 * live AuthProvider is exported as an IEonProvider stub and rebuilt on the other side as a
 * forwarding proxy. Each accessory is written as a nested tree: its id, its feature list, then its
 * hub, whose record ends with its link. Every nested Parcelable's reading constructor must consume
 * fields in exactly the order its writeToParcel produced them. Failures cross the boundary as
 * IllegalStateException thrown inside a stub, and the proxy turns them, along with
 * RemoteException, back into ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IEonProvider;
import io.selrera.service.aidl.java.cache.providers.IEonRefreshCallback;
import io.selrera.service.java.cache.providers.EonProvider;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; all state passes through the Parcel or is captured by the stub and proxy objects
 * it creates.
 */
public class EonProviderParceler implements ProviderParceler<EonProviderSettings, EonProvider.Credentials, EonProvider.AuthProvider> {
	@Override
	public void parcelSettings(Parcel out, final EonProviderSettings settings) {
		// Must stay paired with unparcelSettings, which reads the same wrapper back through
		// ParcelHelper using EonSettingsParcel.CREATOR.
		ParcelHelper.writeParcelable(out, new EonSettingsParcel(settings), 0);
	}

	@Override
	public EonProviderSettings unparcelSettings(Parcel in) {
		return ParcelHelper.readParcelable(in, EonSettingsParcel.CREATOR).settings;
	}

	@Override
	public void parcelData(Parcel out, EonProvider.Credentials credentials) {
		// The four credential strings precede the accessory list, and unparcelProviderData reads
		// them back in this same order; reordering either side shifts every later field.
		out.writeString(credentials.getClientId());
		out.writeString(credentials.getClientSecret());
		out.writeString(credentials.getAccessToken());
		out.writeString(credentials.getRefreshToken());
		List<EonDeviceParcel> deviceParcels = new ArrayList<>();
		for (EonProvider.Accessory device : credentials.getAccounts()) {
			deviceParcels.add(new EonDeviceParcel(device));
		}
		// Writes the accessory count and then each accessory's full subtree, so the parcel size
		// grows with the number of accessories and features.
		out.writeTypedList(deviceParcels);
	}

	@Override
	public EonProvider.Credentials unparcelProviderData(Parcel in) {
		final String clientId = in.readString();
		final String clientSecret = in.readString();
		final String accessToken = in.readString();
		final String refreshToken = in.readString();
		final List<EonProvider.Accessory> devices = new ArrayList<>();
		// Each element is rebuilt by the EonDeviceParcel constructor, which reads the accessory's
		// id, features and hub in turn.
		List<EonDeviceParcel> deviceParcels = in.createTypedArrayList(EonDeviceParcel.CREATOR);
		for (EonDeviceParcel deviceParcel : deviceParcels) {
			devices.add(deviceParcel.device);
		}
		// The returned Credentials is a read-only snapshot that returns the captured strings and
		// the same accessory list on every call.
		return new EonProvider.Credentials() {
			@Override
			public List<? extends EonProvider.Accessory> getAccounts() {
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
	public void parcelRemote(Parcel out, final EonProvider.AuthProvider provider) {
		// Runs in the process that owns the real provider and forwards each binder call to it.
		// ServiceException is turned into IllegalStateException carrying only e.toString(),
		// because the AIDL methods can only declare RemoteException and binder carries
		// IllegalStateException back to the caller.
		out.writeStrongInterface(new IEonProvider.EonProviderStub() {
			@Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expires) throws RemoteException {
				try {
					provider.authorize(clientId, clientSecret, accessToken, refreshToken, expires);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setRefreshCallback(final IEonRefreshCallback callback) throws RemoteException {
				try {
					// Wraps the remote IEonRefreshCallback as a local AuthorizeCallback. When the
					// provider later reports success or error, the call goes back over binder, and
					// a RemoteException from that call reaches the provider as ServiceException.
					provider.setCallback(new EonProvider.AuthProvider.AuthorizeCallback() {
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

			// EonSettingsParcel writes nothing, so the provider is bound to a new EonProviderSettings
			// rather than the instance the caller passed in.
			@Override
			public void setProvider(EonSettingsParcel parcel) throws RemoteException {
				try {
					provider.bind(parcel.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public EonProvider.AuthProvider unparcelRemoteProvider(Parcel in) {
		// asInterface gives the stub itself when caller and stub share a process; otherwise it
		// gives a proxy, so each method below may be a cross-process call.
		final IEonProvider stub = IEonProvider.EonProviderStub.asInterface(in.readStrongBinder());
		return new EonProvider.AuthProvider() {
			// Precondition: settings must be an EonProviderSettings, otherwise the cast fails with
			// ClassCastException.
			@Override
			public void bind(final Schema settings) throws ServiceException {
				setProvider((EonProviderSettings) settings);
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
			public void setCallback(final AuthorizeCallback callback) throws ServiceException {
				try {
					// A new callback stub is created for each registration and lives in this
					// process. A ServiceException thrown by the local callback is turned into
					// IllegalStateException, which binder can return to the provider's process.
					stub.setRefreshCallback(new IEonRefreshCallback.EonRefreshCallbackStub() {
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

			// Reached through bind; wraps the settings so they can be sent as the argument of the
			// remote setProvider call.
			public void setProvider(EonProviderSettings settings) throws ServiceException {
				try {
					stub.setProvider(new EonSettingsParcel(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// The fully qualified name is needed because the simple name EonProvider refers to the
		// imported io.selrera.service.java.cache.providers.EonProvider.
		return io.selrera.actions.java.providers.EonProvider.Type.EON;
	}

	/**
	 * Lets EonProviderSettings travel as a Parcelable, both in parcelSettings and as the argument
	 * of the setProvider binder call.
	 */
	public static class EonSettingsParcel implements Parcelable {
		public final EonProviderSettings settings;

		public EonSettingsParcel(EonProviderSettings settings) {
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

		protected EonSettingsParcel(Parcel in) {
			settings = new EonProviderSettings();
		}

		public static final Creator<EonSettingsParcel> CREATOR = new Creator<EonSettingsParcel>() {
			@Override
			public EonSettingsParcel createFromParcel(Parcel source) {
				return new EonSettingsParcel(source);
			}

			@Override
			public EonSettingsParcel[] newArray(int size) {
				return new EonSettingsParcel[size];
			}
		};
	}

	/**
	 * Writes one accessory as its id, a typed list of features, then its hub; the reading
	 * constructor follows the same three steps in the same order.
	 */
	public static class EonDeviceParcel implements Parcelable {
		public final EonProvider.Accessory device;

		public EonDeviceParcel(EonProvider.Accessory device) {
			this.device = device;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(device.getId());
			List<EonFeatureParcel> featureParcels = new ArrayList<>();
			for (EonProvider.FeatureParcel feature : device.getFeatures()) {
				featureParcels.add(new EonFeatureParcel(feature));
			}
			dest.writeTypedList(featureParcels);
			// The hub is nested after the feature list, so the reader can reach it only after
			// consuming every feature entry.
			ParcelHelper.writeParcelable(dest, new EonHubParcel(device.getDevice()), flags);
		}

		protected EonDeviceParcel(Parcel in) {
			final String id = in.readString();
			final List<EonProvider.FeatureParcel> features = new ArrayList<>();
			// Reads the feature count written by writeTypedList and rebuilds each entry through
			// EonFeatureParcel.CREATOR.
			List<EonFeatureParcel> featureParcels = in.createTypedArrayList(EonFeatureParcel.CREATOR);
			for (EonFeatureParcel featureParcel : featureParcels) {
				features.add(featureParcel.feature);
			}
			// The hub's own fields, including its link, are read inside EonHubParcel, so this
			// single call consumes the whole hub subtree.
			final EonProvider.Device hub = ParcelHelper.readParcelable(in, EonHubParcel.CREATOR).hub;
			// The rebuilt accessory returns the captured id, the same features list instance and
			// the same hub object on every call.
			device = new EonProvider.Accessory() {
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
					return hub;
				}
			};
		}

		public static final Creator<EonDeviceParcel> CREATOR = new Creator<EonDeviceParcel>() {
			@Override
			public EonDeviceParcel createFromParcel(Parcel source) {
				return new EonDeviceParcel(source);
			}

			@Override
			public EonDeviceParcel[] newArray(int size) {
				return new EonDeviceParcel[size];
			}
		};
	}

	/**
	 * Carries one hub as three strings followed by its nested link record.
	 */
	public static class EonHubParcel implements Parcelable {
		public final EonProvider.Device hub;

		public EonHubParcel(EonProvider.Device hub) {
			this.hub = hub;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(hub.getId());
			dest.writeString(hub.getName());
			dest.writeString(hub.getModel());
			// The link comes last; EonHubParcel's reading constructor reads it only after id, name
			// and model.
			ParcelHelper.writeParcelable(dest, new EonRootParcel(hub.getLink()), flags);
		}

		protected EonHubParcel(Parcel in) {
			final String id = in.readString();
			final String name = in.readString();
			final String model = in.readString();
			final EonProvider.Link link = ParcelHelper.readParcelable(in, EonRootParcel.CREATOR).root;
			// The rebuilt hub is a plain holder of the three strings and the link object that were
			// read.
			hub = new EonProvider.Device() {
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

		public static final Creator<EonHubParcel> CREATOR = new Creator<EonHubParcel>() {
			@Override
			public EonHubParcel createFromParcel(Parcel source) {
				return new EonHubParcel(source);
			}

			@Override
			public EonHubParcel[] newArray(int size) {
				return new EonHubParcel[size];
			}
		};
	}

	/**
	 * Writes the feature's type as its enum ordinal, not its name.
	 */
	public static class EonFeatureParcel implements Parcelable {
		public final EonProvider.FeatureParcel feature;

		public EonFeatureParcel(EonProvider.FeatureParcel feature) {
			this.feature = feature;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(feature.getId());
			// For example, a type with ordinal 1 is written as the int 1 and read back as
			// Type.values()[1]. Both processes therefore need the same constant order, and an int
			// outside the range throws ArrayIndexOutOfBoundsException.
			dest.writeInt(feature.getType().ordinal());
		}

		protected EonFeatureParcel(Parcel in) {
			final String id = in.readString();
			// values() returns a new array on each call, so reading a long feature list allocates
			// one array per feature.
			final EonProvider.FeatureParcel.Type type = EonProvider.FeatureParcel.Type.values()[in.readInt()];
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

		public static final Creator<EonFeatureParcel> CREATOR = new Creator<EonFeatureParcel>() {
			@Override
			public EonFeatureParcel createFromParcel(Parcel source) {
				return new EonFeatureParcel(source);
			}

			@Override
			public EonFeatureParcel[] newArray(int size) {
				return new EonFeatureParcel[size];
			}
		};
	}

	/**
	 * Carries a link as two strings, id then url, and is always read last within its hub's record.
	 */
	public static class EonRootParcel implements Parcelable {
		public final EonProvider.Link root;

		public EonRootParcel(EonProvider.Link root) {
			this.root = root;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(root.getId());
			dest.writeString(root.getUrl());
		}

		protected EonRootParcel(Parcel in) {
			final String id = in.readString();
			final String url = in.readString();
			// The rebuilt link is a plain holder of the two strings that were read.
			root = new EonProvider.Link() {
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

		/**
		 * Used through ParcelHelper.readParcelable inside EonHubParcel's reading constructor.
		 */
		public static final Creator<EonRootParcel> CREATOR = new Creator<EonRootParcel>() {
			@Override
			public EonRootParcel createFromParcel(Parcel source) {
				return new EonRootParcel(source);
			}

			@Override
			public EonRootParcel[] newArray(int size) {
				return new EonRootParcel[size];
			}
		};
	}
}
