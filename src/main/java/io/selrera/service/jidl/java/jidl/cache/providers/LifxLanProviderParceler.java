/*
 * Moves a LIFX LAN provider's settings, discovered devices and control handle across a
 * Parcel-based RPC link, in both directions. Settings and devices travel inside small Parcelable
 * wrappers whose CREATORs rebuild them on the receiving side. The control handle is sent as a
 * binder: parcelRemote exports a stub that forwards each incoming call to a local RemoteProvider,
 * and unparcelRemoteProvider wraps the received binder in a RemoteProvider that sends each call
 * back over the link. Callbacks are bridged the same way in the opposite direction, with error
 * enums carried as ordinals. Each parcel method writes exactly what its unparcel counterpart
 * reads, so the two must run at the same Parcel position and be changed together.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.LifxLanProvider;
import io.selrera.service.jidl.java.callbacks.LifxLanCallback;
import io.selrera.service.jidl.java.callbacks.LifxLanService;
import io.selrera.service.jidl.java.callbacks.StatusCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The three type arguments fix which settings, data and remote-provider types the generic
 * ProviderParceler methods accept and return for the LAN provider.
 */
public class LifxLanProviderParceler implements ProviderParceler<LifxLanProviderSettings, LifxLanProvider.LanDeviceGroup, LifxLanProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel out, LifxLanProviderSettings settings) {
        // LanSettingsParcel writes no fields, so only the typed-object wrapper is sent. The reader
        // gets a new LifxLanProviderSettings, not this instance.
        out.writeTypedObject(new LanSettingsParcel(settings));
    }

    @Override
    public LifxLanProviderSettings unparcelSettings(Parcel in) {
        // The Parcel must be positioned where parcelSettings wrote the typed object; what comes
        // back is built by LanSettingsParcel.CREATOR.
        LanSettingsParcel parcel = in.readTypedObject(LanSettingsParcel.CREATOR);
        return parcel.settings;
    }

    @Override
    public void parcelData(Parcel out, LifxLanProvider.LanDeviceGroup data) {
        // Each device is wrapped in a LanDeviceParcel so writeTypedList can call its
        // writeToParcel; list order is the order getDevices returns.
        List<LanDeviceParcel> parcels = new ArrayList<>();
        for (LifxLanProvider.LanDevice device : data.getDevices())
            parcels.add(new LanDeviceParcel(device));
        out.writeTypedList(parcels);
    }

    @Override
    public LifxLanProvider.LanDeviceGroup unparcelProviderData(Parcel in) {
        final List<LifxLanProvider.LanDevice> devices = new ArrayList<>();
        // Reads the list parcelData wrote, rebuilding each entry through LanDeviceParcel.CREATOR,
        // so the devices come back in the sender's order as snapshots of their five fields.
        List<LanDeviceParcel> deviceParcels = in.createTypedArrayList(LanDeviceParcel.CREATOR);
        for (LanDeviceParcel parcel : deviceParcels)
            devices.add(parcel.device);
        // The group hands out the same ArrayList on every getDevices call, so a caller that
        // changes it changes what later callers see.
        return new LifxLanProvider.LanDeviceGroup() {
            @Override
            public List<? extends LifxLanProvider.LanDevice> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final LifxLanProvider.RemoteProvider provider) {
        // This stub is the receiving end of the handle: the peer calls its methods over the link
        // and each one forwards to provider. Stub methods may throw only RemoteException, so a
        // ServiceException from provider is rethrown as an unchecked RuntimeException.
        out.writeInterface(new LifxLanService.LifxLanServiceStub() {
            @Override
            public void addListener(final StatusCallback scan) throws RemoteException {
                try {
                    // The remote StatusCallback is adapted into a ScanCallback: each scan event
                    // from provider is relayed to scan, and a RemoteException during that relay
                    // reaches provider as a ServiceException.
                    provider.startScan(new LifxLanProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String deviceJson) throws ServiceException {
                            try {
                                scan.sendMessage(deviceJson);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                scan.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The enum is sent as its position, and the proxy's StatusCallback
                                // turns it back with ScanCallback.Error.values()[error]; a
                                // constant sent as 2 returns as values()[2], which names the same
                                // constant only while both ends keep the same constant order.
                                scan.onError(error.ordinal());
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
            public void bindCallback(String request, final io.selrera.service.jidl.java.callbacks.LifxLanCallback callback) throws RemoteException {
                try {
                    // request is handed to provider.refresh unchanged, with the remote
                    // LifxLanCallback adapted into a RefreshCallback that relays success or the
                    // error ordinal back to the peer.
                    provider.refresh(request, new LifxLanProvider.RemoteProvider.RefreshCallback() {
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
            public void removeDevice(String macAddress) throws RemoteException {
                try {
                    provider.removeDevice(macAddress);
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
            public void addProvider(LanSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // settingsParcel.settings is the fresh LifxLanProviderSettings that LanSettingsParcel
                    // builds on read.
                    provider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public LifxLanProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // Reads the binder that parcelRemote wrote with writeInterface; asInterface gives a
        // LifxLanService whose calls run on that stub on the other side.
        final LifxLanService lanService = LifxLanService.LifxLanServiceStub.asInterface(in.readBinder());
        return new LifxLanProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // settings must be an LifxLanProviderSettings. Any other Schema fails this cast with
                // ClassCastException.
                applySettings((LifxLanProviderSettings)settings);
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // A local stub is handed to the peer as its StatusCallback, so the peer's scan
                    // events arrive here and pass to scanCallback; a ServiceException from
                    // scanCallback is rethrown unchecked because these methods may throw only
                    // RemoteException.
                    lanService.addListener(new StatusCallback.Stub() {
                        @Override
                        public void sendMessage(String deviceJson) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(deviceJson);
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

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // An int outside 0 to values().length - 1 makes this index throw
                                // ArrayIndexOutOfBoundsException before scanCallback is reached.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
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
            public void removeDevice(String macAddress) throws ServiceException {
                try {
                    // Each proxy method makes one call on lanService and turns a RemoteException
                    // into a ServiceException; the peer's stub receives the arguments exactly as
                    // given here.
                    lanService.removeDevice(macAddress);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String request, final RefreshCallback callback) throws ServiceException {
                try {
                    // Calls bindCallback on the peer, whose stub runs provider.refresh with the
                    // same request and a RefreshCallback that reports back to the stub below.
                    lanService.bindCallback(request, new LifxLanCallback.LifxLanCallbackStub() {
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
                                callback.onError(RefreshCallback.Error.values()[error]);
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
                    lanService.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Within this class bind is the caller; the settings reach the peer's addProvider
            // wrapped in a LanSettingsParcel.
            public void applySettings(LifxLanProviderSettings settings) throws ServiceException {
                try {
                    lanService.addProvider(new LanSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The constant comes from the actions-side LifxLanProvider, not the service-side class
        // imported above that shares its simple name.
        return io.selrera.actions.java.providers.LifxLanProvider.Type.LIFX_LAN;
    }

    /**
     * Lets LifxLanProviderSettings travel as a Parcelable. No fields are written, and reading builds a new
     * instance.
     */
    static public class LanSettingsParcel implements Parcelable {
        /**
         * On the sending side this is the caller's instance; on the receiving side it is the
         * default instance the Parcel constructor creates.
         */
        public final LifxLanProviderSettings settings;

        public LanSettingsParcel(LifxLanProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled fields; a fresh instance is created on read.
        protected LanSettingsParcel(Parcel in) {
            settings = new LifxLanProviderSettings();
        }

        /**
         * readTypedObject in unparcelSettings uses this to rebuild the wrapper.
         */
        public static final Creator<LanSettingsParcel> CREATOR = new Creator<LanSettingsParcel>() {
            @Override
            public LanSettingsParcel createFromParcel(Parcel in) {
                return new LanSettingsParcel(in);
            }

            @Override
            public LanSettingsParcel[] newArray(int size) {
                return new LanSettingsParcel[size];
            }
        };

        /**
         * Writing nothing keeps this in step with the Parcel constructor, which reads nothing; a
         * field added to one side must be added to the other at the same position.
         */
        @Override
        public void writeToParcel(Parcel out) {
        }
    }

    /**
     * Carries one LanDevice as five values: MAC address, IP and name as strings, then flags and
     * port as ints.
     */
    static public class LanDeviceParcel implements Parcelable {
        public final LifxLanProvider.LanDevice device;

        public LanDeviceParcel(LifxLanProvider.LanDevice device) {
            this.device = device;
        }

        /**
         * Reads must follow writeToParcel's order; flags and port are both ints, so swapping them
         * here would not fail but would exchange their values.
         */
        protected LanDeviceParcel(Parcel in) {
            final String mac = in.readString();
            final String ip = in.readString();
            final String name = in.readString();
            final int flags = in.readInt();
            final int port = in.readInt();
            // The rebuilt device is a fixed snapshot whose getters return the values read above
            // and never change.
            device = new LifxLanProvider.LanDevice() {
                @Override
                public String getMacAddress() {
                    return mac;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public int getFlags() {
                    return flags;
                }

                @Override
                public int getPort() {
                    return port;
                }
            };
        }

        public static final Creator<LanDeviceParcel> CREATOR = new Creator<LanDeviceParcel>() {
            @Override
            public LanDeviceParcel createFromParcel(Parcel in) {
                return new LanDeviceParcel(in);
            }

            @Override
            public LanDeviceParcel[] newArray(int size) {
                return new LanDeviceParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out) {
            // Each getter is read once, in the order the Parcel constructor expects.
            out.writeString(device.getMacAddress());
            out.writeString(device.getIp());
            out.writeString(device.getName());
            out.writeInt(device.getFlags());
            out.writeInt(device.getPort());
        }
    }
}
