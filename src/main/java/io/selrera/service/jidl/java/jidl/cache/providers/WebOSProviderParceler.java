/*
 * Converts WebOS provider state to and from Parcel form so it can cross a process boundary through
 * the rpc layer. Settings travel inside SettingsParcel, the device group as a typed list of
 * DeviceParcel, and the live provider as a WebOsProviderService binder. parcelRemote wraps a local
 * MediaProvider in a stub that forwards each remote call to it, and unparcelRemoteProvider builds
 * a MediaProvider on the other side that forwards each call back over that binder. Every write
 * step has a matching read step, and the two must consume the same fields in the same order.
 * Callbacks are proxied in the opposite direction, so results from the provider side flow back to
 * listeners on the calling side.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.service.jidl.java.callbacks.SimpleCallback;
import io.selrera.service.jidl.java.callbacks.WebOsDeviceListCallback;
import io.selrera.service.jidl.java.callbacks.WebOsDeviceListener;
import io.selrera.service.jidl.java.callbacks.WebOsProviderService;
import io.selrera.service.jidl.java.callbacks.WebOsStatusListener;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.WebOSSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments fix what this parceler handles: WebOSSettings as settings, a MediaPlayerGroup
 * of devices as cached data, and MediaProvider as the remote object.
 */
public class WebOSProviderParceler implements ProviderParceler<WebOSSettings, MediaProviders.MediaPlayerGroup, MediaProviders.MediaProvider>{

