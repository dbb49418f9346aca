/*
 * Moves a Samsung multiroom device provider, its settings and its device list across Binder, in
 * both directions. Settings and device data are flattened into Parcels through two Parcelable
 * wrappers. Each parcel method has an unparcel partner that must read the same bytes in the same
 * order. A live provider is sent as an AIDL stub that forwards incoming calls to the local
 * DeviceProvider, and is received as a DeviceProvider proxy that turns each call into a remote
 * AIDL call. Errors change type at each hop: inside stubs a ServiceException becomes an
 * IllegalStateException, and in proxies and listener wrappers a RemoteException or
 * IllegalStateException becomes a ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProvider;
import io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback;
import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method builds new wrappers per call, so one instance can serve any number
 * of parcels.
 */
public class SamsungMultiroomProviderParceler implements ProviderParceler<SamsungMultiroomProviderSettings, DeviceProviders.DeviceGroup, DeviceProviders.DeviceProvider> {
    /**
     * Wraps one DeviceInfo as four values: the id, ip and name strings, then a connected byte.
     */
    public static class DeviceParcelable implements Parcelable {
        public final DeviceProviders.DeviceInfo info;

        public static final Creator<DeviceParcelable> CREATOR = new Creator<DeviceParcelable>() {
            @Override
            public DeviceParcelable createFromParcel(Parcel source) {
                return new DeviceParcelable(source);
            }

            @Override
            public DeviceParcelable[] newArray(int size) {
                return new DeviceParcelable[size];
            }
        };

        public DeviceParcelable(DeviceProviders.DeviceInfo info) {
            this.info = info;
        }

        /**
         * Reads must follow writeToParcel's order exactly; all three values are strings, so
         * swapping two reads would not fail and would silently put the ip into the name.
         */
        protected DeviceParcelable(Parcel in) {
            final String id = in.readString();
            final String ip = in.readString();
            final String name = in.readString();
            // Only a byte of exactly 1 counts as connected; writeToParcel emits 1 or 0, so true
            // round-trips as 1 == 1 and false as 0 == 1, which is false.
            final boolean connected = in.readByte() == 1;
            // The values are captured once, so the rebuilt DeviceInfo is a fixed snapshot and not
            // the sender's object.
            info = new DeviceProviders.DeviceInfo() {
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
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is id, ip, name, connected, and must match the reading constructor.
            dest.writeString(info.getId());
            dest.writeString(info.getIp());
            dest.writeString(info.getName());
            dest.writeByte((byte) (info.isConnected() ? 1 : 0));
        }
    }

    /**
     * Carries an SamsungMultiroomProviderSettings across Binder; the receiver always gets a new instance, never the
     * sender's object.
     */
    public static class SettingsParcelable implements Parcelable {
        public final SamsungMultiroomProviderSettings settings;

        public static final Creator<SettingsParcelable> CREATOR = new Creator<SettingsParcelable>() {
            @Override
            public SettingsParcelable createFromParcel(Parcel source) {
                return new SettingsParcelable(source);
            }

            @Override
            public SettingsParcelable[] newArray(int size) {
                return new SettingsParcelable[size];
            }
        };

        /**
         * Only keeps the reference; writeToParcel sends none of this object's state.
         */
        public SettingsParcelable(SamsungMultiroomProviderSettings actionQ) {
            this.settings = actionQ;
        }

