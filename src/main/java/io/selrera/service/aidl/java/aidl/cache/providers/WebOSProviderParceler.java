/*
 * Moves a WebOS media provider, its settings and its device list across an Android binder
 * boundary, in pairs of methods that write and then read the same data in the same order:
 * parcelSettings with unparcelSettings, parcelData with unparcelProviderData, and parcelRemote
 * with unparcelRemoteProvider. parcelRemote exports the local provider as an IWebOSProvider stub.
 * unparcelRemoteProvider wraps the received binder in a MediaProvider whose calls forward to that
 * stub, so fetchSpeakers on one side reaches fetchSpeakers on the other through connect. Callbacks
 * cross the other way as their own binder stubs. At every hop a ServiceException leaves as
 * IllegalStateException, and a RemoteException or IllegalStateException arrives as
 * ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.WebOSListAppsCallback;
import io.selrera.service.aidl.java.cache.providers.WebOSListInputsCallback;
import io.selrera.service.aidl.java.cache.providers.IWebOSProvider;
import io.selrera.service.aidl.java.cache.providers.WebOSProviderHandshakeCallback;
import io.selrera.service.aidl.java.cache.providers.WebOSProviderScanCallback;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.settings.java.providers.WebOSSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges a WebOS media provider across a binder boundary. Settings and device lists are flattened
 * into parcels. The provider itself is exported as an IWebOSProvider binder on one side and wrapped
 * back into a MediaProviders.MediaProvider on the other.
 */
public class WebOSProviderParceler implements ProviderParceler<WebOSSettings, MediaProviders.MediaPlayerGroup, MediaProviders.MediaProvider> {
	@Override
	public void parcelSettings(Parcel out, WebOSSettings settings) {
		// The settings are wrapped in WebOSSettingsParcel so ParcelHelper can write them, and
		// unparcelSettings must read them back with the matching CREATOR.
		ParcelHelper.writeParcelable(out, new WebOSSettingsParcel(settings), 0);
	}

	@Override
	public WebOSSettings unparcelSettings(Parcel in) {
		// Returns the settings field of the WebOSSettingsParcel that CREATOR rebuilds from the
		// parcel.
		return ParcelHelper.readParcelable(in, WebOSSettingsParcel.CREATOR).settings;
	}

	@Override
	public void parcelData(Parcel out, final MediaProviders.MediaPlayerGroup group) {
		// Each speaker is wrapped so writeTypedList can call WebOSDeviceParcel.writeToParcel on
		// it; an empty group writes a count of zero, which reads back as an empty list.
		List<WebOSDeviceParcel> devices = new ArrayList<>();
		for (MediaProviders.MediaPlayer2 device : group.getSpeakers()) {
			devices.add(new WebOSDeviceParcel(device));
		}
		out.writeTypedList(devices);
	}

	@Override
	public MediaProviders.MediaPlayerGroup unparcelProviderData(Parcel in) {
		final List<MediaProviders.MediaPlayer2> speakers = new ArrayList<>();
		// Mirrors parcelData: createTypedArrayList reads the count, then one WebOSDeviceParcel per
		// entry through CREATOR.
		for (WebOSDeviceParcel device : in.createTypedArrayList(WebOSDeviceParcel.CREATOR)) {
			speakers.add(device.deviceInfo);
		}
		// The returned group hands back the same list on every getSpeakers call.
		return new MediaProviders.MediaPlayerGroup() {
			@Override
			public List<? extends MediaProviders.MediaPlayer2> getSpeakers() {
				return speakers;
			}
		};
	}

