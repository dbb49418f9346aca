/*
 * Moves a cast-device provider across a Binder boundary: its settings, its device list, and a live
 * handle to the provider itself. parcelSettings/unparcelSettings and
 * parcelData/unparcelProviderData are paired writers and readers that must agree on byte order,
 * and the nested Parcelable classes hold that layout. parcelRemote wraps a local RemoteProvider in
 * an AIDL stub. unparcelRemoteProvider turns the received binder back into a RemoteProvider proxy,
 * so a call on the proxy ends up on the wrapped provider. Failures are translated in both
 * directions: ServiceException becomes IllegalStateException inside stubs and turns back into
 * ServiceException in the proxy. Callback error enums travel as ordinals.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IChromeCastProvider;
import io.selrera.service.aidl.java.cache.providers.ChromeCastProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.ChromeCastProviderScanCallback;
import io.selrera.service.java.cache.providers.ChromeCastProvider.CastDevice;
import io.selrera.service.java.cache.providers.ChromeCastProvider.CastDeviceList;
import io.selrera.service.java.cache.providers.ChromeCastProvider.RemoteProvider;
import io.selrera.settings.java.providers.ChromeCastSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The three type arguments fix what each pair of methods carries: settings, provider data, and the
 * remote handle.
 */
public class ChromeCastProviderParceler implements ProviderParceler<ChromeCastSettings, CastDeviceList, RemoteProvider> {
    @Override
    public void parcelSettings(Parcel dest, ChromeCastSettings settings) {
        // Written through ParcelHelper, so unparcelSettings must read it back with the same helper
        // and the matching CREATOR.
        ParcelHelper.writeParcelable(dest, new ChromeCastSettingsParcel(settings), 0);
    }

