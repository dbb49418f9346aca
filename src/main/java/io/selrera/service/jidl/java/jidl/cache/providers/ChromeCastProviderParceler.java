/*
 * Converts a cast provider's settings, its device list and a live provider object to and from
 * Parcels for an RPC boundary. Settings and devices are copied by value through Parcelable
 * carriers whose writer and reader must keep the same field order. parcelRemote exports a local
 * RemoteProvider as a ChromeCastListener stub, and unparcelRemoteProvider wraps the received
 * binder in a RemoteProvider proxy that forwards each call to it. Scan and refresh callbacks
 * travel back as their own stubs, with error enums sent as ordinals. RemoteException becomes
 * ServiceException for callers, and ServiceException becomes RuntimeException inside stubs.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.ChromeCastProvider;
import io.selrera.service.jidl.java.callbacks.ChromeCastListener;
import io.selrera.service.jidl.java.callbacks.DeviceCallback;
import io.selrera.service.jidl.java.callbacks.PlaybackListener;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.ChromeCastSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so one parceler can serve any number of parcels and threads.
 */
public class ChromeCastProviderParceler implements ProviderParceler<ChromeCastSettings, ChromeCastProvider.CastDeviceList, ChromeCastProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, ChromeCastSettings settings) {
        // CastSettingsParcel writes no fields, so only the typed-object wrapper reaches the wire.
        parcel.writeTypedObject(new CastSettingsParcel(settings));
    }

    @Override
    public ChromeCastSettings unparcelSettings(Parcel parcel) {
        // Must pair with the CastSettingsParcel written by parcelSettings. The settings returned
        // are a fresh ChromeCastSettings.
        CastSettingsParcel settingsParcel = parcel.readTypedObject(CastSettingsParcel.CREATOR);
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel parcel, ChromeCastProvider.CastDeviceList castDeviceList) {
        // Each device is wrapped so writeTypedList can call its writeToParcel; an empty list is
        // read back by unparcelProviderData as an empty device list.
        List<CastDeviceParcel> ret = new ArrayList<>();
        for (ChromeCastProvider.CastDevice device : castDeviceList.getDevices()) {
            ret.add(new CastDeviceParcel(device));
        }
        parcel.writeTypedList(ret);
    }

    @Override
    public ChromeCastProvider.CastDeviceList unparcelProviderData(Parcel parcel) {
        final List<ChromeCastProvider.CastDevice> ret = new ArrayList<>();
        // Must pair with the writeTypedList in parcelData; the devices come out as read-only
        // snapshots.
        List<CastDeviceParcel> list = parcel.createTypedArrayList(CastDeviceParcel.CREATOR);
        for (CastDeviceParcel castDeviceParcel : list) {
            ret.add(castDeviceParcel.device);
        }
        // getDevices returns the same captured list on every call, so changes to it are shared by
        // all callers.
        return new ChromeCastProvider.CastDeviceList() {
            @Override
            public List<? extends ChromeCastProvider.CastDevice> getDevices() {
                return ret;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final ChromeCastProvider.RemoteProvider remoteProvider) {
        // Receives proxy calls from unparcelRemoteProvider. notifyMessage carries onDeviceFound.
        parcel.writeInterface(new ChromeCastListener.Stub() {
            @Override
            public void scan(final PlaybackListener playbackListener) throws RemoteException {
                try {
                    remoteProvider.scan(new ChromeCastProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String address) throws ServiceException {
                            try {
                                playbackListener.notifyMessage(address);
                            } catch (RemoteException e) {
                                // A failed delivery to the remote listener reaches the provider as
                                // a ServiceException.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                playbackListener.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(ChromeCastProvider.RemoteProvider.ScanCallback.Error error) throws ServiceException {
                            try {
                                // Errors cross as the enum ordinal and the proxy maps them back
                                // with values()[ordinal], so both sides need the same constant
                                // order; e.g. the third constant is sent as 2 and comes back as
                                // values()[2].
                                playbackListener.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // Stub methods may only throw RemoteException, so a provider's
                    // ServiceException is rethrown unchecked; the stub methods below follow the
                    // same rule.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void refresh(String deviceAddress, final DeviceCallback callback) throws RemoteException {
                try {
                    remoteProvider.refresh(deviceAddress, new ChromeCastProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(ChromeCastProvider.RemoteProvider.RefreshCallback.Error error) throws ServiceException {
                            try {
                                // Same ordinal encoding as the scan errors, here for
                                // RefreshCallback.Error.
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
            public void removeDevice(String deviceAddress) throws RemoteException {
                try {
                    remoteProvider.removeDevice(deviceAddress);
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
            public void bind(CastSettingsParcel settings) throws RemoteException {
                try {
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public ChromeCastProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the raw binder into a ChromeCastListener whose calls land in the stub
        // written by parcelRemote.
        final ChromeCastListener listener = ChromeCastListener.Stub.asInterface(parcel.readBinder());
        // Every method forwards to listener and turns RemoteException into ServiceException, so
        // callers handle only ServiceException.
        return new ChromeCastProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Throws ClassCastException for any Schema other than an ChromeCastSettings.
                bindSettings((ChromeCastSettings) settings);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    listener.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void scan(final ScanCallback callback) throws ServiceException {
                try {
                    // A new PlaybackListener stub is sent per scan so the remote provider can call
                    // back into callback; notifyMessage is mapped back to onDeviceFound.
                    listener.scan(new PlaybackListener.Stub() {
                        @Override
                        public void notifyMessage(final String address) throws RemoteException {
                            try {
                                callback.onDeviceFound(address);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                callback.onStop();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // values()[error] indexes by ordinal; a number outside the enum's
                                // range throws ArrayIndexOutOfBoundsException inside this stub.
                                callback.onError(ChromeCastProvider.RemoteProvider.ScanCallback.Error.values()[error]);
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
            public void refresh(String deviceAddress, final RefreshCallback callback) throws ServiceException {
                try {
                    // The RefreshCallback is exported as a DeviceCallback stub, and integer errors
                    // are mapped back to RefreshCallback.Error the same way as scan errors.
                    listener.refresh(deviceAddress, new DeviceCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                callback.onError(ChromeCastProvider.RemoteProvider.RefreshCallback.Error.values()[error]);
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
            public void removeDevice(String deviceAddress) throws ServiceException {
                try {
                    listener.removeDevice(deviceAddress);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
            // Reached only through bind, since the proxy's static type does not declare it.
            // CastSettingsParcel writes nothing, so the remote bind gets a new default settings
            // object.
            public void bindSettings(ChromeCastSettings settings) throws ServiceException {
                try {
                    listener.bind(new CastSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The fully qualified name is needed because the imported ChromeCastProvider refers to the
        // cache-side type, not the one that defines Type.
        return io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST;
    }

    /**
     * Carrier for ChromeCastSettings, which has no fields. Nothing is written, and reading always yields
     * a new instance.
     */
    public static class CastSettingsParcel implements Parcelable {
        /**
         * The caller's instance on the writing side, and a new default instance on the reading
         * side.
         */
        public final ChromeCastSettings settings;

        public CastSettingsParcel(ChromeCastSettings settings) {
            this.settings = settings;
        }

        // The settings carry no fields, so a fresh instance is created on read.
        protected CastSettingsParcel(Parcel in) {
            settings = new ChromeCastSettings();
        }

        @Override
        public void writeToParcel(Parcel dest) {
        }

        /**
         * Used by readTypedObject in unparcelSettings to rebuild the carrier.
         */
        public static final Creator<CastSettingsParcel> CREATOR = new Creator<CastSettingsParcel>() {
            @Override
            public CastSettingsParcel createFromParcel(Parcel in) {
                return new CastSettingsParcel(in);
            }

            @Override
            public CastSettingsParcel[] newArray(int size) {
                return new CastSettingsParcel[size];
            }
        };
    }

    /**
     * Copies one cast device by value as address, name and connected flag.
     */
    public static class CastDeviceParcel implements Parcelable {
        public final ChromeCastProvider.CastDevice device;

        public CastDeviceParcel(ChromeCastProvider.CastDevice device) {
            this.device = device;
        }

        protected CastDeviceParcel(Parcel in) {
            // Reads in the order address, name, connected, which must match writeToParcel or every
            // later field is misread.
            final String address = in.readString();
            final String name = in.readString();
            final boolean connected = in.readBoolean();
            // The rebuilt device is an immutable snapshot returning the three values read above.
            device = new ChromeCastProvider.CastDevice() {
                @Override
                public String getAddress() {
                    return address;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // Order matches the reading constructor; changing one side alone breaks the rest of
            // the parcel.
            dest.writeString(device.getAddress());
            dest.writeString(device.getName());
            dest.writeBoolean(device.isConnected());
        }

        /**
         * Used by createTypedArrayList in unparcelProviderData to rebuild each device.
         */
        public static final Creator<CastDeviceParcel> CREATOR = new Creator<CastDeviceParcel>() {
            @Override
            public CastDeviceParcel createFromParcel(Parcel in) {
                return new CastDeviceParcel(in);
            }

            @Override
            public CastDeviceParcel[] newArray(int size) {
                return new CastDeviceParcel[size];
            }
        };
    }
}
