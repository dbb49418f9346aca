/*
 * Converts Philips Hue provider settings, bridge data and a remote-control handle to and from a
 * Parcel so they can cross a process boundary. parcelData flattens a HueBridgeCollection into
 * nested Bridge, Light, Group and Sensor2 parcelables, and unparcelProviderData wraps the
 * read-back objects in anonymous HueBridge views. parcelRemote puts a local RemoteProvider behind
 * a PhilipsHueService stub and writes that binder; unparcelRemoteProvider reads the binder and
 * returns a RemoteProvider that forwards each call to it. Callback errors travel as enum ordinals
 * and are rebuilt with values(), so both processes need the same constant order. Checked
 * exceptions are converted at each hop between RemoteException and ServiceException, and become
 * RuntimeException where a signature allows neither.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.rpc.jidl.StringCreator;
import io.selrera.rpc.jidl.StringParceler;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.service.jidl.java.callbacks.HueBridgeCallback;
import io.selrera.service.jidl.java.callbacks.HueBridgeNameCallback;
import io.selrera.service.jidl.java.callbacks.HueListener;
import io.selrera.service.jidl.java.callbacks.PhilipsHueService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The three type arguments tie this parceler to the Hue settings, the bridge snapshot and the
 * remote-control interface, matching the three parcel/unparcel method pairs below.
 */
public class PhilipsHueProviderParceler implements ProviderParceler<PhilipsHueProviderSettings, PhilipsHueProvider.HueBridgeCollection, PhilipsHueProvider.RemoteProvider> {
	@Override
	public void parcelSettings(Parcel out, PhilipsHueProviderSettings settings) {
		// The settings are wrapped so that unparcelSettings can read them back with
		// SettingsParcel.CREATOR; both sides must use the same wrapper.
		out.writeTypedObject(new SettingsParcel(settings));
	}

	@Override
	public PhilipsHueProviderSettings unparcelSettings(Parcel in) {
		// The result is whatever SettingsParcel(Parcel) builds, which is a newly constructed
		// settings object rather than the sender's values.
		return in.readTypedObject(SettingsParcel.CREATOR).settings;
	}

	@Override
	public void parcelData(Parcel out, PhilipsHueProvider.HueBridgeCollection data) {
		// Every bridge is copied into fresh parcelable lists, so the data written reflects the
		// collection at this moment and later changes to it are not seen.
		List<Bridge> bridges = new ArrayList<>();
		for (final PhilipsHueProvider.HueBridge bridge : data.getBridges()) {
			List<Light> lights = new ArrayList<>();
			for (final PhilipsHueProvider.HueLight light : bridge.getLights()) {
				lights.add(new Light(light.getId(), light.getName(), light.isConnected()));
			}
			List<Group> groups = new ArrayList<>();
			for (final PhilipsHueProvider.HueGroup group : bridge.getGroups()) {
				groups.add(new Group(group.getId(), group.getName(), group.getLightIds()));
			}
			List<Sensor2> sensors = new ArrayList<>();
			// Scenes travel in Sensor2 objects: the scene's light ids go into the labels field and
			// its version into the version field.
			for (final PhilipsHueProvider.HueScene sensor : bridge.getScenes()) {
				sensors.add(new Sensor2(sensor.getId(), sensor.getName(), sensor.getVersion(), sensor.getLightIds()));

			}
			// isAuthenticated is stored in the Bridge field named connected; unparcelProviderData
			// reads it back from that same field.
			bridges.add(new Bridge(bridge.getId(), bridge.getIpAddress(), bridge.isAuthenticated(), bridge.getUsername(), lights, groups, sensors));
		}
		// This single typed list is the whole payload, and unparcelProviderData reads exactly one
		// list with Bridge.CREATOR, so nothing else may be written before or after it.
		out.writeTypedList(bridges);
	}