    @Override
    public ChromeCastSettings unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, ChromeCastSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, CastDeviceList entries) {
        // Each device is wrapped so writeTypedList can call ChromeCastDeviceParcel.writeToParcel
        // on it. Source order is kept, so three devices come back as the same three in the same
        // order.
        List<ChromeCastDeviceParcel> devices = new ArrayList<>();
        for (CastDevice device : entries.getDevices()) {
            devices.add(new ChromeCastDeviceParcel(device));
        }
        dest.writeTypedList(devices);
    }

    @Override
    public CastDeviceList unparcelProviderData(Parcel in) {
        final List<CastDevice> devices = new ArrayList<>();
        // createTypedArrayList reads what writeTypedList wrote and builds each element through
        // CREATOR. The unwrapped devices are new CastDevice objects holding the values read, not
        // the sender's objects.
        for (ChromeCastDeviceParcel device : in.createTypedArrayList(ChromeCastDeviceParcel.CREATOR)) {
            devices.add(device.device);
        }
        // getDevices hands back the same list on every call, so a caller that changes it changes
        // what later callers see.
        return new CastDeviceList() {
            @Override
            public List<? extends CastDevice> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final RemoteProvider remoteProvider) {
        // The stub runs where remoteProvider lives and forwards each AIDL method to it. A
        // ServiceException is rethrown as IllegalStateException carrying only e.toString(),
        // because AIDL methods can only declare RemoteException. Binder carries
        // IllegalStateException back to the calling process, where the proxy turns it into
        // ServiceException again.
        dest.writeStrongInterface(new IChromeCastProvider.Stub() {
            @Override
            public void setProvider(ChromeCastSettingsParcel settings) throws RemoteException {
                try {
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeDevice(String address) throws RemoteException {
                try {
                    remoteProvider.removeDevice(address);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refreshDevice(String address, ChromeCastProviderRefreshCallback callback) throws RemoteException {
                try {
                    // This adapter goes the other way. A failure in the caller's AIDL callback,
                    // whether a RemoteException or an IllegalStateException coming back across the
                    // binder, reaches remoteProvider as ServiceException.
                    remoteProvider.refresh(address, new RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The enum travels as its ordinal, and the proxy's onError indexes
                                // values() with it, so both ends must share the same Error
                                // constant order. For example, the third constant goes out as 2
                                // and is read back as values()[2].
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setScanCallback(final ChromeCastProviderScanCallback callback) throws RemoteException {
                try {
                    // Each scan event goes back to the caller over the callback's own binder. A
                    // failure there surfaces inside remoteProvider as ServiceException raised from
                    // this adapter.
                    remoteProvider.scan(new RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String address) throws ServiceException {
                            try {
                                callback.onDeviceFound(address);
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                callback.onStop();
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // Same ordinal rule as the refresh error, here against
                                // RemoteProvider.ScanCallback.Error.
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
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
    public RemoteProvider unparcelRemoteProvider(Parcel in) {
        // asInterface returns the local stub itself when the binder lives in this process and a
        // proxy otherwise, so these methods work either way.
        final IChromeCastProvider provider = IChromeCastProvider.Stub.asInterface(in.readStrongBinder());
        return new RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The cast requires the schema to be a ChromeCastSettings. Any other Schema fails
                // here with ClassCastException before anything is sent.
                applySettings((ChromeCastSettings) schema);
            }

            public void applySettings(ChromeCastSettings settings) throws ServiceException {
                try {
                    // RemoteException covers a transport failure, and IllegalStateException is
                    // what the stub raises for a ServiceException on the far side. Both become
                    // ServiceException, so callers see one failure type.
                    provider.setProvider(new ChromeCastSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String address) throws ServiceException {
                try {
                    provider.removeDevice(address);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String address, final RefreshCallback callback) throws ServiceException {
                try {
                    // A new callback stub is created for each refresh call, so each refresh's
                    // outcome is delivered only to the callback passed with it.
                    provider.refreshDevice(address, new ChromeCastProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Rebuilds the enum from the ordinal sent by the stub's onError.
                                // The index must fall within values(); for example, 0 gives the
                                // first constant.
                                callback.onError(RemoteProvider.RefreshCallback.Error.values()[error]);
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
            public void scan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // The stub answers setScanCallback by calling remoteProvider.scan, so
                    // registering this listener is what starts the scan on the far side.
                    provider.setScanCallback(new ChromeCastProviderScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String address) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(address);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                scanCallback.onStop();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                scanCallback.onError(RemoteProvider.ScanCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies which provider kind this parceler serves.
        return io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST;
    }

    /**
     * Carries one CastDevice across a parcel as address, name and connected flag, in that order.
     */
    public static class ChromeCastDeviceParcel implements Parcelable {
        public final CastDevice device;

        public ChromeCastDeviceParcel(CastDevice device) {
            this.device = device;
        }

        /**
         * Fields are read in the order writeToParcel writes them. Reordering either side would
         * shift every later field.
         */
        protected ChromeCastDeviceParcel(Parcel in) {
            final String address = in.readString();
            final String name = in.readString();
            // 1 means connected; any other byte value reads as not connected.
            final boolean connected = in.readByte() == 1;
            // The rebuilt device is a read-only snapshot that keeps the values as read and does
            // not track the sender's device.
            device = new CastDevice() {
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

        /**
         * Used by createTypedArrayList in unparcelProviderData to build each list element.
         */
        public static final Creator<ChromeCastDeviceParcel> CREATOR = new Creator<ChromeCastDeviceParcel>() {
            @Override
            public ChromeCastDeviceParcel createFromParcel(Parcel in) {
                return new ChromeCastDeviceParcel(in);
            }

            @Override
            public ChromeCastDeviceParcel[] newArray(int size) {
                return new ChromeCastDeviceParcel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(device.getAddress());
            dest.writeString(device.getName());
            // Written as a byte so the reader's == 1 test restores the boolean.
            dest.writeByte(device.isConnected() ? (byte) 1 : (byte) 0);
        }
    }

    /**
     * Wraps settings for parcelSettings and for the setProvider AIDL call; no settings field is
     * serialised.
     */
    public static class ChromeCastSettingsParcel implements Parcelable {
        public final ChromeCastSettings settings;

        public ChromeCastSettingsParcel(ChromeCastSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled data; a fresh instance is created on read.
        protected ChromeCastSettingsParcel(Parcel in) {
            this.settings = new ChromeCastSettings();
        }

        public static final Creator<ChromeCastSettingsParcel> CREATOR = new Creator<ChromeCastSettingsParcel>() {
            @Override
            public ChromeCastSettingsParcel createFromParcel(Parcel in) {
                return new ChromeCastSettingsParcel(in);
            }

            @Override
            public ChromeCastSettingsParcel[] newArray(int size) {
                return new ChromeCastSettingsParcel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The empty body leaves the parcel position unchanged, so whatever follows is read
         * straight after.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
