/*
 * Moves a Samsung multiroom device provider's settings, its device list and the live provider
 * itself across a binder boundary by writing them to and reading them from Parcels. The device
 * list goes out as a typed list of DeviceParcel entries and comes back as a fixed DeviceGroup. The
 * live provider is written as a RemoteProviderStub around the local object; the reading side wraps
 * the received binder in a RemoteProvider that forwards each call to that stub. Listeners and
 * callbacks travel the other way, each wrapped in its own binder stub. On the proxy side
 * RemoteException becomes ServiceException, and on the stub side ServiceException becomes
 * RuntimeException.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.service.jidl.java.callbacks.MultiroomCallback;
import io.selrera.service.jidl.java.callbacks.SamsungDeviceCallback;
import io.selrera.service.jidl.java.callbacks.SamsungMultiroomService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write method has a matching read method: parcelSettings with unparcelSettings, parcelData
 * with unparcelProviderData, and parcelRemote with unparcelRemoteProvider. The reader must call
 * the matching method at the same position in the parcel where the writer called its partner.
 */
public class SamsungMultiroomProviderParceler implements ProviderParceler<SamsungMultiroomProviderSettings, DeviceProviders.DeviceGroup, DeviceProviders.DeviceProvider> {

    @Override
    public void parcelSettings(Parcel dest, SamsungMultiroomProviderSettings settings) {
        // The reading side gets back a new empty SamsungMultiroomProviderSettings whatever was passed here, because
        // SettingsParcel carries no fields.
        dest.writeTypedObject(new SettingsParcel(settings));
    }

