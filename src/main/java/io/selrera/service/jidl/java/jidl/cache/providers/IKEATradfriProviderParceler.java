/*
 * Converts IKEA Tradfri provider settings, hub data and the remote provider interface to and from
 * Parcel form so they can pass between processes. Each parcel method has an unparcel partner, and
 * each pair must write and read the same fields in the same order. parcelRemote wraps a local
 * RemoteProvider in a TradfriProviderApi stub, and unparcelRemoteProvider wraps the received
 * binder in a RemoteProvider proxy, so a call on the proxy travels to the stub and then to the
 * local provider. Callback results flow back the other way, with enum errors sent as their ordinal
 * ints and rebuilt from them on the receiving side.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IKEATradfriProvider;
import io.selrera.service.jidl.java.callbacks.SessionListener;
import io.selrera.service.jidl.java.callbacks.TradfriErrorCallback;
import io.selrera.service.jidl.java.callbacks.TradfriProviderApi;
import io.selrera.service.jidl.java.callbacks.TradfriResultCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.IKEATradfriSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameters bind this parceler to IKEATradfriSettings as settings, HubList as provider
 * data and RemoteProvider as the cross-process interface.
 */
public class IKEATradfriProviderParceler implements ProviderParceler<IKEATradfriSettings, IKEATradfriProvider.HubList, IKEATradfriProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, IKEATradfriSettings settings) {
        // The settings travel wrapped in a SettingsParcel, whose writeToParcel writes nothing, so
        // no settings field reaches the parcel.
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    @Override
    public IKEATradfriSettings unparcelSettings(Parcel parcel) {
        // Reading builds a new SettingsParcel, and that constructor creates a default
        // IKEATradfriSettings, so the values passed to parcelSettings are not recovered here.
        SettingsParcel settingsParcel = parcel.readTypedObject(SettingsParcel.CREATOR);
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel parcel, IKEATradfriProvider.HubList data) {
        // Each Hub is wrapped in a GatewayParcel so writeTypedList can call its writeToParcel; the
        // parcel keeps the order that getHubs returned.
        List<GatewayParcel> providersParcels = new ArrayList<GatewayParcel>();
        for (IKEATradfriProvider.Hub provider : data.getHubs()) {
            providersParcels.add(new GatewayParcel(provider));
        }
        parcel.writeTypedList(providersParcels);
    }

    @Override
    public IKEATradfriProvider.HubList unparcelProviderData(Parcel parcel) {
        // The anonymous ArrayList subclass fills itself in its instance initializer. It reads
        // every GatewayParcel from the parcel as it is built and keeps only the Hub each one
        // holds.
        final List<? extends IKEATradfriProvider.Hub> providers = new ArrayList<IKEATradfriProvider.Hub>() {
            {
                List<GatewayParcel> gatewayParcels = parcel.createTypedArrayList(GatewayParcel.CREATOR);
                for (GatewayParcel gateway : gatewayParcels) {
                    add(gateway.provider);
                }
            }
        };

        // getHubs returns this same list instance on every call.
        return new IKEATradfriProvider.HubList() {
            @Override
            public List<? extends IKEATradfriProvider.Hub> getHubs() {
                return providers;
            }
        };
    }

