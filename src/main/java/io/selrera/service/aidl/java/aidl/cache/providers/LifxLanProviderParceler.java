/*
 * Carries LIFX LAN provider settings, device lists and a remote provider handle across a binder
 * boundary, converting between the provider interfaces and Parcelable or AIDL types. Settings go
 * through LifxSettingsWrapper, which writes nothing, so the receiver gets default settings.
 * Devices travel as LifxDevice entries of five fields each and come back as anonymous read-only
 * LanDevice objects. parcelRemote exports a local RemoteProvider as an ILifxRemoteProvider stub,
 * and unparcelRemoteProvider wraps the received binder back into a RemoteProvider. Between the two
 * sides, exceptions are switched between ServiceException and RemoteException or
 * IllegalStateException, and callback error enums travel as ordinals.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ILifxRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.ILifxRemoteProvider;
import io.selrera.service.aidl.java.cache.providers.ILifxScanCallback;
import io.selrera.service.java.cache.providers.LifxLanProvider;
import io.selrera.settings.java.providers.LifxLanProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method has a matching unparcel method that expects exactly its layout, so the two
 * methods of a pair must change together.
 */
public class LifxLanProviderParceler implements ProviderParceler<LifxLanProviderSettings, LifxLanProvider.LanDeviceGroup, LifxLanProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel out, LifxLanProviderSettings settings) {
        // Only the wrapper is written, and its writeToParcel has an empty body, so none of the
        // settings' contents reach the receiver.
        ParcelHelper.writeParcelable(out, new LifxSettingsWrapper(settings), 0);
    }

    @Override
    public LifxLanProviderSettings unparcelSettings(Parcel in) {
        // The CREATOR builds a new LifxLanProviderSettings without reading the parcel, so the
        // result is a default instance rather than the sender's.
        LifxSettingsWrapper wrapper = ParcelHelper.readParcelable(in, LifxSettingsWrapper.CREATOR);
        return wrapper.settings;

    }

    @Override
    public void parcelData(Parcel out, LifxLanProvider.LanDeviceGroup data) {
        // Each LanDevice is wrapped in a LifxDevice so writeTypedList can write its five fields.
        // An empty group writes a count of zero and reads back as an empty list.
        List<LifxDevice> lights = new ArrayList<>();
        List<? extends LifxLanProvider.LanDevice> hubs = data.getDevices();
        for (LifxLanProvider.LanDevice hub : hubs) {
            lights.add(new LifxDevice(hub));
        }
        out.writeTypedList(lights);
    }

    @Override
    public LifxLanProvider.LanDeviceGroup unparcelProviderData(Parcel in) {
        // createTypedArrayList rebuilds each entry with LifxDevice.CREATOR, in the order that
        // parcelData wrote them.
        List<LifxDevice> aidlLights = in.createTypedArrayList(LifxDevice.CREATOR);
        final List<LifxLanProvider.LanDevice> lights = new ArrayList<>();
        for (LifxDevice aidlLight : aidlLights) {
            lights.add(aidlLight.device);
        }
        // The group is a view over the list built above, so every getDevices call returns that
        // same list.
        return new LifxLanProvider.LanDeviceGroup() {
            @Override
            public List<? extends LifxLanProvider.LanDevice> getDevices() {
                return lights;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final LifxLanProvider.RemoteProvider remoteProvider) {
        // The stub receives calls from the other process and forwards them to remoteProvider. Each
        // AIDL callback it receives is wrapped so the local provider can report back through it.
        out.writeStrongInterface(new ILifxRemoteProvider.Stub() {

            @Override
            public void startScan(final ILifxScanCallback aidlScanCallback) throws RemoteException {
                try {
                    remoteProvider.startScan(new LifxLanProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String lightMac) throws io.selrera.service.ServiceException {
                            try {
                                // If the remote scan callback cannot be reached, or it passes back
                                // an IllegalStateException, the local provider gets a
                                // ServiceException instead.
                                aidlScanCallback.onDeviceFound(lightMac);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws io.selrera.service.ServiceException {
                            try {
                                aidlScanCallback.onStop();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws io.selrera.service.ServiceException {
                            try {
                                // The error goes out as its ordinal, and the other side maps it
                                // back with values()[ordinal], so the Error constants must be
                                // declared in the same order on both sides. For example, the first
                                // constant travels as 0.
                                aidlScanCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }
                    });
                } catch (io.selrera.service.ServiceException e) {
                    // A stub method may only throw RemoteException or unchecked exceptions, so the
                    // ServiceException becomes an IllegalStateException that holds only its
                    // toString text. On a two-way call the binder can return that type to the
                    // caller.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refresh(String gatewayMac, final ILifxRefreshCallback aidlRefreshCallback) throws RemoteException {
                try {
                    // The refresh callback is relayed the same way as the scan callback: success
                    // is passed straight through, and errors are sent as ordinals.
                    remoteProvider.refresh(gatewayMac, new LifxLanProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws io.selrera.service.ServiceException {
                            try {
                                aidlRefreshCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws io.selrera.service.ServiceException {
                            try {
                                aidlRefreshCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }
                    });
                } catch (io.selrera.service.ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeDevice(String deviceId) throws RemoteException {
                try {
                    remoteProvider.removeDevice(deviceId);
                } catch (io.selrera.service.ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (io.selrera.service.ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setSettings(LifxSettingsWrapper settingsWrapper) throws RemoteException {
                try {
                    // The wrapper holds a freshly constructed LifxLanProviderSettings, since none of the
                    // sender's settings are written.
                    remoteProvider.bind(settingsWrapper.settings);
                } catch (io.selrera.service.ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public LifxLanProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // asInterface gives a proxy when the binder comes from another process, or the stub itself
        // when that stub was created in this process.
        final ILifxRemoteProvider aidlProvider = ILifxRemoteProvider.Stub.asInterface(in.readStrongBinder());
        return new LifxLanProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws io.selrera.service.ServiceException {
                // A Schema that is not a LifxLanProviderSettings fails here with ClassCastException.
                setSettings((LifxLanProviderSettings) settings);
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws io.selrera.service.ServiceException {
                try {
                    // A new ILifxScanCallback stub is made for every scan, so events from one scan
                    // reach only that scan's callback.
                    aidlProvider.startScan(new ILifxScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String lightMac) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(lightMac);
                            } catch (io.selrera.service.ServiceException e) {
                                // An AIDL callback may only throw RemoteException or unchecked
                                // exceptions, so a ServiceException from the local callback
                                // becomes an IllegalStateException that carries just its text.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                scanCallback.onStop();
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Maps the received ordinal back to the enum. A number outside 0
                                // to values().length - 1 throws ArrayIndexOutOfBoundsException,
                                // which this catch does not handle.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // Binder failures, and any IllegalStateException returned from the far stub,
                    // both reach the caller as ServiceException.
                    throw new io.selrera.service.ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String lightMac) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.removeDevice(lightMac);
                } catch (RemoteException | IllegalStateException e) {
                    throw new io.selrera.service.ServiceException(e);
                }
            }

            @Override
            public void refresh(String lightMac, final RefreshCallback refreshCallback) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.refresh(lightMac, new ILifxRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new io.selrera.service.ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new io.selrera.service.ServiceException(e);
                }
            }

            // Called by bind after the cast. The wrapper it sends writes nothing, so the stub side
            // binds a default LifxLanProviderSettings.
            public void setSettings(LifxLanProviderSettings settings) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.setSettings(new LifxSettingsWrapper(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new io.selrera.service.ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the LifxLanProvider in the actions package, which is a
        // different class from the LifxLanProvider imported above.
        return io.selrera.actions.java.providers.LifxLanProvider.Type.LIFX_LAN;
    }

    /**
     * Parcelable holder for LifxLanProviderSettings. Nothing is written, so the receiver always gets a new
     * default instance.
     */
    public static class LifxSettingsWrapper implements Parcelable {
        public final LifxLanProviderSettings settings;

        public LifxSettingsWrapper(LifxLanProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no data, so a fresh instance is created instead of reading the parcel.
        protected LifxSettingsWrapper(Parcel in) {
            settings = new LifxLanProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes no bytes, matching the Parcel constructor, which reads none. This keeps any later
         * data in the same parcel aligned for the reader.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Passed to ParcelHelper.readParcelable in unparcelSettings to rebuild the wrapper on the
         * receiving side.
         */
        public static final Creator<LifxSettingsWrapper> CREATOR = new Creator<LifxSettingsWrapper>() {
            @Override
            public LifxSettingsWrapper createFromParcel(Parcel in) {
                return new LifxSettingsWrapper(in);
            }

            @Override
            public LifxSettingsWrapper[] newArray(int size) {
                return new LifxSettingsWrapper[size];
            }
        };
    }

    /**
     * Parcelable form of a LanDevice, written and read as mac, ip, name, flags and port, in that
     * order.
     */
    public static class LifxDevice implements Parcelable {
        public final LifxLanProvider.LanDevice device;

        public LifxDevice(LifxLanProvider.LanDevice device) {
            this.device = device;
        }

        /**
         * Reads the five fields in the same order writeToParcel wrote them. Because flags and port
         * are both ints, swapping the two readInt calls would silently exchange their values
         * rather than fail.
         */
        protected LifxDevice(Parcel in) {
            final String mac = in.readString();
            final String ip = in.readString();
            final String name = in.readString();
            final int flags = in.readInt();
            final int port = in.readInt();
            // The anonymous LanDevice only returns the values read above, so the receiver holds a
            // detached snapshot of the sender's device.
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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags parameter here is the parcel write flag and is separate from the device's
         * getFlags value written below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(device.getMacAddress());
            dest.writeString(device.getIp());
            dest.writeString(device.getName());
            dest.writeInt(device.getFlags());
            dest.writeInt(device.getPort());
        }

        public static final Creator<LifxDevice> CREATOR = new Creator<LifxDevice>() {
            @Override
            public LifxDevice createFromParcel(Parcel in) {
                return new LifxDevice(in);
            }

            @Override
            public LifxDevice[] newArray(int size) {
                return new LifxDevice[size];
            }
        };
    }
}