    @Override
    public SamsungMultiroomProviderSettings unparcelSettings(Parcel parcel) {
        // The object returned is the one built by SettingsParcel(Parcel), not the one given to
        // parcelSettings.
        return parcel.readTypedObject(SettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, DeviceProviders.DeviceGroup data) {
        // A group with two devices becomes a typed list of two DeviceParcels, each writing id, ip,
        // name and connected in that order.
        List<Parcelable> devices = new ArrayList<>();
        for (DeviceProviders.DeviceInfo device : data.getDevices()) {
            devices.add(new DeviceParcel(device));
        }
        dest.writeTypedList(devices);
    }

    @Override
    public DeviceProviders.DeviceGroup unparcelProviderData(Parcel parcel) {
        List<DeviceProviders.DeviceInfo> devices = new ArrayList<>();
        // DeviceParcel.CREATOR rebuilds each entry, and the device order from the sending side is
        // kept.
        for (DeviceParcel deviceParcel : parcel.createTypedArrayList(DeviceParcel.CREATOR)) {
            devices.add(deviceParcel.device);
        }
        // The group is a snapshot that is not linked to the sender's group, and getDevices returns
        // the same list instance on every call.
        return new DeviceProviders.DeviceGroup() {
            @Override
            public List<? extends DeviceProviders.DeviceInfo> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, DeviceProviders.DeviceProvider provider) {
        // The receiving process reaches the local provider through this stub, so calls made there
        // run here.
        dest.writeInterface(new RemoteProviderStub(provider));
    }

    @Override
    public DeviceProviders.DeviceProvider unparcelRemoteProvider(Parcel parcel) {
        // The binder is read in the RemoteProvider constructor, so this call must line up with the
        // interface written by parcelRemote.
        return new RemoteProvider(parcel);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM;
    }

    // Client-side proxy that forwards provider calls over the binder.
    private static class RemoteProvider implements DeviceProviders.DeviceProvider {
        /**
         * This is the binder proxy to the RemoteProviderStub on the other side, and every
         * DeviceProvider call goes through it.
         */
        private final SamsungMultiroomService mService;

        private RemoteProvider(Parcel parcel) {
            mService = SamsungMultiroomService.Stub.asInterface(parcel.readBinder());
        }

        @Override
        public void setListener(DeviceListener listener) throws ServiceException {
            try {
                // The stub's methods may only throw RemoteException, so a ServiceException from
                // the local listener is rethrown unchecked.
                mService.setCallback(new MultiroomCallback.Stub() {
                    @Override
                    public void setTarget(final String deviceInfoId) throws RemoteException {
                        try {
                            listener.setTarget(deviceInfoId);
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
                // A RemoteException from the binder call is rewrapped, so callers see only
                // ServiceException, as the DeviceProvider interface declares.
                throw new ServiceException(e);
            }
        }

        @Override
        public void setCallback(String key, DeviceCallback callback) throws ServiceException {
            try {
                // The key is passed through unchanged. The remote side keeps the
                // SamsungDeviceCallback stub and calls it for each success or error result.
                mService.setDeviceCallback(key, new SamsungDeviceCallback.Stub() {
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
        public void removeDevice(String deviceId) throws ServiceException {
            try {
                // This is a plain forward. A binder failure surfaces as ServiceException.
                mService.removeDevice(deviceId);
            } catch (RemoteException e) {
                throw new ServiceException(e);
            }
        }

        @Override
        public void setDisabled(boolean disabled) throws ServiceException {
            try {
                // This is a plain forward of the flag to the remote provider.
                mService.setDisabled(disabled);
            } catch (RemoteException e) {
                throw new ServiceException(e);
            }
        }

        @Override
        public void bind(Schema settings) throws ServiceException {
            // Any Schema other than SamsungMultiroomProviderSettings fails here with a ClassCastException.
            setProvider((SamsungMultiroomProviderSettings) settings);
        }

        /**
         * bind reaches the binder through this typed method.
         */
        public void setProvider(SamsungMultiroomProviderSettings settings) throws ServiceException {
            try {
                // No setting values cross the binder. The remote provider is always bound with a
                // fresh empty SamsungMultiroomProviderSettings.
                mService.setProvider(new SettingsParcel(settings));
            } catch (RemoteException e) {
                throw new ServiceException(e);
            }
        }
    }

    // Binder stub that exposes a local provider to remote callers.
    private static class RemoteProviderStub extends SamsungMultiroomService.Stub {
        /**
         * This is the local provider that every incoming binder call is delegated to.
         */
        private final DeviceProviders.DeviceProvider mProvider;

        public RemoteProviderStub(DeviceProviders.DeviceProvider provider) {
            mProvider = provider;
        }

        @Override
        public void setProvider(SettingsParcel settings) throws RemoteException {
            try {
                // The local provider is bound with the settings object that was recreated while
                // the SettingsParcel was read.
                mProvider.bind(settings.settings);
            } catch (ServiceException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setCallback(final MultiroomCallback callback) throws RemoteException {
            try {
                // The new listener turns each local event into a call on the remote
                // MultiroomCallback. If setListener itself fails, the failure is rethrown
                // unchecked on the binder thread.
                mProvider.setListener(new DeviceProviders.DeviceProvider.DeviceListener() {
                    // MultiroomCallback has no call for a found device, so the hub link does not
                    // pass it on.
                    @Override
                    public void onDeviceFound(String deviceId) {
                    }

                    @Override
                    public void setTarget(String deviceInfoId) throws ServiceException {
                        try {
                            // If the remote callback cannot be reached, the local provider sees a
                            // ServiceException.
                            callback.setTarget(deviceInfoId);
                        } catch (RemoteException e) {
                            throw new ServiceException(e);
                        }
                    }

                    @Override
                    public void onStop() throws ServiceException {
                        try {
                            callback.onStop();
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
        public void setDeviceCallback(String key, SamsungDeviceCallback callback) throws RemoteException {
            try {
                // The keyed callback forwards success and error to the remote
                // SamsungDeviceCallback, and unreachable callbacks turn into ServiceException for
                // the local provider.
                mProvider.setCallback(key, new DeviceProviders.DeviceProvider.DeviceCallback() {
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
        public void removeDevice(String deviceId) throws RemoteException {
            try {
                // A ServiceException from the local provider cannot be declared here, so it is
                // thrown unchecked.
                mProvider.removeDevice(deviceId);
            } catch (ServiceException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
            try {
                // This forwards the flag to the local provider. Errors are thrown unchecked for
                // the same reason as removeDevice.
                mProvider.setDisabled(disabled);
            } catch (ServiceException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Holds the settings for transport. Because nothing is written or read, the objects on the two
     * sides of the binder are always different instances.
     */
    public static class SettingsParcel implements Parcelable {
        public final SamsungMultiroomProviderSettings settings;

        public SettingsParcel(SamsungMultiroomProviderSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // The parcel is not read, so no bytes are consumed and later reads from the same
            // parcel are not shifted.
            settings = new SamsungMultiroomProviderSettings();
        }

        // Nothing is written; the settings are recreated empty on the reading side.
        @Override
        public void writeToParcel(Parcel dest) {
        }

        /**
         * unparcelSettings uses this creator through readTypedObject, and SamsungMultiroomService
         * stubs use it to receive setProvider arguments.
         */
        public static final Parcelable.Creator<SettingsParcel> CREATOR = new Parcelable.Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };
    }

    /**
     * Carries one device as exactly four values, three strings and then a boolean.
     */
    public static class DeviceParcel implements Parcelable {
        public final DeviceProviders.DeviceInfo device;

        public DeviceParcel(DeviceProviders.DeviceInfo device) {
            this.device = device;
        }

        protected DeviceParcel(Parcel in) {
            // The reads must follow the order used in writeToParcel. Swapping any two string reads
            // would silently mix up id, ip and name.
            final String id = in.readString();
            final String ip = in.readString();
            final String name = in.readString();
            final boolean connected = in.readBoolean();
            // The values are copied into final locals, so the rebuilt DeviceInfo is immutable and
            // does not depend on the parcel after construction.
            this.device = new DeviceProviders.DeviceInfo() {
                @Override
                public String getId() {
                    return id;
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
                public boolean isConnected() {
                    return connected;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The write order id, ip, name, connected is the format the constructor above expects.
            dest.writeString(device.getId());
            dest.writeString(device.getIp());
            dest.writeString(device.getName());
            dest.writeBoolean(device.isConnected());
        }

        /**
         * unparcelProviderData uses this creator through createTypedArrayList to rebuild each list
         * entry.
         */
        public static final Parcelable.Creator<DeviceParcel> CREATOR = new Parcelable.Creator<DeviceParcel>() {
            @Override
            public DeviceParcel createFromParcel(Parcel in) {
                return new DeviceParcel(in);
            }

            @Override
            public DeviceParcel[] newArray(int size) {
                return new DeviceParcel[size];
            }
        };
    }
}