    /**
     * Writes a binder stub that forwards each incoming call to the local remoteProvider. The
     * stub's method names differ from the provider's: setCallback is scan and
     * setProviderInfo is bind. unparcelRemoteProvider must use the same mapping.
     */
    @Override
    public void parcelRemote(Parcel parcel, final IKEATradfriProvider.RemoteProvider remoteProvider) {
        // The stub goes out through writeInterface. unparcelRemoteProvider picks it up again with
        // readBinder and asInterface.
        parcel.writeInterface(new TradfriProviderApi.Stub() {
            @Override
            public void setCallback(final SessionListener sessionListener) throws RemoteException {
                try {
                    // Each scan event is relayed to the remote SessionListener. A RemoteException
                    // from that listener is wrapped in a ServiceException for the provider to
                    // handle.
                    remoteProvider.scan(new IKEATradfriProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String message) throws ServiceException {
                            try {
                                sessionListener.onMessage(message);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                sessionListener.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The Error enum crosses as its ordinal, and the proxy rebuilds it
                                // with ScanCallback.Error.values()[ordinal], so both sides need
                                // the same constant order. For example, ordinal 1 maps back to the
                                // second constant.
                                sessionListener.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // A ServiceException from the provider call is rethrown unchecked because this
                    // stub method may only declare RemoteException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void authenticate(String gatewayId, String securityCode, final TradfriResultCallback resultCallback) throws RemoteException {
                try {
                    remoteProvider.authenticate(gatewayId, securityCode, new IKEATradfriProvider.RemoteProvider.AuthenticateCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                resultCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) throws ServiceException {
                            try {
                                // The proxy decodes this ordinal with
                                // AuthenticateCallback.ErrorCode.values().
                                resultCallback.onError(errorCode.ordinal());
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
            public void refresh(String gatewayId, final TradfriErrorCallback errorCallback) throws RemoteException {
                try {
                    // Both outcomes of the refresh go back through the one remote callback. Its
                    // onError ordinal is decoded with RefreshCallback.Error.values() in the proxy.
                    remoteProvider.refresh(gatewayId, new IKEATradfriProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                errorCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                errorCallback.onError(error.ordinal());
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
            public void removeDevice(String gatewayId) throws RemoteException {
                try {
                    remoteProvider.removeDevice(gatewayId);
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
            public void setProviderInfo(SettingsParcel settings) throws RemoteException {
                try {
                    // The SettingsParcel received here holds a freshly constructed
                    // IKEATradfriSettings, because the sender's SettingsParcel writes no fields.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public IKEATradfriProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the binder read from the parcel into a TradfriProviderApi, and every
        // proxy method below forwards to it.
        final TradfriProviderApi api = TradfriProviderApi.Stub.asInterface(parcel.readBinder());
        return new IKEATradfriProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any Schema other than IKEATradfriSettings fails this cast with
                // ClassCastException before anything is sent.
                setProviderInfo((IKEATradfriSettings) settings);
            }

            @Override
            public void scan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // A new SessionListener stub is created for each scan. The far side calls it
                    // for each device found, on stop and on error.
                    api.setCallback(new SessionListener.Stub() {
                        @Override
                        public void onMessage(String message) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(message);
                            } catch (ServiceException e) {
                                // A ServiceException from the local callback is rethrown unchecked
                                // because the stub method only declares RemoteException.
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
                                // The int is an ordinal. A value outside the range of
                                // ScanCallback.Error throws ArrayIndexOutOfBoundsException here.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failed transaction reaches the caller as a ServiceException, the only
                    // checked exception the RemoteProvider methods declare.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void authenticate(String gatewayId, String securityCode, final AuthenticateCallback authenticateCallback) throws ServiceException {
                try {
                    api.authenticate(gatewayId, securityCode, new TradfriResultCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                authenticateCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // The ordinal sent by the stub is mapped back through
                                // AuthenticateCallback.ErrorCode.values(), so an out-of-range
                                // value throws ArrayIndexOutOfBoundsException.
                                authenticateCallback.onError(AuthenticateCallback.ErrorCode.values()[errorCode]);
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
            public void refresh(String gatewayId, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    api.refresh(gatewayId, new TradfriErrorCallback.Stub() {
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
                                // The ordinal is rebuilt with RefreshCallback.Error.values(),
                                // which must list its constants in the same order as on the stub
                                // side.
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
            public void removeDevice(String gatewayId) throws ServiceException {
                try {
                    api.removeDevice(gatewayId);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    api.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This method has no @Override; bind reaches it. It sends the settings as a
            // SettingsParcel, and the stub's setProviderInfo turns that back into a bind call on
            // the far side.
            public void setProviderInfo(IKEATradfriSettings settings) throws ServiceException {
                try {
                    api.setProviderInfo(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // This type comes from the actions package's IKEATradfriProvider, not from the
        // cache-provider class imported at the top.
        return io.selrera.actions.java.providers.IKEATradfriProvider.Type.IKEA_TRADFRI;
    }

    /**
     * Carries one Hub across a parcel. The sending side wraps a live Hub, and the reading
     * constructor rebuilds a Hub whose getters return the values that were read.
     */
    public static class GatewayParcel implements Parcelable {
        public final IKEATradfriProvider.Hub provider;

        /**
         * unparcelProviderData passes this creator to createTypedArrayList to rebuild each hub.
         */
        public static final Creator<GatewayParcel> CREATOR = new Creator<GatewayParcel>() {
            @Override
            public GatewayParcel createFromParcel(Parcel parcel) {
                return new GatewayParcel(parcel);
            }

            @Override
            public GatewayParcel[] newArray(int size) {
                return new GatewayParcel[size];
            }
        };

        public GatewayParcel(IKEATradfriProvider.Hub hub) {
            this.provider = hub;
        }

        protected GatewayParcel(Parcel parcel) {
            // Fields are read in the exact order writeToParcel writes them: identity, ip, port,
            // name, model, firmware version, then the device list. Adding or reordering a field
            // means changing both methods.
            final String identity = parcel.readString();
            final String ip = parcel.readString();
            final int port = parcel.readInt();
            final String name = parcel.readString();
            final String model = parcel.readString();
            final String firmwareVersion = parcel.readString();
            // The device list is read last, after the six scalar fields, and is filled by the
            // list's instance initializer through DeviceParcel.CREATOR.
            final List<IKEATradfriProvider.Device> devices = new ArrayList<IKEATradfriProvider.Device>() {
                {
                    List<DeviceParcel> providersParcels = parcel.createTypedArrayList(DeviceParcel.CREATOR);
                    for (DeviceParcel provider : providersParcels) {
                        add(provider.device);
                    }
                }
            };

            // The rebuilt Hub only returns the captured values. getDevices hands out the same list
            // on every call.
            provider = new IKEATradfriProvider.Hub() {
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
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(provider.getIdentity());
            parcel.writeString(provider.getIp());
            parcel.writeInt(provider.getPort());
            parcel.writeString(provider.getName());
            parcel.writeString(provider.getModel());
            parcel.writeString(provider.getFirmwareVersion());

            // Devices are wrapped in DeviceParcel so writeTypedList can serialize them. The
            // reading constructor reads them back with DeviceParcel.CREATOR.
            List<DeviceParcel> devices = new ArrayList<DeviceParcel>();
            for (IKEATradfriProvider.Device device : provider.getDevices()) {
                devices.add(new DeviceParcel(device));
            }
            parcel.writeTypedList(devices);
        }
    }

    /**
     * Wraps the settings both for parcelSettings and for the stub's setProviderInfo argument.
     */
    public static class SettingsParcel implements Parcelable {
        public final IKEATradfriSettings settings;

        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel parcel) {
                return new SettingsParcel(parcel);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };

        public SettingsParcel(IKEATradfriSettings settings) {
            this.settings = settings;
        }

        // The settings carry nothing over the parcel; a fresh instance is created on read.
        protected SettingsParcel(Parcel parcel) {
            settings = new IKEATradfriSettings();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }
    }

    /**
     * Only a device's id and name cross the parcel.
     */
    public static class DeviceParcel implements Parcelable {
        public final IKEATradfriProvider.Device device;

        public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
            @Override
            public DeviceParcel createFromParcel(Parcel parcel) {
                return new DeviceParcel(parcel);
            }

            @Override
            public DeviceParcel[] newArray(int size) {
                return new DeviceParcel[size];
            }
        };

        public DeviceParcel(IKEATradfriProvider.Device device) {
            this.device = device;
        }

        protected DeviceParcel(Parcel parcel) {
            // The read order, id then name, must match writeToParcel.
            final String id = parcel.readString();
            final String name = parcel.readString();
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
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(device.getId());
            parcel.writeString(device.getName());
        }
    }

}
