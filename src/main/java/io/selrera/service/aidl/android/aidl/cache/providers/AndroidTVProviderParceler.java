/*
 * Converts Android TV provider settings, media lists and a device-store handle to and from Android
 * Parcels so they can cross a process boundary. Settings travel inside SettingsParcel, and each
 * media item travels inside ProviderItem as a typed list. The device store is exported as an
 * IAndroidTVProvider binder stub whose methods forward to the local store. On the receiving side,
 * unparcelRemoteProvider wraps the binder proxy in a DeviceStore that forwards each call back
 * across it. At every hop, a ServiceException inside a stub becomes an IllegalStateException, and
 * a RemoteException or IllegalStateException from a proxy becomes a ServiceException again.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback;
import io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider;
import io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback;
import io.selrera.service.android.cache.providers.MediaProvider;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method has an unparcel counterpart that must read the same Parcel in the same order,
 * because Parcel reads are positional and a mismatch shifts every later value.
 */
public class AndroidTVProviderParceler implements ProviderParceler<AndroidTVProviderSettings, io.selrera.service.android.cache.providers.MediaProvider.MediaList, MediaProvider.DeviceStore> {

    @Override
    public void parcelSettings(Parcel dest, AndroidTVProviderSettings settings) {
        // Pairs with unparcelSettings, which reads it back through SettingsParcel.CREATOR.
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), 0);
    }

    @Override
    public AndroidTVProviderSettings unparcelSettings(Parcel source) {
        // The settings field here comes from the Parcel constructor of SettingsParcel, so the
        // result is a newly built AndroidTVProviderSettings rather than the object that was
        // written.
        return ParcelHelper.readParcelable(source, SettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, io.selrera.service.android.cache.providers.MediaProvider.MediaList providerData) {
        // Each item is wrapped so writeTypedList can call writeToParcel on it; a list of three
        // items produces three ProviderItem entries after the length.
        List<ProviderItem> items = new ArrayList<>();
        for (MediaProvider.MediaItem item : providerData.getItems()) {
            items.add(new ProviderItem(item));
        }
        dest.writeTypedList(items);
    }

    @Override
    public io.selrera.service.android.cache.providers.MediaProvider.MediaList unparcelProviderData(Parcel source) {
        final List<MediaProvider.MediaItem> items = new ArrayList<>();
        // createTypedArrayList reads the length written by writeTypedList and rebuilds each entry
        // with ProviderItem.CREATOR, so both sides must use ProviderItem.
        for (ProviderItem providerItem : source.createTypedArrayList(ProviderItem.CREATOR)) {
            items.add(providerItem.item);
        }
        // The returned MediaList hands back the same captured list on every getItems call.
        return new MediaProvider.MediaList() {
            @Override
            public List<? extends io.selrera.service.android.cache.providers.MediaProvider.MediaItem> getItems() {
                return items;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final MediaProvider.DeviceStore remoteProvider) {
        // Writes the stub's binder; calls the other process makes on its proxy arrive in the
        // methods below and run against remoteProvider.
        dest.writeStrongInterface(new IAndroidTVProvider.Stub() {
            @Override
            public void addDevice(SettingsParcel settings) throws RemoteException {
                try {
                    // The incoming SettingsParcel was built by its Parcel constructor, so this
                    // binds a newly built settings object.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    // Only the text from e.toString() is kept; the original exception object and
                    // its stack trace are dropped.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void startScan(final IAndroidTVScanCallback scanCallback) throws RemoteException {
                try {
                    // Bridges callbacks in two layers: the store gives the listener a
                    // DeviceRemovedCallback, and that callback is exposed to the caller's
                    // scanCallback as a pairing-code stub.
                    remoteProvider.listDevices(new MediaProvider.DeviceStore.DeviceListener() {
                        @Override
                        public void listen(final MediaProvider.DeviceStore.DeviceRemovedCallback deviceRemovedCallback) throws ServiceException {
                            try {
                                // When the caller invokes onPairingCode on this stub, the string
                                // is passed unchanged to deviceRemovedCallback.onDeviceRemoved.
                                scanCallback.setPairingCallback(new IAndroidTVPairingCodeCallback.Stub() {
                                    @Override
                                    public void onPairingCode(String pairingCode) throws RemoteException {
                                        try {
                                            deviceRemovedCallback.onDeviceRemoved(pairingCode);
                                        } catch (ServiceException e) {
                                            throw new IllegalStateException(e.toString());
                                        }
                                    }
                                });
                            } catch (RemoteException | IllegalStateException e) {
                                // Both a failed remote call and a store failure reported as
                                // IllegalStateException are rewrapped, so listen only throws
                                // ServiceException.
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void startPairing(String modelName, final IAndroidTVScanCallback scanCallback) throws RemoteException {
                try {
                    // Same two-layer bridging as startScan, except the store is driven through
                    // pairDevice with the given model name.
                    remoteProvider.pairDevice(modelName, new MediaProvider.DeviceStore.DeviceListener() {
                        @Override
                        public void listen(final MediaProvider.DeviceStore.DeviceRemovedCallback deviceRemovedCallback) throws ServiceException {
                            try {
                                scanCallback.setPairingCallback(new IAndroidTVPairingCodeCallback.Stub() {
                                    @Override
                                    public void onPairingCode(String pairingCode) throws RemoteException {
                                        try {
                                            deviceRemovedCallback.onDeviceRemoved(pairingCode);
                                        } catch (ServiceException e) {
                                            throw new IllegalStateException(e.toString());
                                        }
                                    }
                                });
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
                    // Plain forward; a store failure becomes IllegalStateException, as in
                    // addDevice.
                    remoteProvider.removeDevice(deviceId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    // Plain forward with the same exception translation.
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public MediaProvider.DeviceStore unparcelRemoteProvider(Parcel source) {
        // If the binder lives in this process, asInterface returns the stub itself, so calls skip
        // IPC but still pass through both layers of exception translation.
        final IAndroidTVProvider provider = IAndroidTVProvider.Stub.asInterface(source.readStrongBinder());
        return new MediaProvider.DeviceStore() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Only AndroidTVProviderSettings settings are accepted; any other Schema fails the cast with
                // ClassCastException.
                bindSettings((AndroidTVProviderSettings)settings);
            }

            @Override
            public void listDevices(final DeviceListener listener) throws ServiceException {
                try {
                    // Mirrors the stub's startScan: the remote side calls setPairingCallback, the
                    // local listener receives a DeviceRemovedCallback, and ids passed to that
                    // callback are sent back through onPairingCode.
                    provider.startScan(new IAndroidTVScanCallback.Stub() {
                        @Override
                        public void setPairingCallback(final IAndroidTVPairingCodeCallback pairingCodeCallback) throws RemoteException {
                            try {
                                listener.listen(new DeviceRemovedCallback() {
                                    @Override
                                    public void onDeviceRemoved(String deviceRemovedId) throws ServiceException {
                                        try {
                                            pairingCodeCallback.onPairingCode(deviceRemovedId);
                                        } catch (RemoteException | IllegalStateException e) {
                                            throw new ServiceException(e);
                                        }
                                    }
                                });
                            } catch (ServiceException e) {
                                // Thrown inside a binder callback, where only RemoteException is
                                // declared, so listener failures are turned into an unchecked
                                // exception.
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // IllegalStateException is caught as well because the peer stub reports store
                    // failures that way, and that exception surfaces directly when both ends share
                    // a process.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void pairDevice(String model, final DeviceListener listener) throws ServiceException {
                try {
                    // Mirror of listDevices, started through startPairing with the model name
                    // instead of startScan.
                    provider.startPairing(model, new IAndroidTVScanCallback.Stub() {
                        @Override
                        public void setPairingCallback(final IAndroidTVPairingCodeCallback pairingCodeCallback) throws RemoteException {
                            try {
                                listener.listen(new DeviceRemovedCallback() {
                                    @Override
                                    public void onDeviceRemoved(String deviceFoundId) throws ServiceException {
                                        try {
                                            pairingCodeCallback.onPairingCode(deviceFoundId);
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
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String deviceId) throws ServiceException {
                try {
                    // Remote and peer-side failures both come back to the caller as
                    // ServiceException.
                    provider.removeDevice(deviceId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    // Same translation as removeDevice.
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Declared only on this anonymous class, so code outside it cannot name the method; it
            // is reached through bind.
            public void bindSettings(AndroidTVProviderSettings bindings) throws ServiceException {
                try {
                    provider.addDevice(new SettingsParcel(bindings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Always reports ANDROID_TV, tying this parceler to that provider type.
        return AndroidTVProvider.Type.ANDROID_TV;
    }

    /**
     * Carries AndroidTVProviderSettings through ParcelHelper and through the addDevice AIDL call.
     */
    public static class SettingsParcel implements Parcelable {
        public final AndroidTVProviderSettings settings;

        public SettingsParcel(AndroidTVProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled state; a fresh instance is created on read.
        protected SettingsParcel(Parcel in) {
            settings = new AndroidTVProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * No bytes are written, which matches the Parcel constructor reading none; if fields are
         * added, both sides must change together in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Used by ParcelHelper.readParcelable in unparcelSettings to rebuild instances.
         */
        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
                return new SettingsParcel[size];
            }
        };
    }

    /**
     * Each media item crosses the boundary as four values: id, name, uri and a playable flag.
     */
    public static class ProviderItem implements Parcelable {
        public final MediaProvider.MediaItem item;

        public ProviderItem(final MediaProvider.MediaItem itemc) {
            this.item = itemc;
        }

        protected ProviderItem(Parcel in) {
            // Reads id, name, uri, then the flag, which must stay the exact order writeToParcel
            // uses.
            final String id = in.readString();
            final String name = in.readString();
            final String uri = in.readString();
            // Only a byte equal to 1 means playable; 0 or any other value reads as false.
            final boolean isPLayable = in.readByte() == 1;

            // The rebuilt item is a fixed snapshot, and its getters return the values read here
            // rather than calling back to the sender.
            item = new MediaProvider.MediaItem() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getUri() {
                    return uri;
                }

                @Override
                public boolean isPlayable() {
                    return isPLayable;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel.writeString accepts null and readString returns null for it, so a missing id,
            // name or uri comes back as null.
            dest.writeString(item.getId());
            dest.writeString(item.getName());
            dest.writeString(item.getUri());
            // Writes 1 for playable and 0 otherwise, the two values the reading constructor
            // expects.
            dest.writeByte(item.isPlayable() ? (byte) 1 : 0);
        }

        public static final Creator<ProviderItem> CREATOR = new Creator<ProviderItem>() {
            @Override
            public ProviderItem createFromParcel(Parcel in) {
                // Used by createTypedArrayList in unparcelProviderData for each list entry.
                return new ProviderItem(in);
            }

            @Override
            public ProviderItem[] newArray(int size) {
                return new ProviderItem[size];
            }
        };
    }
}
