/*
 * Converts Home Connect provider settings, session data and the remote provider handle to and from
 * Android Parcels so they can cross a process boundary. Session data is flattened into nested
 * Parcelable records: a Section per appliance, a Group per program, a Setting per setting and an
 * Option per setting value. On the reading side these records are rebuilt as anonymous
 * implementations that read from them. parcelRemote wraps a local RemoteProvider in an
 * IHomeConnectProvider binder stub, and unparcelRemoteProvider turns the received binder back into
 * a RemoteProvider, so calls and refresh callbacks travel in both directions. Each read method
 * must consume fields in the same order that its matching write method produced them.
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
import io.selrera.service.aidl.java.cache.providers.HomeConnectProviderRefreshCallback;
import io.selrera.service.aidl.java.remote.providers.IHomeConnectProvider;
import io.selrera.service.java.cache.providers.HomeConnectProvider;
import io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance;
import io.selrera.service.java.cache.providers.HomeConnectProvider.Program;
import io.selrera.service.java.cache.providers.HomeConnectProvider.RemoteProvider;
import io.selrera.service.java.cache.providers.HomeConnectProvider.Session;
import io.selrera.service.java.cache.providers.HomeConnectProvider.SettingValue;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class HomeConnectProviderParceler implements ProviderParceler<HomeConnectProviderSettings, Session, RemoteProvider> {

	/**
	 * One selectable value of a setting, held as a key and a display name; parcelData fills it
	 * from a SettingValue, and the unparceled SettingValue reads it back.
	 */
	public static class Option implements Parcelable {
		public final String key;
		public final String name;

		public Option(String key, String name) {
			this.key = key;
			this.name = name;
		}

		/**
		 * Reads in the same order that writeToParcel writes: key, then name.
		 */
		protected Option(Parcel in) {
			key = in.readString();
			name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(key);
			parcel.writeString(name);
		}

		/**
		 * Required by the Parcelable contract; Setting's Parcel constructor passes it to
		 * createTypedArrayList to rebuild the option list.
		 */
		public static final Creator<Option> CREATOR = new Creator<Option>() {
			@Override
			public Option createFromParcel(Parcel in) {
				return new Option(in);
			}

			@Override
			public Option[] newArray(int size) {
				return new Option[size];
			}
		};
	}

	/**
	 * One setting of a program. description carries the setting's unit: parcelData fills it from
	 * getUnit, and the unparceled Setting returns it from getUnit.
	 */
	public static class Setting implements Parcelable {
		public final String key;
		public final String name;
		public final String description;
		public final List<Option> options;

		public Setting(String key, String name, String description, List<Option> options) {
			this.key = key;
			this.name = name;
			this.description = description;
			this.options = options;
		}

		protected Setting(Parcel in) {
			key = in.readString();
			name = in.readString();
			description = in.readString();
			// Reads the list that writeTypedList wrote in writeToParcel, so its position among the
			// four fields must match the write order there.
			options = in.createTypedArrayList(Option.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(key);
			parcel.writeString(name);
			parcel.writeString(description);
			parcel.writeTypedList(options);
		}

		public static final Creator<Setting> CREATOR = new Creator<Setting>() {
			@Override
			public Setting createFromParcel(Parcel in) {
				return new Setting(in);
			}

			@Override
			public Setting[] newArray(int size) {
				return new Setting[size];
			}
		};
	}

	/**
	 * One program of an appliance, holding the program key, its name and its settings.
	 */
	public static class Group implements Parcelable {
		public final String key;
		public final String name;
		public final List<Setting> settings;

		public Group(String key, String name, List<Setting> settings) {
			this.key = key;
			this.name = name;
			this.settings = settings;
		}

		protected Group(Parcel in) {
			key = in.readString();
			name = in.readString();
			settings = in.createTypedArrayList(Setting.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(key);
			parcel.writeString(name);
			parcel.writeTypedList(settings);
		}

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
	}

	/**
	 * One appliance: sectionKey holds the appliance id, groups holds its programs, and type and
	 * connected copy the appliance's own values.
	 */
	public static class Section implements Parcelable {
		public final String sectionKey;
		public final String name;
		public final List<Group> groups;
		public final String type;
		public final boolean connected;

		public Section(String sectionKey, String name, List<Group> groups, String type, boolean connected) {
			this.sectionKey = sectionKey;
			this.name = name;
			this.groups = groups;
			this.type = type;
			this.connected = connected;
		}

		protected Section(Parcel in) {
			sectionKey = in.readString();
			name = in.readString();
			groups = in.createTypedArrayList(Group.CREATOR);
			type = in.readString();
			// The boolean travels as a byte, 1 for true and 0 for false, so any byte other than 1
			// reads as false.
			connected = in.readByte() == 1;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(sectionKey);
			parcel.writeString(name);
			parcel.writeTypedList(groups);
			parcel.writeString(type);
			parcel.writeByte((byte) (connected ? 1 : 0));
		}

		public static final Creator<Section> CREATOR = new Creator<Section>() {
			@Override
			public Section createFromParcel(Parcel in) {
				return new Section(in);
			}

			@Override
			public Section[] newArray(int size) {
				return new Section[size];
			}
		};
	}

	/**
	 * Wraps HomeConnectProviderSettings as a Parcelable so it can go through parcelSettings and
	 * through the updateProvider binder call.
	 */
	public static class SettingsHolder implements Parcelable {
		public final HomeConnectProviderSettings settings;

		public SettingsHolder(HomeConnectProviderSettings settings) {
			this.settings = settings;
		}

		// The settings carry no state, so nothing is read and a fresh instance is created.
		protected SettingsHolder(Parcel in) {
			settings = new HomeConnectProviderSettings();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes nothing, to match the Parcel constructor that reads nothing. A field added to
		 * HomeConnectProviderSettings has to be written here and read there.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		public static final Creator<SettingsHolder> CREATOR = new Creator<SettingsHolder>() {
			@Override
			public SettingsHolder createFromParcel(Parcel in) {
				return new SettingsHolder(in);
			}

			@Override
			public SettingsHolder[] newArray(int size) {
				return new SettingsHolder[size];
			}
		};
	}
	
	@Override
	public void parcelSettings(Parcel out, HomeConnectProviderSettings s) {
		// The holder writes no fields of s, so the settings that arrive on the other side are the
		// new instance created by SettingsHolder's Parcel constructor.
		ParcelHelper.writeParcelable(out, new SettingsHolder(s), 0);
	}

	@Override
	public HomeConnectProviderSettings unparcelSettings(Parcel in) {
		return ParcelHelper.readParcelable(in, SettingsHolder.CREATOR).settings;
	}

	/**
	 * Writes the four credential strings first, then the whole appliance tree as one typed list;
	 * unparcelProviderData reads them back in exactly this order.
	 */
	@Override
	public void parcelData(Parcel parcel, Session data) {
		parcel.writeString(data.getClientId());
		parcel.writeString(data.getClientSecret());
		parcel.writeString(data.getAccessToken());
		parcel.writeString(data.getRefreshToken());

		// Flattens each appliance into a Section, each program into a Group, each setting into a
		// Setting and each setting value into an Option. For example, an appliance with two
		// programs of three settings each becomes one Section holding two Groups of three
		// Settings.
		List<Section> appliances = new ArrayList<>();
		for (Appliance appliance : data.getAppliances()) {
			List<Group> groups = new ArrayList<>();
			for (Program program : appliance.getPrograms()) {
				List<Setting> settings = new ArrayList<>();
				for (HomeConnectProvider.Setting setting : program.getSettings()) {
					List<Option> options = new ArrayList<>();
					for (SettingValue option : setting.getOptions()) {
						options.add(new Option(option.getKey(), option.getName()));
					}
					settings.add(new Setting(setting.getKey(), setting.getName(), setting.getUnit(), options));
				}
				groups.add(new Group(program.getKey(), program.getName(), settings));
			}
			appliances.add(new Section(
					appliance.getId(), appliance.getName(), groups, appliance.getType(),
					appliance.isConnected()
			));
		}
		parcel.writeTypedList(appliances);
	}

	@Override
	public Session unparcelProviderData(Parcel parcel) {
		// Must follow the order used by parcelData: client id, client secret, access token,
		// refresh token, then the sections.
		String clientId = parcel.readString();
		String clientSecret = parcel.readString();
		String accessToken = parcel.readString();
		String refreshToken = parcel.readString();
		List<Appliance> appliances = new ArrayList<>();
		List<Section> sections = parcel.createTypedArrayList(Section.CREATOR);
		for (Section section : sections) {
			// Each Appliance is a view over its Section. getPrograms builds new Program, Setting
			// and SettingValue wrappers on every call, so two calls return different list and
			// wrapper objects over the same Section data.
			appliances.add(new Appliance() {
				@Override
				public String getId() {
					return section.sectionKey;
				}

				@Override
				public String getName() {
					return section.name;
				}

				@Override
				public String getType() {
					return section.type;
				}

				@Override
				public boolean isConnected() {
					return section.connected;
				}

				@Override
				public List<Program> getPrograms() {
					List<Program> programs = new ArrayList<>();
					for (Group program : section.groups) {
						programs.add(new Program() {
							@Override
							public String getName() {
								return program.name;
							}

							@Override
							public String getKey() {
								return program.key;
							}

							@Override
							public List<io.selrera.service.java.cache.providers.HomeConnectProvider.Setting> getSettings() {
								List<io.selrera.service.java.cache.providers.HomeConnectProvider.Setting> list = new ArrayList<>();
								for (Setting setting : program.settings) {
									list.add(new io.selrera.service.java.cache.providers.HomeConnectProvider.Setting() {
										@Override
										public String getKey() {
											return setting.key;
										}

										@Override
										public String getName() {
											return setting.name;
										}

										@Override
										public String getUnit() {
											// Returns description, which parcelData filled from
											// the original setting's getUnit.
											return setting.description;
										}

										@Override
										public List<SettingValue> getOptions() {
											List<SettingValue> value = new ArrayList<>();
											for (Option option : setting.options) {
												value.add(new SettingValue() {
													@Override
													public String getKey() {
														return option.key;
													}

													@Override
													public String getName() {
														return option.name;
													}
												});
											}
											return value;
										}
									});
								}
								return list;
							}
						});
					}
					return programs;
				}
			});
		}
		// The returned Session captures the values read above, and its getAppliances returns the
		// same list on every call.
		return new Session() {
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
			public List<? extends Appliance> getAppliances() {
				return appliances;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel parcel, final RemoteProvider remoteProvider) {
		// The stub runs in this process and forwards each incoming binder call to remoteProvider.
		// A ServiceException from remoteProvider becomes an IllegalStateException that carries
		// only its toString text, because a binder reply can carry such a runtime exception but
		// not this checked type. unparcelRemoteProvider then wraps it again in ServiceException on
		// the calling side.
		parcel.writeStrongInterface(new IHomeConnectProvider.Stub() {
			@Override
			public void refresh(final HomeConnectProviderRefreshCallback callback) throws RemoteException {
				try {
					// This callback forwards results to the remote
					// HomeConnectProviderRefreshCallback; if that remote call fails, it throws
					// ServiceException back into remoteProvider.
					remoteProvider.refresh(new RemoteProvider.RefreshCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								callback.onSuccess();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError(Error error) throws ServiceException {
							try {
								// Only the enum ordinal crosses the binder, and the receiving side
								// maps it back with Error.values()[code]. Both sides therefore
								// need the same Error constants in the same order; for example,
								// the third constant travels as 2.
								callback.onError(error.ordinal());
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
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
				try {
					remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void unauthorize() throws RemoteException {
				try {
					remoteProvider.unauthorize();
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
				try {
					remoteProvider.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void updateProvider(SettingsHolder settings) throws RemoteException {
				try {
					// The SettingsHolder received here carries a new settings instance, because
					// the holder writes no fields.
					remoteProvider.bind(settings.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public RemoteProvider unparcelRemoteProvider(Parcel parcel) {
		// asInterface returns a proxy when the binder belongs to another process, or the local
		// stub itself when it lives in this process.
		final IHomeConnectProvider remote = IHomeConnectProvider.Stub.asInterface(parcel.readStrongBinder());
		// Each method calls the remote interface and turns a RemoteException, or an
		// IllegalStateException raised by the stub from parcelRemote, into a ServiceException.
		return new RemoteProvider() {

			@Override
			public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
				try {
					remote.authorize(clientId, clientSecret, accessToken, refreshToken);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void refresh(final RefreshCallback callback) throws ServiceException {
				try {
					// A new callback stub goes to the remote side, which calls back into this
					// process; a ServiceException from the local callback becomes an
					// IllegalStateException so that it can travel over the binder.
					remote.refresh(new HomeConnectProviderRefreshCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							try {
								callback.onSuccess();
							} catch (ServiceException e) {
								throw new IllegalStateException(e.toString());
							}
						}

						@Override
						public void onError(int code) throws RemoteException {
							try {
								// Reverses the ordinal mapping done in parcelRemote; a code
								// outside the range of Error.values() throws
								// ArrayIndexOutOfBoundsException here.
								callback.onError(RemoteProvider.RefreshCallback.Error.values()[code]);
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
			public void unauthorize() throws ServiceException {
				try {
					remote.unauthorize();
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					remote.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void bind(Schema settings) throws ServiceException {
				// Only HomeConnectProviderSettings is accepted. Any other Settings type fails the cast with
				// ClassCastException.
				updateSettings((HomeConnectProviderSettings) settings);
			}

			// Sends the settings wrapped in a SettingsHolder. Because the holder writes no fields,
			// the remote side binds the new instance made by the holder's Parcel constructor
			// rather than these values.
			public void updateSettings(HomeConnectProviderSettings settings) throws ServiceException {
				try {
					remote.updateProvider(new SettingsHolder(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	/**
	 * Reports the HOME_CONNECT type from the actions package's HomeConnectProvider, which is a
	 * different class from the imported cache provider that has the same simple name.
	 */
	@Override
	public Executor.Provider.ProviderType getType() {
		return io.selrera.actions.java.providers.HomeConnectProvider.Type.HOME_CONNECT;
	}
}