	@Override
	public void parcelRemote(Parcel out, final MediaProviders.MediaProvider remoteProvider) {
		// Exports remoteProvider as a binder whose methods each forward to one provider method:
		// startScan to setListener, handshake to setCallback, connect to fetchSpeakers, subscribe
		// to fetchButtons and setData to bind.
		out.writeStrongInterface(new IWebOSProvider.Stub() {
			@Override
			public void startScan(final WebOSProviderScanCallback scanCallback) throws RemoteException {
				try {
					// The listener relays each scan event to the remote scanCallback, and a failed
					// relay reaches the provider as ServiceException.
					remoteProvider.setListener(new MediaProviders.MediaProvider.MediaStopListener() {
						@Override
						public void onDeviceAdded(String ip) throws ServiceException {
							try {
								scanCallback.onDeviceFound(ip);
							} catch (RemoteException | IllegalStateException e) {
								// RemoteException means the callback's process could not be
								// reached; IllegalStateException is what the other side's callback
								// stub throws when its own listener fails.
								throw new ServiceException(e);
							}
						}

						@Override
						public void onStop() throws ServiceException {
							try {
								scanCallback.onStop();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								scanCallback.onError();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}
					});
				} catch (ServiceException e) {
					// ServiceException is checked and this AIDL method declares only
					// RemoteException, so it is rethrown unchecked; binder carries
					// IllegalStateException back to the caller with only this message text.
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void removeDevice(String ip) throws RemoteException {
				try {
					remoteProvider.removeDevice(ip);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void handshake(String ip, final WebOSProviderHandshakeCallback handshakeCallback) throws RemoteException {
				try {
					// setCallback for this ip starts the handshake; the outcome is reported
					// through handshakeCallback, not returned.
					remoteProvider.setCallback(ip, new MediaProviders.MediaProvider.MediaCallback() {
						@Override
						public void onSuccess() throws ServiceException {
							try {
								handshakeCallback.onSuccess();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								handshakeCallback.onError();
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
			public void connect(String ip, final WebOSListAppsCallback listAppsCallback) throws RemoteException {
				try {
					// fetchSpeakers serves the remote connect call, and listAppsCallback receives
					// either the resulting items or an error.
					remoteProvider.fetchSpeakers(ip, new MediaProviders.MediaProvider.MediaItemsCallback() {
						@Override
						public void onSpeakers(List<MediaProviders.MediaItem> items) throws ServiceException {
							// Each MediaItem is copied into a WebOSItemParcel by id and title,
							// since only Parcelable values can be sent to listAppsCallback.
							List<WebOSItemParcel> list = new ArrayList<>();
							for (MediaProviders.MediaItem app : items) {
								list.add(new WebOSItemParcel(app.getId(), app.getTitle()));
							}
							try {
								listAppsCallback.onAppsListed(list);
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								listAppsCallback.onError();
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
					// The flag goes straight to the provider, and a provider ServiceException
					// reaches the binder caller as IllegalStateException.
					remoteProvider.setDisabled(disabled);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void setData(WebOSSettingsParcel data) throws RemoteException {
				try {
					// Binds the provider to the settings object held by the incoming parcel.
					remoteProvider.bind(data.settings);
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}

			@Override
			public void subscribe(String ip, final WebOSListInputsCallback listAppsCallback) throws RemoteException {
				try {
					remoteProvider.fetchButtons(ip, new MediaProviders.MediaProvider.MediaAppsCallback() {
						@Override
						public void onButtons(List<MediaProviders.MediaApp> apps) throws ServiceException {
							// Each MediaApp becomes a WebOSAppParcel that carries id, label and
							// appId in that order.
							List<WebOSAppParcel> list = new ArrayList<>();
							for (MediaProviders.MediaApp app : apps) {
								list.add(new WebOSAppParcel(app.getId(), app.getLabel(), app.getAppId()));
							}
							try {
								listAppsCallback.onInputsListed(list);
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}

						@Override
						public void onError() throws ServiceException {
							try {
								listAppsCallback.onError();
							} catch (RemoteException | IllegalStateException e) {
								throw new ServiceException(e);
							}
						}
					});
				} catch (ServiceException e) {
					throw new IllegalStateException(e.toString());
				}
			}
		});
	}

	@Override
	public MediaProviders.MediaProvider unparcelRemoteProvider(Parcel in) {
		// asInterface returns the local stub itself when the binder lives in this process;
		// otherwise it returns a proxy that marshals each call.
		final IWebOSProvider remote = IWebOSProvider.Stub.asInterface(in.readStrongBinder());

		// Each method forwards to the remote stub and turns RemoteException or
		// IllegalStateException into ServiceException, the type these methods declare.
		return new MediaProviders.MediaProvider() {
			@Override
			public void setDisabled(boolean disabled) throws ServiceException {
				try {
					remote.setDisabled(disabled);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setListener(final MediaProviders.MediaProvider.MediaStopListener listener) throws ServiceException {
				try {
					// The listener is exported as a WebOSProviderScanCallback stub, and the other
					// side calls onDeviceFound, onStop or onError on it as scan events arrive.
					remote.startScan(new WebOSProviderScanCallback.Stub() {
						@Override
						public void onDeviceFound(String ip) throws RemoteException {
							try {
								listener.onDeviceAdded(ip);
							} catch (ServiceException e) {
								// A listener failure becomes IllegalStateException so it can
								// travel back through binder to the scanning side, where it is
								// wrapped in ServiceException again.
								throw new IllegalStateException(e.toString());
							}
						}

						@Override
						public void onStop() throws RemoteException {
							try {
								listener.onStop();
							} catch (ServiceException e) {
								throw new IllegalStateException(e.toString());
							}
						}

						@Override
						public void onError() throws RemoteException {
							try {
								listener.onError();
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
			public void removeDevice(String ip) throws ServiceException {
				try {
					remote.removeDevice(ip);
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}

			@Override
			public void setCallback(String ip, final MediaProviders.MediaProvider.MediaCallback callback) throws ServiceException {
				try {
					// setCallback maps to the remote handshake; the callback is exported as a
					// WebOSProviderHandshakeCallback stub that receives success or error.
					remote.handshake(ip, new WebOSProviderHandshakeCallback.Stub() {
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
			public void fetchSpeakers(final String ip, final MediaProviders.MediaProvider.MediaItemsCallback callback) throws ServiceException {
				try {
					// fetchSpeakers maps to the remote connect call; the list comes back as
					// WebOSItemParcel entries and is rebuilt into MediaItem views.
					remote.connect(ip, new WebOSListAppsCallback.Stub() {
						@Override
						public void onAppsListed(List<WebOSItemParcel> oldList) throws RemoteException {
							final List<MediaProviders.MediaItem> list = new ArrayList<>();
							for (final WebOSItemParcel app : oldList) {
								// Each item is a view over one parcel's id and title, captured
								// through the final loop variable.
								list.add(new MediaProviders.MediaItem() {
									@Override
									public String getId() {
										return app.id;
									}

									@Override
									public String getTitle() {
										return app.title;
									}
								});
							}
							try {
								callback.onSpeakers(list);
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
			public void fetchButtons(String ip, final MediaProviders.MediaProvider.MediaAppsCallback callback) throws ServiceException {
				try {
					// fetchButtons maps to the remote subscribe call; results arrive as
					// WebOSAppParcel entries through the exported WebOSListInputsCallback stub.
					remote.subscribe(ip, new WebOSListInputsCallback.Stub() {
						@Override
						public void onInputsListed(List<WebOSAppParcel> oldList) throws RemoteException {
							final List<MediaProviders.MediaApp> list = new ArrayList<>();
							for (final WebOSAppParcel app : oldList) {
								// Rebuilds each MediaApp from the parcel's id, label and appId; an
								// empty incoming list passes an empty list to onButtons.
								list.add(new MediaProviders.MediaApp() {
									@Override
									public String getId() {
										return app.id;
									}

									@Override
									public String getLabel() {
										return app.label;
									}

									@Override
									public String getAppId() {
										return app.appId;
									}
								});
							}
							try {
								callback.onButtons(list);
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
			public void bind(Schema settings) throws ServiceException {
				// Any Schema other than WebOSSettings fails this cast with ClassCastException
				// before anything crosses the binder.
				setData((WebOSSettings) settings);
			}

			// This method has no @Override and is reached only through bind; it wraps the settings
			// in WebOSSettingsParcel for the remote setData.
			public void setData(WebOSSettings settings) throws ServiceException {
				try {
					remote.setData(new WebOSSettingsParcel(settings));
				} catch (RemoteException | IllegalStateException e) {
					throw new ServiceException(e);
				}
			}
		};
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// Identifies the provider kind this parceler handles.
		return WebOSProvider.Type.WEB_OS;
	}

	/**
	 * Parcelable holder that passes WebOSSettings through ParcelHelper and through
	 * IWebOSProvider.setData.
	 */
	public static class WebOSSettingsParcel implements Parcelable {
		public final WebOSSettings settings;

		public WebOSSettingsParcel(WebOSSettings settings) {
			this.settings = settings;
		}

		public static final Creator<WebOSSettingsParcel> CREATOR =
				new Creator<WebOSSettingsParcel>() {
					@Override
					public WebOSSettingsParcel createFromParcel(Parcel in) {
						return new WebOSSettingsParcel(in);
					}

					@Override
					public WebOSSettingsParcel[] newArray(int size) {
						return new WebOSSettingsParcel[size];
					}
				};

		/**
		 * Reads nothing from the parcel and starts from a new WebOSSettings.
		 */
		protected WebOSSettingsParcel(Parcel in) {
			WebOSSettings a = new WebOSSettings();
			this.settings = a;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes no bytes, which matches the parcel constructor reading none.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/**
	 * Id and title of one listed item, written and read as two strings in that order.
	 */
	public static class WebOSItemParcel implements Parcelable {
		public final String id;
		public final String title;

		public WebOSItemParcel(String id, String title) {
			this.id = id;
			this.title = title;
		}

		public static final Creator<WebOSItemParcel> CREATOR =
				new Creator<WebOSItemParcel>() {
					@Override
					public WebOSItemParcel createFromParcel(Parcel in) {
						return new WebOSItemParcel(in);
					}

					@Override
					public WebOSItemParcel[] newArray(int size) {
						return new WebOSItemParcel[size];
					}
				};

		protected WebOSItemParcel(Parcel in) {
			this.id = in.readString();
			this.title = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
		}
	}

	/**
	 * Flattens a MediaPlayer2 into five fields, which writeToParcel and the parcel constructor
	 * must keep in the same order: id, ip, channel, model, playing.
	 */
	public static class WebOSDeviceParcel implements Parcelable {
		public final MediaProviders.MediaPlayer2 deviceInfo;

		public WebOSDeviceParcel(MediaProviders.MediaPlayer2 deviceInfo) {
			this.deviceInfo = deviceInfo;
		}

		public static final Creator<WebOSDeviceParcel> CREATOR =
				new Creator<WebOSDeviceParcel>() {
					@Override
					public WebOSDeviceParcel createFromParcel(Parcel in) {
						return new WebOSDeviceParcel(in);
					}

					@Override
					public WebOSDeviceParcel[] newArray(int size) {
						return new WebOSDeviceParcel[size];
					}
				};

		protected WebOSDeviceParcel(Parcel in) {
			final String id= in.readString();
			final String ip= in.readString();
			// The channel travels as an int and is narrowed back here; a short such as -3 widens
			// to int -3 and casts back to -3 unchanged.
			final short channel= (short) in.readInt();
			final String model= in.readString();
			// Only the byte 1 reads as playing, and writeToParcel writes 1 for true and 0 for
			// false.
			final boolean playing= in.readByte() == 1;

			// The rebuilt player is a fixed snapshot of the values read, so later changes on the
			// sending side are not seen.
			deviceInfo = new MediaProviders.MediaPlayer2() {
				@Override
				public String getId() {
					return id;
				}

				@Override
				public String getIp() {
					return ip;
				}

				@Override
				public short getChannel() {
					return channel;
				}

				@Override
				public String getModel() {
					return model;
				}

				@Override
				public boolean isPlaying() {
					return playing;
				}
			};
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(deviceInfo.getId());
			dest.writeString(deviceInfo.getIp());
			dest.writeInt(deviceInfo.getChannel());
			dest.writeString(deviceInfo.getModel());
			dest.writeByte((byte) (deviceInfo.isPlaying() ? 1 : 0));
		}
	}

	/**
	 * Id, label and appId of one input entry; the constructor reads the strings in the order
	 * writeToParcel writes them.
	 */
	public static class WebOSAppParcel implements Parcelable {
		public final String id;
		public final String label;
		public final String appId;

		public WebOSAppParcel(String id, String label, String appId) {
			this.id = id;
			this.label = label;
			this.appId = appId;
		}

		public static final Creator<WebOSAppParcel> CREATOR =
				new Creator<WebOSAppParcel>() {
					@Override
					public WebOSAppParcel createFromParcel(Parcel in) {
						return new WebOSAppParcel(in);
					}

					@Override
					public WebOSAppParcel[] newArray(int size) {
						return new WebOSAppParcel[size];
					}
				};

		protected WebOSAppParcel(Parcel in) {
			this.id = in.readString();
			this.label = in.readString();
			this.appId = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(label);
			dest.writeString(appId);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

}
