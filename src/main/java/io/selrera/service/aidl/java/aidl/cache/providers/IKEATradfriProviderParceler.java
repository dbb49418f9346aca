/*
 * Carries IKEA Tradfri provider settings, hub data and a remote provider handle across a binder
 * boundary, converting between the provider's plain interfaces and Parcelable or AIDL types.
 * Settings travel through TradfriSettingsWrapper, which writes nothing, so the receiver ends up
 * with a fresh default settings object. Hub lists are flattened into TradfriGateway entries, each
 * carrying its TradfriDevice list, and are rebuilt on the other side as anonymous read-only views
 * over the values read back. The remote provider is exported as an ITradfriProvider stub on one
 * side and wrapped back into a RemoteProvider on the other. Each side translates errors between
 * ServiceException and the RemoteException or IllegalStateException the binder layer uses, and
 * callback error enums are sent as their ordinals.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IAuthenticateCallback;
import io.selrera.service.aidl.java.cache.providers.IRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.IScanCallback;
import io.selrera.service.aidl.java.cache.providers.ITradfriProvider;
import io.selrera.service.java.cache.providers.IKEATradfriProvider;
import io.selrera.settings.java.providers.IKEATradfriSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method has a matching unparcel method that expects exactly the layout its partner
 * wrote, so the two methods of a pair must change together.
 */