    /**
     * Wraps WebOSSettings so it can be written with writeTypedObject and read back with
     * readTypedObject.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * The rpc layer rebuilds SettingsParcel instances through CREATOR; createFromParcel and
         * newArray only delegate to fromParcel and newTypedArray, and the other three parcels
         * repeat the same pattern.
         */
        public final static Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {

            public SettingsParcel fromParcel(Parcel parcel) {
                return new SettingsParcel(parcel);
            }

            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public SettingsParcel[] newTypedArray(int size) {
                return new SettingsParcel[size];
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        public final WebOSSettings settings;

        /**
         * Writing-side constructor; it keeps a reference to the caller's settings rather than
         * copying them.
         */
        public SettingsParcel(WebOSSettings settings) {
            this.settings = settings;
        }

        /**
         * Reads nothing from the parcel, mirroring the empty writeToParcel, and returns a fresh
         * WebOSSettings instead of the written instance; reading a field here would shift every
         * value read after it.
         */
        protected SettingsParcel(Parcel parcel) {
            this.settings = new WebOSSettings();
        }

        // The settings carry no state, so nothing is written.
        @Override
        public void writeToParcel(final Parcel parcel) {
        }
    }


    /**
     * Carries one device of a MediaPlayerGroup across the parcel as five fields.
     */
    public static class DeviceParcel implements Parcelable {
        public final static Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {

            public DeviceParcel fromParcel(Parcel parcel) {
                return new DeviceParcel(parcel);
            }

            @Override
            public DeviceParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public DeviceParcel[] newTypedArray(int size) {
                return new DeviceParcel[size];
            }

            @Override
            public DeviceParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        /**
         * On the writing side this is the caller's MediaPlayer2; on the reading side it is an
         * anonymous snapshot built from the parcel.
         */
        public final MediaProviders.MediaPlayer2 device;

        public DeviceParcel(MediaProviders.MediaPlayer2 device) {
            this.device = device;
        }

        /**
         * Fields are read in the exact order writeToParcel writes them: id, ip, channel, model,
         * playing. They are held in final locals first, so the anonymous MediaPlayer2 returns
         * fixed values and never touches the parcel again.
         */
        protected DeviceParcel(Parcel parcel) {
            final String id = parcel.readString();
            final String ip = parcel.readString();
            // The channel crosses the wire as an int and is narrowed back to short here; a channel
            // of 7 widens to the int 7 and returns as 7, so any value that came from getChannel
            // survives the round trip.
            final short channel = (short) parcel.readInt();
            final String model = parcel.readString();
            final boolean playing = parcel.readBoolean();
            this.device = new MediaProviders.MediaPlayer2() {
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
        public void writeToParcel(final Parcel parcel) {
            // Changing this order, or adding a field, needs the same change in the reading
            // constructor, because three of the five fields are strings and a swap would not fail.
            parcel.writeString(device.getId());
            parcel.writeString(device.getIp());
            // getChannel's short widens to int here; the reading constructor narrows it back.
            parcel.writeInt(device.getChannel());
            parcel.writeString(device.getModel());
            parcel.writeBoolean(device.isPlaying());
        }
    }

    /**
     * Carries one app entry on the fetchButtons and subscribeDevices path as three strings,
     * written and read in the order id, label, appId.
     */
    public static class AppParcel implements Parcelable {
        public final static Creator<AppParcel> CREATOR = new Creator<AppParcel>() {

            public AppParcel fromParcel(Parcel parcel) {
                return new AppParcel(parcel);
            }

            @Override
            public AppParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public AppParcel[] newTypedArray(int size) {
                return new AppParcel[size];
            }

            @Override
            public AppParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        public final String id;
        public final String label;
        public final String appId;

        public AppParcel(String id, String label, String appId) {
            this.id = id;
            this.label = label;
            this.appId = appId;
        }

        protected AppParcel(Parcel parcel) {
            this.id = parcel.readString();
            this.label = parcel.readString();
            this.appId = parcel.readString();
        }

        @Override
        public void writeToParcel(final Parcel parcel) {
            parcel.writeString(id);
            parcel.writeString(label);
            parcel.writeString(appId);
        }
    }

    /**
     * Carries one item on the fetchSpeakers and subscribeDeviceList path as two strings, id then
     * title, on both write and read.
     */
    public static class WebOSItemParcel implements Parcelable {
        public final static Creator<WebOSItemParcel> CREATOR = new Creator<WebOSItemParcel>() {

            public WebOSItemParcel fromParcel(Parcel parcel) {
                return new WebOSItemParcel(parcel);
            }

            @Override
            public WebOSItemParcel createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public WebOSItemParcel[] newTypedArray(int size) {
                return new WebOSItemParcel[size];
            }

            @Override
            public WebOSItemParcel[] newArray(int size) {
                return newTypedArray(size);
            }
        };

        public final String id;
        public final String title;

        public WebOSItemParcel(String id, String title) {
            this.id = id;
            this.title = title;
        }

        protected WebOSItemParcel(Parcel parcel) {
            this.id = parcel.readString();
            this.title = parcel.readString();
        }

        @Override
        public void writeToParcel(final Parcel parcel) {
            parcel.writeString(id);
            parcel.writeString(title);
        }
    }

    /**
     * Written as a typed object so that unparcelSettings can read it back through
     * SettingsParcel.CREATOR; the two methods must stay paired.
     */
    @Override
    public void parcelSettings(final Parcel parcel, final WebOSSettings settings) {
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    @Override
    public WebOSSettings unparcelSettings(final Parcel parcel) {
        // The settings come from SettingsParcel's reading constructor, so the caller gets a new
        // WebOSSettings, not the object that was passed to parcelSettings.
        return parcel.readTypedObject(SettingsParcel.CREATOR).settings;
    }

    /**
     * Only the group's speakers go on the wire. Each is wrapped in a DeviceParcel so that
     * writeTypedList can write it through DeviceParcel.writeToParcel, and an empty group writes an
     * empty list.
     */
    @Override
    public void parcelData(final Parcel parcel, final MediaProviders.MediaPlayerGroup providerData) {
        List<DeviceParcel> list = new ArrayList<>();
        for (MediaProviders.MediaPlayer2 device : providerData.getSpeakers()) {
            list.add(new DeviceParcel(device));
        }
        parcel.writeTypedList(list);
    }

    @Override
    public MediaProviders.MediaPlayerGroup unparcelProviderData(final Parcel in) {
        final List<MediaProviders.MediaPlayer2> devices = new ArrayList<>();
        // createTypedArrayList pairs with the writeTypedList in parcelData and rebuilds each entry
        // through DeviceParcel.CREATOR.
        for (DeviceParcel parcel : in.createTypedArrayList(DeviceParcel.CREATOR)) {
            devices.add(parcel.device);
        }
        // The returned group hands out the same list instance on every getSpeakers call, so a
        // change made through one call is seen by the next.
        return new MediaProviders.MediaPlayerGroup() {
            @Override
            public List<? extends MediaProviders.MediaPlayer2> getSpeakers() {
                return devices;
            }
        };
    }

    /**
     * Exposes a local provider to another process. The stub written here receives each remote call
     * and forwards it to provider, and it wraps the listener and callback objects sent from the
     * other side so that provider results go back over them. A ServiceException from provider is
     * rethrown as RuntimeException because the stub methods declare only RemoteException; a
     * RemoteException while calling back is wrapped in ServiceException for the provider.
     */
    @Override
    public void parcelRemote(final Parcel parcel, final MediaProviders.MediaProvider provider) {
        parcel.writeInterface(new WebOsProviderService.Stub() {
            @Override
            public void registerListener(WebOsStatusListener webOsStatusListener) throws RemoteException {
                try {
                    provider.setListener(new MediaProviders.MediaProvider.MediaStopListener() {
                        @Override
                        public void onDeviceAdded(String id) throws ServiceException {
                            try {
                                webOsStatusListener.onDeviceUpdate(id);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                webOsStatusListener.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                webOsStatusListener.onError();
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
            public void removeDevice(String id) throws RemoteException {
                try {
                    provider.removeDevice(id);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void pairDevice(String id, SimpleCallback callback) throws RemoteException {
                try {
                    provider.setCallback(id, new MediaProviders.MediaProvider.MediaCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
            public void subscribeDeviceList(String deviceId, WebOsDeviceListCallback callback) throws RemoteException {
                try {
                    provider.fetchSpeakers(deviceId, new MediaProviders.MediaProvider.MediaItemsCallback() {
                        @Override
                        public void onSpeakers(List<MediaProviders.MediaItem> items) throws ServiceException {
                            List<WebOSItemParcel> parcel = new ArrayList<>();
                            for (final MediaProviders.MediaItem item : items) {
                                parcel.add(new WebOSItemParcel(item.getId(), item.getTitle()));
                            }
                            try {
                                callback.deliverDevices(parcel);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
            public void subscribeDevices(String id, WebOsDeviceListener callback) throws RemoteException {
                try {
                    provider.fetchButtons(id, new MediaProviders.MediaProvider.MediaAppsCallback() {
                        @Override
                        public void onButtons(List<MediaProviders.MediaApp> apps) throws ServiceException {
                            List<AppParcel> parcel = new ArrayList<>();
                            for (final MediaProviders.MediaApp app : apps) {
                                parcel.add(new AppParcel(app.getId(), app.getLabel(), app.getAppId()));
                            }
                            try {
                                callback.deliverDevices(parcel);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void addProvider(SettingsParcel settings) throws RemoteException {
                try {
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Rebuilds a MediaProvider on the receiving side from the binder that parcelRemote wrote. Each
     * method forwards to the matching WebOsProviderService call and turns a RemoteException into a
     * ServiceException. Callbacks handed in are exposed as local stubs so the remote side can call
     * back into them; a ServiceException thrown by a local callback is rethrown as
     * RuntimeException because the stub methods declare only RemoteException.
     */
    @Override
    public MediaProviders.MediaProvider unparcelRemoteProvider(Parcel parcel) {
        final WebOsProviderService service = WebOsProviderService.Stub.asInterface(parcel.readBinder());
        return new MediaProviders.MediaProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast requires the Schema to be a WebOSSettings; any other Schema fails with
                // ClassCastException before a remote call is made.
                addProvider((WebOSSettings) settings);
            }

            public void addProvider(WebOSSettings settings) throws ServiceException {
                try {
                    service.addProvider(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }


            @Override
            public void setListener(final MediaStopListener listener) throws ServiceException {
                try {
                    // The other side's registerListener receives this stub, and its onDeviceUpdate
                    // arrives back here as the listener's onDeviceAdded.
                    service.registerListener(new WebOsStatusListener.Stub() {
                        @Override
                        public void onDeviceUpdate(String id) throws RemoteException {
                            try {
                                listener.onDeviceAdded(id);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                listener.onStop();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                listener.onError();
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
            public void removeDevice(String id) throws ServiceException {
                try {
                    service.removeDevice(id);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(String code, final MediaCallback callback) throws ServiceException {
                try {
                    // The code parameter travels as the id argument of pairDevice.
                    service.pairDevice(code, new SimpleCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
            public void fetchSpeakers(String id, final MediaItemsCallback callback) throws ServiceException {
                try {
                    service.subscribeDeviceList(id, new WebOsDeviceListCallback.Stub() {
                        @Override
                        public void deliverDevices(List<WebOSItemParcel> items) throws RemoteException {
                            // Each WebOSItemParcel is wrapped in a MediaItem view over its id and
                            // title, reversing the copy made in parcelRemote's
                            // subscribeDeviceList.
                            List<MediaProviders.MediaItem> parcel = new ArrayList<>();
                            for (final WebOSItemParcel item : items) {
                                parcel.add(new MediaProviders.MediaItem() {
                                    @Override
                                    public String getId() {
                                        return item.id;
                                    }

                                    @Override
                                    public String getTitle() {
                                        return item.title;
                                    }
                                });
                            }
                            try {
                                callback.onSpeakers(parcel);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
            public void fetchButtons(String id, final MediaAppsCallback callback) throws ServiceException {
                try {
                    service.subscribeDevices(id, new WebOsDeviceListener.Stub() {
                        @Override
                        public void deliverDevices(List<AppParcel> parcels) throws RemoteException {
                            // Each AppParcel is wrapped back into a MediaApp, reversing the copy
                            // made in parcelRemote's subscribeDevices.
                            List<MediaProviders.MediaApp> devices = new ArrayList<>();
                            for (final AppParcel parcel : parcels) {
                                devices.add(new MediaProviders.MediaApp() {
                                    @Override
                                    public String getId() {
                                        return parcel.id;
                                    }

                                    @Override
                                    public String getLabel() {
                                        return parcel.label;
                                    }

                                    @Override
                                    public String getAppId() {
                                        return parcel.appId;
                                    }
                                });
                            }
                            try {
                                callback.onButtons(devices);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
        };
    }

    /**
     * Ties this parceler to the WEB_OS provider type.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return WebOSProvider.Type.WEB_OS;
    }
}
