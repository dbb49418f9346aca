/*
 * Carries the Harmony hub provider across a Binder boundary, in the same shape as the other
 * provider parcelers. Account data is written as three strings followed by a typed list of hubs.
 * Each hub is flattened by HubParcelHolder, and each hub's activities are flattened by
 * ActivityParcelHolder, nested inside it. parcelRemote and unparcelRemoteProvider pair a local
 * HubAuthProvider with a binder stub and a forwarding proxy. A refresh callback travels the
 * opposite way, from proxy to stub, so errors are converted at each hop. Across Binder,
 * ServiceException becomes IllegalStateException on the stub side and turns back into
 * ServiceException on the proxy side.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IHarmonyProvider;
import io.selrera.service.aidl.java.cache.providers.IHarmonyRefreshCallback;
import io.selrera.service.java.cache.providers.HarmonyProvider;
import io.selrera.settings.java.providers.HarmonySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Parceler for the Harmony provider type: settings, account data with hubs, and the hub
 * authorization interface.
 */
public class HarmonyProviderParceler implements ProviderParceler<HarmonySettings, HarmonyProvider.Account, HarmonyProvider.HubAuthProvider> {

	@Override
	public void parcelSettings(Parcel parcel, HarmonySettings settings) {
		// Flags 0 means no special write behaviour; unparcelSettings must read this holder back at
		// the same position.
		ParcelHelper.writeParcelable(parcel, new io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel(settings), 0);
	}

	@Override
	public HarmonySettings unparcelSettings(Parcel parcel) {
		io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel googleSettingsParcel = ParcelHelper.readParcelable(parcel, io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel.CREATOR);
		return googleSettingsParcel.settings;
	}

	@Override
	public void parcelData(Parcel parcel, HarmonyProvider.Account data) {
		// The wire order is clientId, clientSecret, accessToken, then the hub list, and
		// unparcelProviderData reads fields in that exact sequence; unlike the Google account, no
		// refresh token is sent.
		parcel.writeString(data.getClientId());
		parcel.writeString(data.getClientSecret());
		parcel.writeString(data.getAccessToken());

		// Each HubParcel is wrapped so that writeTypedList can write it; that call writes the
		// element count first, so two hubs become a count of 2 followed by two holders.
		List<io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HubParcelHolder> holders = new ArrayList<>();
		for (HarmonyProvider.HubParcel hubParcel : data.getHubs()) {
			holders.add(new io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HubParcelHolder(hubParcel));
		}
		parcel.writeTypedList(holders);
	}