public class IKEATradfriProviderParceler implements ProviderParceler<IKEATradfriSettings, IKEATradfriProvider.HubList, IKEATradfriProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel out, IKEATradfriSettings settings) {
        // Only the wrapper is written, and its writeToParcel writes no bytes, so nothing the
        // settings object holds reaches the parcel.
        ParcelHelper.writeParcelable(out, new TradfriSettingsWrapper(settings), 0);
    }

    @Override
    public IKEATradfriSettings unparcelSettings(Parcel in) {
        // The CREATOR ignores the parcel and builds a new IKEATradfriSettings, so the returned
        // settings are defaults rather than the sender's instance.
        TradfriSettingsWrapper wrapper = ParcelHelper.readParcelable(in, TradfriSettingsWrapper.CREATOR);
        return wrapper.settings;

    }

    @Override
    public void parcelData(Parcel out, IKEATradfriProvider.HubList data) {
        // Each hub is wrapped in a TradfriGateway so that writeTypedList can call its
        // writeToParcel. The wrapper keeps a reference to the hub, and its getters are only read
        // at write time.
        List<TradfriGateway> gateways = new ArrayList<>();
        List<? extends IKEATradfriProvider.Hub> hubs = data.getHubs();
        for (IKEATradfriProvider.Hub hub : hubs) {
            gateways.add(new TradfriGateway(hub));
        }
        // unparcelProviderData reads this layout back with createTypedArrayList. An empty hub list
        // writes a count of zero and comes back as an empty list.
        out.writeTypedList(gateways);
    }

    @Override
    public IKEATradfriProvider.HubList unparcelProviderData(Parcel in) {
        // Each element is rebuilt by TradfriGateway.CREATOR, which reads the fields in the same
        // order that writeToParcel wrote them.
        List<TradfriGateway> aidlgateways = in.createTypedArrayList(TradfriGateway.CREATOR);
        final List<IKEATradfriProvider.Hub> gateways = new ArrayList<>();
        for (TradfriGateway aidlgateway : aidlgateways) {
            gateways.add(aidlgateway.gateway);
        }
        // The returned HubList is a view over the list built above, so every getHubs call returns
        // that same list.
        return new IKEATradfriProvider.HubList() {
            @Override
            public List<? extends IKEATradfriProvider.Hub> getHubs() {
                return gateways;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final IKEATradfriProvider.RemoteProvider remoteProvider) {
        // Exports the local provider as a binder object. Calls made on the ITradfriProvider proxy
        // in the other process arrive in this stub and are forwarded to remoteProvider, and the
        // AIDL callback proxies passed in are wrapped so the local provider can report back
        // through them.
        out.writeStrongInterface(new ITradfriProvider.Stub() {

            @Override
            public void setAction(final IScanCallback aidlScanCallback) throws RemoteException {
                try {
                    remoteProvider.scan(new IKEATradfriProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String gatewayMac) throws io.selrera.service.ServiceException {
                            try {
                                // If the remote callback cannot be reached, or it passes back an
                                // IllegalStateException, the error becomes a ServiceException, so
                                // the local provider only ever sees its own exception type.
                                aidlScanCallback.onDeviceFound(gatewayMac);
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
                                // Enums cross the binder as ordinals, so Error must declare its
                                // constants in the same order in both processes. For example, the
                                // third constant goes out as 2 and is read back as values()[2].
                                aidlScanCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }
                    });
                } catch (io.selrera.service.ServiceException e) {
                    // A stub method may only throw RemoteException or unchecked exceptions, so the
                    // ServiceException is rethrown as an IllegalStateException. On a two-way call
                    // the binder can return that type to the caller. Only the toString text
                    // survives, not the cause or the stack trace.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void authenticate(String gatewayMac, String code, final IAuthenticateCallback aidlAuthCallback) throws RemoteException {
                try {
                    remoteProvider.authenticate(gatewayMac, code, new IKEATradfriProvider.RemoteProvider.AuthenticateCallback() {
                        @Override
                        public void onSuccess() throws io.selrera.service.ServiceException {
                            try {
                                aidlAuthCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new io.selrera.service.ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) throws io.selrera.service.ServiceException {
                            try {
                                // ErrorCode also travels as its ordinal, so its constant order is
                                // shared with the unparcelling side, which reads it back with
                                // values()[errorCode].
                                aidlAuthCallback.onError(errorCode.ordinal());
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
            public void refresh(String gatewayMac, final IRefreshCallback aidlRefreshCallback) throws RemoteException {
                try {
                    remoteProvider.refresh(gatewayMac, new IKEATradfriProvider.RemoteProvider.RefreshCallback() {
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
            public void open(String deviceId) throws RemoteException {
                try {
                    // The AIDL open call is forwarded to removeDevice. unparcelRemoteProvider maps
                    // removeDevice onto open, so the two sides stay paired.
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
            public void setProvider(TradfriSettingsWrapper aidlSettings) throws RemoteException {
                try {
                    // The wrapper arriving here was rebuilt by its CREATOR, so bind receives a new
                    // default IKEATradfriSettings rather than the caller's object.
                    remoteProvider.bind(aidlSettings.settings);
                } catch (io.selrera.service.ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public IKEATradfriProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // asInterface returns a proxy when the binder comes from another process, or the stub
        // itself when that stub lives in this process. Either way, every call below goes through
        // the ITradfriProvider methods.
        final ITradfriProvider aidlProvider = ITradfriProvider.Stub.asInterface(in.readStrongBinder());
        // Mirrors the stub in parcelRemote. Each method forwards to the matching AIDL call and
        // wraps the local callback in a new Stub that the far side can call back on.
        return new IKEATradfriProvider.RemoteProvider() {
            @Override
            public void scan(final ScanCallback scanCallback) throws io.selrera.service.ServiceException {
                try {
                    // A new IScanCallback stub is created for each scan, so one scan's events
                    // reach only the callback passed to that call.
                    aidlProvider.setAction(new IScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String gatewayMac) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(gatewayMac);
                            } catch (io.selrera.service.ServiceException e) {
                                // An AIDL callback method may only throw RemoteException or
                                // unchecked exceptions, so a ServiceException from the local
                                // callback is rethrown as an IllegalStateException that carries
                                // only its text.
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
                                // The int is an ordinal written by the other side, and
                                // values()[error] maps it back to the enum. A value outside the
                                // enum's range throws ArrayIndexOutOfBoundsException, which this
                                // catch does not handle.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // Binder failures, and any IllegalStateException passed back from the far
                    // stub, both reach callers as ServiceException.
                    throw new io.selrera.service.ServiceException(e);
                }
            }

            @Override
            public void authenticate(String gatewayMac, String code, final AuthenticateCallback authCallback) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.authenticate(gatewayMac, code, new IAuthenticateCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                authCallback.onSuccess();
                            } catch (io.selrera.service.ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                authCallback.onError(AuthenticateCallback.ErrorCode.values()[errorCode]);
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
            public void refresh(String gatewayMac, final RefreshCallback refreshCallback) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.refresh(gatewayMac, new IRefreshCallback.Stub() {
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
            public void removeDevice(String deviceId) throws io.selrera.service.ServiceException {
                try {
                    // removeDevice travels as the AIDL open call, which the stub in parcelRemote
                    // routes back to removeDevice.
                    aidlProvider.open(deviceId);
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

            @Override
            public void bind(Schema settings) throws io.selrera.service.ServiceException {
                // bind accepts any Schema but casts it, so a Schema that is not an
                // IKEATradfriSettings throws ClassCastException here.
                setSettings((IKEATradfriSettings) settings);
            }

            // The settings are sent inside a TradfriSettingsWrapper that writes nothing, so the
            // stub side binds a new default settings object.
            public void setSettings(IKEATradfriSettings settings) throws io.selrera.service.ServiceException {
                try {
                    aidlProvider.setProvider(new TradfriSettingsWrapper(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new io.selrera.service.ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the IKEATradfriProvider in the actions package, which is a
        // different class from the IKEATradfriProvider imported above.
        return io.selrera.actions.java.providers.IKEATradfriProvider.Type.IKEA_TRADFRI;
    }

    /**
     * Parcelable holder for IKEATradfriSettings. Its writeToParcel writes nothing and its Parcel
     * constructor reads nothing, so a round trip yields a new default instance.
     */
    public static class TradfriSettingsWrapper implements Parcelable {
        public final IKEATradfriSettings settings;

        public TradfriSettingsWrapper(IKEATradfriSettings settings) {
            this.settings = settings;
        }

        // The settings carry no data, so a fresh instance is created instead of reading the parcel.
        protected TradfriSettingsWrapper(Parcel in) {
            settings = new IKEATradfriSettings();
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
        public static final Creator<TradfriSettingsWrapper> CREATOR = new Creator<TradfriSettingsWrapper>() {
            @Override
            public TradfriSettingsWrapper createFromParcel(Parcel in) {
                return new TradfriSettingsWrapper(in);
            }

            @Override
            public TradfriSettingsWrapper[] newArray(int size) {
                return new TradfriSettingsWrapper[size];
            }
        };
    }

    /**
     * Parcelable form of a Tradfri device, written as id and then name. The Parcel constructor
     * must read the two fields in that same order.
     */
    public static class TradfriDevice implements Parcelable {
        public final IKEATradfriProvider.Device device;

        public TradfriDevice(IKEATradfriProvider.Device device) {
            this.device = device;
        }

        /**
         * Reads id and then name, matching writeToParcel, and exposes them through an anonymous
         * Device whose getters return those fixed values.
         */
        protected TradfriDevice(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            device = new IKEATradfriProvider.Device() {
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
            dest.writeString(device.getId());
            dest.writeString(device.getName());
        }

        public static final Creator<TradfriDevice> CREATOR = new Creator<TradfriDevice>() {
            @Override
            public TradfriDevice createFromParcel(Parcel in) {
                return new TradfriDevice(in);
            }

            @Override
            public TradfriDevice[] newArray(int size) {
                return new TradfriDevice[size];
            }
        };
    }

    /**
     * Parcelable form of a hub, including its devices. Only the values read in writeToParcel cross
     * the binder, and the receiver gets an anonymous Hub that holds those values.
     */
    public static class TradfriGateway implements Parcelable {
        public final IKEATradfriProvider.Hub gateway;

        public TradfriGateway(IKEATradfriProvider.Hub gateway) {
            this.gateway = gateway;
        }

        /**
         * Reads identity, ip, port, name, model and firmware version, then the device list,
         * exactly mirroring writeToParcel. Reordering one side without the other would shift every
         * field that follows.
         */
        protected TradfriGateway(Parcel in) {
            final String identity = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            final String name = in.readString();
            final String model = in.readString();
            final String firmwareVersion = in.readString();
            // The device list is nested inside the gateway's bytes, so it can only be read after
            // all six scalar fields.
            List<TradfriDevice> aidlDevices = in.createTypedArrayList(TradfriDevice.CREATOR);
            final List<IKEATradfriProvider.Device> devices = new ArrayList<>();
            for (TradfriDevice aidlDevice : aidlDevices) {
                devices.add(aidlDevice.device);
            }
            gateway = new IKEATradfriProvider.Hub() {
                @Override
                public String getIdentity() {
                    return identity;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public int getPort() {
                    return port;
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
                public String getFirmwareVersion() {
                    return firmwareVersion;
                }

                @Override
                public List<IKEATradfriProvider.Device> getDevices() {
                    return devices;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gateway.getIdentity());
            dest.writeString(gateway.getIp());
            // The port is written as an int between the strings, and its position must match the
            // readInt in the Parcel constructor.
            dest.writeInt(gateway.getPort());
            dest.writeString(gateway.getName());
            dest.writeString(gateway.getModel());
            dest.writeString(gateway.getFirmwareVersion());
            // Devices are wrapped here the same way hubs are in parcelData, so writeTypedList can
            // write each one as an id and a name.
            List<TradfriDevice> aidlDevices = new ArrayList<>();
            for (IKEATradfriProvider.Device device : gateway.getDevices()) {
                aidlDevices.add(new TradfriDevice(device));
            }
            dest.writeTypedList(aidlDevices);
        }

        public static final Creator<TradfriGateway> CREATOR = new Creator<TradfriGateway>() {
            @Override
            public TradfriGateway createFromParcel(Parcel in) {
                return new TradfriGateway(in);
            }

            @Override
            public TradfriGateway[] newArray(int size) {
                return new TradfriGateway[size];
            }
        };
    }
}