        // The settings carry no data, so a fresh instance is created on read.
        protected SettingsParcelable(Parcel in) {
            this.settings = new SamsungMultiroomProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing, matching the reading constructor, which consumes no bytes; adding a
         * field would need a write here and a read there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Override
    public void parcelSettings(Parcel dest, SamsungMultiroomProviderSettings settings) {
        // Must be paired with unparcelSettings at the same position in the parcel; flags 0
        // requests no special write behaviour.
        ParcelHelper.writeParcelable(dest, new SettingsParcelable(settings), 0);
    }

    @Override
    public SamsungMultiroomProviderSettings unparcelSettings(Parcel source) {
        // Reads through SettingsParcelable.CREATOR and unwraps it, so the caller gets the new
        // settings built by the reading constructor.
        return ParcelHelper.readParcelable(source, SettingsParcelable.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, DeviceProviders.DeviceGroup providerData) {
        // Each DeviceInfo is wrapped so writeTypedList can write it; an empty group writes a count
        // of 0 and reads back as an empty list.
        List<DeviceParcelable> parcelables = new ArrayList<>();
        for (DeviceProviders.DeviceInfo info : providerData.getDevices()) {
            parcelables.add(new DeviceParcelable(info));
        }
        // Writes the count, then each item. For two devices that is 2, then two blocks of id, ip,
        // name and connected byte.
        dest.writeTypedList(parcelables);
    }

    @Override
    public DeviceProviders.DeviceGroup unparcelProviderData(Parcel source) {
        List<DeviceProviders.DeviceInfo> devices = new ArrayList<>();
        // createTypedArrayList reads the count that writeTypedList wrote and calls CREATOR once
        // per entry, so this must start at the exact position where parcelData began writing.
        for (DeviceParcelable parcelable : source.createTypedArrayList(DeviceParcelable.CREATOR)) {
            devices.add(parcelable.info);
        }
        // The group returns the same list on every call, holding the rebuilt DeviceInfo objects in
        // their written order.
        return new DeviceProviders.DeviceGroup() {
            @Override
            public List<? extends DeviceProviders.DeviceInfo> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final DeviceProviders.DeviceProvider remote) {
        // Each stub method runs in this process when the other process calls through the binder,
        // and forwards to the local provider captured as remote.
        ISamsungMultiroomProvider.Stub stub = new ISamsungMultiroomProvider.Stub() {
            @Override
            public void registerScanCallback(final ISamsungMultiroomProviderScanCallback callback) throws RemoteException {
                try {
                    // Scan events from the local provider are relayed to the remote callback. A
                    // failed relay becomes a ServiceException, so the local provider sees its own
                    // error type.
                    remote.setListener(new DeviceProviders.DeviceProvider.DeviceListener() {
                        @Override
                        public void onDeviceFound(String deviceId) throws ServiceException {
                            try {
                                callback.onDeviceFound(deviceId);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        // The hub build reports a found device as setTarget; it is the same event.
                        @Override
                        public void setTarget(String deviceInfoId) throws ServiceException {
                            onDeviceFound(deviceInfoId);
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                callback.onStop();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // Binder passes an IllegalStateException back to the calling process, where
                    // the proxy catches it; only the toString text crosses, not the cause.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refreshDevice(String deviceId, final ISamsungMultiroomProviderRefreshCallback callback) throws RemoteException {
                try {
                    // refreshDevice maps to setCallback: the result for deviceId arrives later
                    // through the DeviceCallback, which relays success or error to the remote
                    // callback.
                    remote.setCallback(deviceId, new DeviceProviders.DeviceProvider.DeviceCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
            public void removeDevice(String deviceId) throws RemoteException {
                try {
                    // The provider's ServiceException is rethrown as IllegalStateException so it
                    // reaches the calling process.
                    remote.removeDevice(deviceId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    // Same exception mapping as removeDevice: a ServiceException leaves the stub
                    // as an IllegalStateException.
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void addDevice(SettingsParcelable settings) throws RemoteException {
                try {
                    // addDevice maps to bind, passing the settings unwrapped from the parcelled
                    // wrapper.
                    remote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        };
        // Writes the stub's binder, not a copy of the provider; the receiver turns it into a proxy
        // through unparcelRemoteProvider.
        dest.writeStrongInterface(stub);
    }

    @Override
    public DeviceProviders.DeviceProvider unparcelRemoteProvider(Parcel source) {
        // In the same process asInterface returns the stub itself, so calls run directly without
        // parcelling; otherwise it returns a proxy that transacts on the binder.
        final ISamsungMultiroomProvider remote = ISamsungMultiroomProvider.Stub.asInterface(source.readStrongBinder());
        return new DeviceProviders.DeviceProvider() {
            @Override
            public void setListener(final DeviceListener listener) throws ServiceException {
                try {
                    // The callback stub is itself a binder object sent to the other side; its
                    // methods run here when the provider's process reports scan events. Because
                    // the stub side relays setTarget as onDeviceFound, three methods cover every
                    // event.
                    remote.registerScanCallback(new ISamsungMultiroomProviderScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(final String deviceId) throws RemoteException {
                            try {
                                listener.onDeviceFound(deviceId);
                            } catch (ServiceException e) {
                                // Thrown back into the provider's process, where the listener
                                // wrapper rethrows it as a ServiceException.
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
            public void setCallback(String deviceId, final DeviceCallback callback) throws ServiceException {
                try {
                    // setCallback maps to refreshDevice; success or error for deviceId later comes
                    // back through this callback stub.
                    remote.refreshDevice(deviceId, new ISamsungMultiroomProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                // Propagates to the provider's process, where the DeviceCallback
                                // wrapper rethrows it as a ServiceException.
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
            public void removeDevice(String deviceId) throws ServiceException {
                // A one-shot forward; a failure in the other process arrives as an
                // IllegalStateException and is rethrown here as a ServiceException.
                try {
                    remote.removeDevice(deviceId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    // Same one-shot forward and exception mapping as removeDevice.
                    remote.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // settings must be a SamsungMultiroomProviderSettings; any other Schema fails the
                // cast with a ClassCastException, which this catch does not cover.
                try {
                    // The settings are wrapped so they can be parcelled. On the other side they
                    // arrive as a fresh SamsungMultiroomProviderSettings.
                    remote.addDevice(new SettingsParcelable((SamsungMultiroomProviderSettings) settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Reports SAMSUNG_MULTIROOM as the provider type this parceler is for.
        return SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM;
    }
}