	@Override
	public HarmonyProvider.Account unparcelProviderData(Parcel parcel) {
		final String clientId = parcel.readString();
		final String clientSecret = parcel.readString();
		final String accessToken = parcel.readString();

		List<HarmonyProvider.HubParcel> list = new ArrayList<>();
		// createTypedArrayList reads the count, then builds each holder through
		// HubParcelHolder.CREATOR; the loop unwraps holders back into plain HubParcel values.
		for (io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HubParcelHolder holder : parcel.createTypedArrayList(io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HubParcelHolder.CREATOR)) {
			list.add(holder.hubParcel);
		}

		// A final reference is needed so the anonymous Account can return the list.
		final List<HarmonyProvider.HubParcel> hubParcels = list;

		return new HarmonyProvider.Account() {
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
			public List<? extends HarmonyProvider.HubParcel> getHubs() {
				return hubParcels;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel parcel, final HarmonyProvider.HubAuthProvider provider) {
		parcel.writeStrongInterface(new IHarmonyProvider.HarmonyProviderStub() {
			@Override
			public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
				try {
					provider.authorize(clientId, clientSecret, accessToken);
				} catch (ServiceException e) {
					// Only the text of the ServiceException crosses over, as its toString().
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setRefreshCallback(final IHarmonyRefreshCallback callback) throws RemoteException {
				try {
					// The remote IHarmonyRefreshCallback is adapted into a local
					// AuthorizeCallback; when the provider later reports a result, the call goes
					// back across Binder, so a RemoteException or IllegalStateException there is
					// surfaced to the provider as ServiceException.
					provider.setCallback(new HarmonyProvider.HubAuthProvider.AuthorizeCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException | IllegalStateException e) {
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
			public void setProvider(HarmonySettingsParcel abstractSettingsParcel) throws RemoteException {
				try {
					provider.bind(abstractSettingsParcel.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public HarmonyProvider.HubAuthProvider unparcelRemoteProvider(Parcel parcel) {
		// The binder read here is the one that parcelRemote wrote, so this must consume the same
		// parcel position.
		final IHarmonyProvider proxy = IHarmonyProvider.HarmonyProviderStub.asInterface(parcel.readStrongBinder());
		return new HarmonyProvider.HubAuthProvider() {
			@Override
			public void bind(Schema provider) throws ServiceException {
				// Only HarmonySettings are accepted here; other Schema types throw
				// ClassCastException.
				sendSettings((HarmonySettings) provider);
			}

			@Override
			public void authorize(String clientId, String clientSecret, String accessToken) throws ServiceException {
				try {
					proxy.authorize(clientId, clientSecret, accessToken);
				} catch (RemoteException | IllegalStateException e) {
					// IllegalStateException is caught because the remote stub rethrows
					// ServiceException as that type.
					throw new ServiceException(e);
				}
			}

			@Override
			public void setCallback(final AuthorizeCallback callback) throws ServiceException {
				try {
					// A new callback stub is created in this process and handed to the remote
					// side, which calls back into it; a ServiceException from the local callback
					// is turned into IllegalStateException so it can cross Binder.
					proxy.setRefreshCallback(new IHarmonyRefreshCallback.HarmonyRefreshCallbackStub() {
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

			public void sendSettings(HarmonySettings provider) throws ServiceException {
				try {
					// Wraps the settings so they can be the argument of the remote setProvider
					// call.
					proxy.setProvider(new io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel(provider));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported HarmonyProvider is the one in
		// io.selrera.service.java.cache.providers.
		return io.selrera.actions.java.providers.HarmonyProvider.Type.HARMONY;
	}

	/**
	 * Parcelable holder that lets HarmonySettings travel through ParcelHelper and serve as the
	 * argument of setProvider.
	 */
	public static class HarmonySettingsParcel implements Parcelable {
		public static final Parcelable.Creator<HarmonySettingsParcel> CREATOR = new Parcelable.Creator<HarmonySettingsParcel>() {
			@Override
			public HarmonySettingsParcel createFromParcel(Parcel parcel) {
				return new HarmonySettingsParcel(parcel);
			}

			@Override
			public HarmonySettingsParcel[] newArray(int size) {
				return new HarmonySettingsParcel[size];
			}
		};

		public final HarmonySettings settings;

		public HarmonySettingsParcel(HarmonySettings settings) {
			this.settings = settings;
		}

		// Nothing is written to the parcel, so fresh settings are created on read.
		protected HarmonySettingsParcel(Parcel in) {
			settings = new HarmonySettings();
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
	 * Flattens one hub as id, status ordinal, message and name, then a nested typed list of
	 * ActivityParcelHolder; the Parcel constructor reads back in the same order and rebuilds a
	 * fixed anonymous HubParcel.
	 */
	public static class HubParcelHolder implements Parcelable {
		public static final Creator<HubParcelHolder> CREATOR = new Parcelable.Creator<HubParcelHolder>() {
			@Override
			public HubParcelHolder createFromParcel(Parcel parcel) {
				return new HubParcelHolder(parcel);
			}

			@Override
			public HubParcelHolder[] newArray(int size) {
				return new HubParcelHolder[size];
			}
		};

		public final HarmonyProvider.HubParcel hubParcel;

		public HubParcelHolder(HarmonyProvider.HubParcel hubParcel) {
			this.hubParcel = hubParcel;
		}

		protected HubParcelHolder(Parcel in) {
			final String id = in.readString();
			// Status travels as its enum ordinal. For example, an int of 1 maps back to the second
			// Status constant, so both processes need the same constant order. An int outside the
			// range throws ArrayIndexOutOfBoundsException.
			final HarmonyProvider.HubParcel.Status status = HarmonyProvider.HubParcel.Status.values()[in.readInt()];
			final String message = in.readString();
			final String name = in.readString();

			List<HarmonyProvider.ActivityParcel> list = new ArrayList<>();
			// The activities were written by writeToParcel with writeTypedList and are unwrapped
			// here from their holders.
			for (io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.ActivityParcelHolder holder : in.createTypedArrayList(io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.ActivityParcelHolder.CREATOR)) {
				list.add(holder.activity);
			}

			final List<HarmonyProvider.ActivityParcel> activities = list;

			hubParcel = new HarmonyProvider.HubParcel() {
				@Override
				public String getId() {
					return id;
				}

				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public String getMessage() {
					return message;
				}

				@Override
				public String getName() {
					return name;
				}

				@Override
				public List<HarmonyProvider.ActivityParcel> getActivities() {
					return activities;
				}
			};
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(hubParcel.getId());
			// getStatus() must not be null here, because calling ordinal() on null throws
			// NullPointerException.
			dest.writeInt(hubParcel.getStatus().ordinal());
			dest.writeString(hubParcel.getMessage());
			dest.writeString(hubParcel.getName());

			// Activities are wrapped so that writeTypedList can write a count followed by each
			// ActivityParcelHolder.
			List<HarmonyProviderParceler.ActivityParcelHolder> holders = new ArrayList<>();
			for (HarmonyProvider.ActivityParcel activity : hubParcel.getActivities()) {
				holders.add(new HarmonyProviderParceler.ActivityParcelHolder(activity));
			}
			dest.writeTypedList(holders);
		}
	}

	/**
	 * Flattens one activity as id, description, type ordinal and name; the Parcel constructor
	 * reads these back in that order into a fixed anonymous ActivityParcel.
	 */
	public static class ActivityParcelHolder implements Parcelable {
		public static final Creator<ActivityParcelHolder> CREATOR = new Parcelable.Creator<ActivityParcelHolder>() {
			@Override
			public ActivityParcelHolder createFromParcel(Parcel parcel) {
				return new ActivityParcelHolder(parcel);
			}

			@Override
			public ActivityParcelHolder[] newArray(int size) {
				return new ActivityParcelHolder[size];
			}
		};

		public final HarmonyProvider.ActivityParcel activity;

		public ActivityParcelHolder(HarmonyProvider.ActivityParcel activity) {
			this.activity = activity;
		}

		protected ActivityParcelHolder(Parcel in) {
			final String id = in.readString();
			final String description = in.readString();
			// The activity type is restored from its ordinal, so the Type constant order must
			// match on both sides.
			final HarmonyProvider.ActivityParcel.Type activityType = HarmonyProvider.ActivityParcel.Type.values()[in.readInt()];
			final String name = in.readString();
			activity = new HarmonyProvider.ActivityParcel() {
				@Override
				public String getId() {
					return id;
				}

				@Override
				public String getDescription() {
					return description;
				}

				@Override
				public Type getActivityType() {
					return activityType;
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
			dest.writeString(activity.getId());
			dest.writeString(activity.getDescription());
			// getActivityType() must be non-null; its ordinal sits between description and name,
			// matching the read order.
			dest.writeInt(activity.getActivityType().ordinal());
			dest.writeString(activity.getName());
		}
	}
}