	@Override
	public PhilipsHueProvider.HueBridgeCollection unparcelProviderData(Parcel in) {
		// Each Bridge is rebuilt through its Parcel constructor, which also reads that bridge's
		// nested lights, groups and scenes.
		final List<Bridge> parsedBridges = in.createTypedArrayList(Bridge.CREATOR);
		final List<PhilipsHueProvider.HueBridge> bridges = new ArrayList<>();
		for (final Bridge parsedBridge : parsedBridges) {
			final List<PhilipsHueProvider.HueLight> lights = new ArrayList<>();
			for (final Light parsedLight : parsedBridge.lights) {
				// The anonymous views return the parsed objects' fields directly, so the returned
				// data shares these instances and lists instead of copying them.
				lights.add(new PhilipsHueProvider.HueLight() {
					@Override
					public String getId() {
						return parsedLight.id;
					}

					@Override
					public String getName() {
						return parsedLight.name;
					}

					@Override
					public boolean isConnected() {
						return parsedLight.connected;
					}
				});
			}
			final List<PhilipsHueProvider.HueGroup> groups = new ArrayList<>();
			for (final Group parsedGroup : parsedBridge.groups) {
				groups.add(new PhilipsHueProvider.HueGroup() {
					@Override
					public String getId() {
						return parsedGroup.id;
					}

					@Override
					public String getName() {
						return parsedGroup.name;
					}

					@Override
					public List<String> getLightIds() {
						return parsedGroup.lightIds;
					}
				});
			}
			// Scenes are rebuilt from Sensor2 entries, the reverse of the mapping in parcelData.
			final List<PhilipsHueProvider.HueScene> scenes = new ArrayList<>();
			for (final Sensor2 parsedSensor : parsedBridge.sensors) {
				scenes.add(new PhilipsHueProvider.HueScene() {
					@Override
					public String getId() {
						return parsedSensor.id;
					}

					@Override
					public String getName() {
						return parsedSensor.name;
					}

					@Override
					public int getVersion() {
						return parsedSensor.version;
					}

					@Override
					public List<String> getLightIds() {
						// labels holds the scene's light ids, as written by parcelData.
						return parsedSensor.labels;
					}
				});
			}
			bridges.add(new PhilipsHueProvider.HueBridge() {
				@Override
				public List<PhilipsHueProvider.HueLight> getLights() {
					return lights;
				}

				@Override
				public List<PhilipsHueProvider.HueGroup> getGroups() {
					return groups;
				}

				@Override
				public List<PhilipsHueProvider.HueScene> getScenes() {
					return scenes;
				}

				@Override
				public String getId() {
					return parsedBridge.id;
				}

				@Override
				public String getIpAddress() {
					return parsedBridge.ipAddress;
				}

				@Override
				public boolean isAuthenticated() {
					// The Bridge field connected carries the authentication flag, not a connection
					// state.
					return parsedBridge.connected;
				}

				@Override
				public String getUsername() {
					return parsedBridge.userName;
				}
			});
		}
		// The collection returns the same list built above on each call, not a copy.
		return new PhilipsHueProvider.HueBridgeCollection() {
			@Override
			public List<? extends PhilipsHueProvider.HueBridge> getBridges() {
				return bridges;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel out, final PhilipsHueProvider.RemoteProvider remoteProvider) {
		// Each stub method forwards to remoteProvider. A RemoteException from the remote listener
		// becomes a ServiceException for the provider, while a ServiceException from the provider
		// becomes a RuntimeException because the stub methods only declare RemoteException.
		out.writeInterface(new PhilipsHueService.Stub() {
			@Override
			public void startScan(final HueListener listener) throws RemoteException {
				try {
					remoteProvider.startScan(new PhilipsHueProvider.RemoteProvider.ScanCallback() {
						@Override
						public void onError(Error error) throws ServiceException {
							try {
								// The enum is sent as its position, so the third constant is sent
								// as 2 and the other side rebuilds it with values()[2].
								listener.onError(error.ordinal());
							} catch (RemoteException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onBridgeFound(String id, String ipAddress) throws ServiceException {
							try {
								// A found bridge is reported through the listener's connect method
								// with the same id and address.
								listener.connect(id, ipAddress);
							} catch (RemoteException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onStop() throws ServiceException {
							try {
								listener.onStop();
							} catch (RemoteException e) {
								throw new ServiceException(e);
							}
						}
					});
				} catch (ServiceException e) {
					// A ServiceException thrown while the scan starts, including one raised by a
					// listener call made during startScan, surfaces to the binder caller as a
					// RuntimeException.
					throw new RuntimeException(e);
				}
			}

			@Override
			public void removeBridge(String id) throws RemoteException {
				try {
					remoteProvider.removeBridge(id);
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void authenticate(String id, String username, final HueBridgeCallback callback) throws RemoteException {
				try {
					remoteProvider.authenticate(id, username, new PhilipsHueProvider.RemoteProvider.AuthenticateCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError(Error error) throws ServiceException {
							try {
								callback.onError(error.ordinal());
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
			public void refresh(String id, final HueBridgeNameCallback callback) throws RemoteException {
				try {
					remoteProvider.refresh(id, new PhilipsHueProvider.RemoteProvider.RefreshCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError(Error error) throws ServiceException {
							try {
								callback.onError(error.ordinal());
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
					remoteProvider.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void setProvider(SettingsParcel settings) throws RemoteException {
				try {
					// The settings come out of a SettingsParcel, which on the receiving side holds
					// a freshly constructed instance.
					remoteProvider.bind(settings.settings);
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	public PhilipsHueProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
		// asInterface gives a PhilipsHueService over the binder written by parcelRemote; every
		// method below calls through it.
		final PhilipsHueService service = PhilipsHueService.Stub.asInterface(in.readBinder());

		return new PhilipsHueProvider.RemoteProvider() {
			@Override
			public void bind(Schema settings) throws ServiceException {
				// The Schema is cast to PhilipsHueProviderSettings, so binding any other Schema
				// type throws ClassCastException before anything is sent.
				sendSettings((PhilipsHueProviderSettings) settings);
			}

			@Override
			public void refresh(String id, final RefreshCallback refreshCallback) throws ServiceException {
				try {
					// The remote side calls this stub back; its methods turn the local callback's
					// ServiceException into RuntimeException, since the stub signatures only allow
					// RemoteException.
					service.refresh(id, new HueBridgeNameCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								refreshCallback.onSuccess();
							} catch (ServiceException e) {
								throw new RuntimeException(e);
							}
						}

						@Override
						public void onError(int error) throws RemoteException {
							try {
								// The int is an ordinal from the other process; a value outside
								// 0..values().length-1 throws ArrayIndexOutOfBoundsException
								// before the callback runs.
								refreshCallback.onError(PhilipsHueProvider.RemoteProvider.RefreshCallback.Error.values()[error]);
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
			public void removeBridge(String id) throws ServiceException {
				try {
					service.removeBridge(id);
				} catch (RemoteException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void authenticate(String id, String username, final AuthenticateCallback authenticateCallback) throws ServiceException {
				try {
					service.authenticate(id, username, new HueBridgeCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								authenticateCallback.onSuccess();
							} catch (ServiceException e) {
								throw new RuntimeException(e);
							}
						}

						@Override
						public void onError(int i) throws RemoteException {
							try {
								// Same ordinal lookup as in refresh, but against
								// AuthenticateCallback.Error, so its constants must be in the same
								// order in both processes.
								authenticateCallback.onError(PhilipsHueProvider.RemoteProvider.AuthenticateCallback.Error.values()[i]);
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
			public void startScan(final ScanCallback scanCallback) throws ServiceException {
				try {
					// The listener's connect callback is mapped back to onBridgeFound, reversing
					// the mapping in parcelRemote.
					service.startScan(new HueListener.Stub() {
						@Override
						public void onError(int i) throws RemoteException {
							try {
								// The ordinal is resolved against ScanCallback.Error; an index out
								// of range throws before scanCallback is called.
								scanCallback.onError(PhilipsHueProvider.RemoteProvider.ScanCallback.Error.values()[i]);
							} catch (ServiceException e) {
								throw new RuntimeException(e);
							}
						}

						@Override
						public void connect(String id, String ip) throws RemoteException {
							try {
								scanCallback.onBridgeFound(id, ip);
							} catch (ServiceException e) {
								throw new RuntimeException(e);
							}
						}

						@Override
						public void onStop() throws RemoteException {
							try {
								scanCallback.onStop();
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

			// Not part of the interface (no override); bind calls it after narrowing the Schema,
			// and it sends the settings in the same SettingsParcel wrapper that the stub's
			// setProvider unwraps.
			public void sendSettings(PhilipsHueProviderSettings settings) throws ServiceException {
				try {
					service.setProvider(new SettingsParcel(settings));
				} catch (RemoteException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported PhilipsHueProvider is a different class; this type
		// constant comes from the actions package.
		return io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE;
	}

	/**
	 * Wire form of one bridge, holding its lights, groups and scenes as nested typed lists
	 * followed by its scalar fields.
	 */
	public static class Bridge implements Parcelable {
		public static final Creator<Bridge> CREATOR = new Creator<Bridge>() {
			@Override
			public Bridge createFromParcel(Parcel in) {
				return new Bridge(in);
			}

			@Override
			public Bridge[] newArray(int size) {
				return new Bridge[size];
			}
		};
		public final List<Light> lights;
		public final List<Group> groups;
		public final List<Sensor2> sensors;
		public final String id;
		public final String ipAddress;
		public final boolean connected;
		public final String userName;

		public Bridge(String id, String ipAddress, boolean connected, String userName, List<Light> lights, List<Group> groups, List<Sensor2> sensors) {
			this.lights = lights;
			this.groups = groups;
			this.sensors = sensors;
			this.id = id;
			this.ipAddress = ipAddress;
			this.connected = connected;
			this.userName = userName;
		}

		/**
		 * Reads must stay in the exact order writeToParcel writes: the three lists first, then id,
		 * ipAddress, connected and userName; any reordering shifts every later field.
		 */
		protected Bridge(Parcel in) {
			lights = in.createTypedArrayList(Light.CREATOR);
			groups = in.createTypedArrayList(Group.CREATOR);
			sensors = in.createTypedArrayList(Sensor2.CREATOR);
			id = in.readString();
			ipAddress = in.readString();
			connected = in.readBoolean();
			userName = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out) {
			out.writeTypedList(lights);
			out.writeTypedList(groups);
			out.writeTypedList(sensors);
			out.writeString(id);
			out.writeString(ipAddress);
			out.writeBoolean(connected);
			out.writeString(userName);
		}
	}

	/**
	 * Carries one scene, with its light ids in labels; parcelData and unparcelProviderData use it
	 * only for scenes.
	 */
	public static class Sensor2 implements Parcelable {
		public static final Creator<Sensor2> CREATOR = new Creator<Sensor2>() {
			@Override
			public Sensor2 createFromParcel(Parcel in) {
				return new Sensor2(in);
			}

			@Override
			public Sensor2[] newArray(int size) {
				return new Sensor2[size];
			}
		};
		public final String id;
		public final String name;
		public final int version;
		public final List<String> labels;

		public Sensor2(String id, String name, int version, List<String> labels) {
			this.id = id;
			this.name = name;
			this.version = version;
			this.labels = labels;
		}

		protected Sensor2(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
			this.version = in.readInt();
			// StringCreator reads back what StringParceler writes in writeToParcel, so the two
			// must change together.
			this.labels = in.createTypedArrayList(StringCreator.INSTANCE);
		}

		@Override
		public void writeToParcel(Parcel out) {
			out.writeString(id);
			out.writeString(name);
			out.writeInt(version);
			out.writeTypedList(labels, StringParceler.INSTANCE);
		}
	}

	/**
	 * Wire form of one light: id, name and connected flag, read back in the same order they are
	 * written.
	 */
	public static class Light implements Parcelable {
		public static final Creator<Light> CREATOR = new Creator<Light>() {
			@Override
			public Light createFromParcel(Parcel in) {
				return new Light(in);
			}

			@Override
			public Light[] newArray(int size) {
				return new Light[size];
			}
		};
		public final String id;
		public final String name;
		public final boolean connected;

		public Light(String id, String name, boolean connected) {
			this.id = id;
			this.name = name;
			this.connected = connected;
		}

		protected Light(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
			this.connected = in.readBoolean();
		}

		@Override
		public void writeToParcel(Parcel out) {
			out.writeString(id);
			out.writeString(name);
			out.writeBoolean(connected);
		}

	}

	/**
	 * Wire form of one group; its light ids use the same string list encoding as Sensor2.labels.
	 */
	public static class Group implements Parcelable {
		public static final Creator<Group> CREATOR = new Creator<Group>() {
			@Override
			public Group createFromParcel(Parcel in) {
				return new Group(in);
			}

			@Override
			public Group[] newArray(int size) {
				return new Group[size];
			}
		};
		public final String id;
		public final String name;
		public final List<String> lightIds;

		public Group(String id, String name, List<String> lightIds) {
			this.id = id;
			this.name = name;
			this.lightIds = lightIds;
		}

		protected Group(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
			// Must stay the last read, mirroring the position of the list in writeToParcel.
			lightIds = in.createTypedArrayList(StringCreator.INSTANCE);
		}

		@Override
		public void writeToParcel(Parcel out) {
			out.writeString(id);
			out.writeString(name);
			out.writeTypedList(lightIds, StringParceler.INSTANCE);
		}

	}

	/**
	 * Wraps provider settings so they can be passed as a typed object and as the argument of
	 * setProvider.
	 */
	public static class SettingsParcel implements Parcelable {
		public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
			@Override
			public SettingsParcel createFromParcel(Parcel in) {
				return new SettingsParcel(in);
			}

			@Override
			public SettingsParcel[] newArray(int size) {
				return new SettingsParcel[size];
			}
		};
		public final PhilipsHueProviderSettings settings;

		public SettingsParcel(PhilipsHueProviderSettings settings) {
			this.settings = settings;
		}

		// Nothing is written for the settings; the receiving side starts from a fresh instance.
		protected SettingsParcel(Parcel in) {
			this.settings = new PhilipsHueProviderSettings();
		}

		/**
		 * Writes nothing, matching the Parcel constructor, which reads nothing; sending real
		 * settings would need both methods changed together.
		 */
		@Override
		public void writeToParcel(Parcel out) {
		}
	}
}
