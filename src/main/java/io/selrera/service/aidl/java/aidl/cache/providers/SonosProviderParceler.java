/*
 * Moves Sonos provider settings, device lists and a live provider handle across an Android Parcel,
 * so one process can drive a provider that lives in another. Settings and devices are wrapped in
 * the nested Parcelable classes and written and read in a fixed order, so each parcel method must
 * be paired with its matching unparcel method on the other side. parcelRemote exposes a local
 * RemoteProvider as an ISonosProvider binder stub, and unparcelRemoteProvider wraps the received
 * binder back into a RemoteProvider; callbacks travel the opposite way as binder stubs of their
 * own. Errors cross as IllegalStateException on one side and ServiceException on the other, and
 * callback error enums cross as their ordinals.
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
import io.selrera.service.aidl.java.cache.providers.ISonosProvider;
import io.selrera.service.aidl.java.cache.providers.SonosProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.SonosProviderScanCallback;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.settings.java.providers.SonosProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class SonosProviderParceler implements ProviderParceler<SonosProviderSettings, SonosProvider.SonosDeviceList, SonosProvider.RemoteProvider> {

    @Override
    public void parcelSettings(Parcel dest, SonosProviderSettings settings) {
        // Writes the settings through the SettingsParcel wrapper with flags 0; unparcelSettings
        // reads it back with SettingsParcel.CREATOR, so the two calls must stay paired.
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), 0);
    }

    @Override
    public SonosProviderSettings unparcelSettings(Parcel source) {
        final SettingsParcel settingsParcel = ParcelHelper.readParcelable(source, SettingsParcel.CREATOR);
        // Returns the settings held by the decoded wrapper, which SettingsParcel(Parcel) creates
        // itself rather than restoring from the parcel.
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel dest, SonosProvider.SonosDeviceList data) {
        // Each device is wrapped so that writeTypedList can call DeviceParcel.writeToParcel on it;
        // an empty device list writes only a length of zero.
        List<DeviceParcel> deviceParcels = new ArrayList<>();
        for (final SonosProvider.SonosDevice device : data.getDevices()) {
            deviceParcels.add(new DeviceParcel(device));
        }
        dest.writeTypedList(deviceParcels);
    }

    @Override
    public SonosProvider.SonosDeviceList unparcelProviderData(Parcel source) {
        List<SonosProvider.SonosDevice> devices = new ArrayList<>();
        // Reads the length and elements that writeTypedList wrote in parcelData, rebuilding each
        // element through DeviceParcel.CREATOR, so the reads must start exactly where parcelData
        // began writing.
        List<DeviceParcel> deviceParcels = source.createTypedArrayList(DeviceParcel.CREATOR);
        for (final DeviceParcel deviceParcel : deviceParcels) {
            devices.add(deviceParcel.device);
        }
        // The anonymous list returns the same captured ArrayList on every getDevices call, so a
        // change made through one caller is seen by later callers.
        return new SonosProvider.SonosDeviceList() {
            @Override
            public List<? extends SonosProvider.SonosDevice> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, SonosProvider.RemoteProvider remoteProvider) {
        // Wraps the local provider in a binder stub so the other process calls it through
        // ISonosProvider. Each remote method maps to a differently named local one:
        // setListener to startScan, forget to removeDevice, subscribe to refresh, setConfig to
        // bind.
        dest.writeStrongInterface(new ISonosProvider.Stub() {
            @Override
            public void setListener(final SonosProviderScanCallback scanCallback) throws RemoteException {
                try {
                    remoteProvider.startScan(new SonosProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String id) throws ServiceException {
                            try {
                                scanCallback.onDeviceFound(id);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                scanCallback.onStop();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error e) throws ServiceException {
                            try {
                                // The Error enum is sent as its ordinal, so both sides must share
                                // the same constant order; the client proxy maps it back with
                                // Error.values().
                                scanCallback.onError(e.ordinal());
                            } catch (RemoteException | IllegalStateException e2) {
                                throw new ServiceException(e2);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // Only the toString text of the ServiceException is kept; the client proxy
                    // catches this IllegalStateException and wraps it in a new ServiceException.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void changeName(String id, String newName) throws RemoteException {
                try {
                    // Passes id and name straight through; a failure from the local provider is
                    // reported the same way as in every other method of this stub.
                    remoteProvider.changeName(id, newName);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void forget(String id) throws RemoteException {
                try {
                    remoteProvider.removeDevice(id);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void subscribe(String id, final SonosProviderRefreshCallback refreshCallback) throws RemoteException {
                try {
                    // The client's refresh callback receives either onSuccess or an error ordinal;
                    // a failure in reaching it is raised to the local provider as a
                    // ServiceException.
                    remoteProvider.refresh(id, new SonosProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                refreshCallback.onError(error.ordinal());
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
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setConfig(SettingsParcel settings) throws RemoteException {
                try {
                    // The settings unwrapped here are always a new SonosProviderSettings built by
                    // SettingsParcel(Parcel), never the caller's instance.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public SonosProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        // Reads the binder that parcelRemote wrote with writeStrongInterface; asInterface turns it
        // into the ISonosProvider that every method of the returned proxy calls.
        final ISonosProvider provider = ISonosProvider.Stub.asInterface(source.readStrongBinder());
        return new SonosProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The schema must be an SonosProviderSettings; any other type throws ClassCastException
                // here.
                updateSettings((SonosProviderSettings) schema);
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // Passes a callback stub across the binder; the service side calls it back for
                    // each event, and a ServiceException thrown by the local ScanCallback is sent
                    // back as an IllegalStateException.
                    provider.setListener(new SonosProviderScanCallback.SonosProviderScanCallbackStub() {
                        @Override
                        public void onDeviceFound(String id) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(id);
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
                                // Turns the ordinal sent by the service side back into the enum;
                                // for example 1 becomes values()[1], the second constant, and a
                                // value outside the range throws ArrayIndexOutOfBoundsException.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // Both a binder failure and an IllegalStateException thrown back by the
                    // service stub reach callers as ServiceException, the one checked exception
                    // the RemoteProvider methods declare.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void changeName(String id, String newName) throws ServiceException {
                try {
                    provider.changeName(id, newName);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String id) throws ServiceException {
                try {
                    provider.forget(id);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String id, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Same pattern as startScan: a callback stub crosses to the service side,
                    // which later calls onSuccess or onError on it.
                    provider.subscribe(id, new SonosProviderRefreshCallback.SonosProviderRefreshCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Decodes the ordinal into a RefreshCallback.Error in the same way
                                // as the scan callback, so both sides need the same constant
                                // order.
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Reached through bind after the cast; as it is not a RemoteProvider method, code
            // holding this object as a RemoteProvider cannot call it directly.
            public void updateSettings(SonosProviderSettings settings) throws ServiceException {
                try {
                    provider.setConfig(new SettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported SonosProvider is a different class with the same
        // simple name; this one supplies the provider type constant.
        return io.selrera.actions.java.providers.SonosProvider.Type.SONOS;
    }

    /**
     * Wraps SonosProviderSettings so it can pass as a Parcelable, in particular as the setConfig argument.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * Set by one of the two constructors and never replaced; on the receiving side it is the
         * instance created in SettingsParcel(Parcel).
         */
        public final SonosProviderSettings settings;
        public SettingsParcel(SonosProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // The wrapper holds no file descriptors, so no content flags are reported.
            return 0;
        }

        // The settings carry no state, so nothing is written.
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Nothing is read because writeToParcel writes nothing. A fresh SonosProviderSettings stands for
         * the settings on the receiving side.
         */
        protected SettingsParcel(Parcel in) {
            settings = new SonosProviderSettings();
        }

        /**
         * Passed to ParcelHelper.readParcelable in unparcelSettings to rebuild the wrapper;
         * newArray only allocates a typed array of the requested size.
         */
        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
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
     * Carries one SonosDevice as five values in a fixed order: id, ip and name as strings, then
     * the connected and playing flags as bytes.
     */
    public static class DeviceParcel implements Parcelable {
        public final SonosProvider.SonosDevice device;

        public DeviceParcel(SonosProvider.SonosDevice device) {
            this.device = device;
        }

        protected DeviceParcel(Parcel in) {
            // Reads in the same order that writeToParcel writes; swapping any two reads would
            // shift every later field.
            final String id = in.readString();
            final String ip = in.readString();
            final String name = in.readString();
            // Only a byte equal to 1 counts as true, so any other value decodes as false.
            final boolean connected = in.readByte() == 1;
            final boolean playing = in.readByte() == 1;
            // The rebuilt device returns only the values captured here and has no link to the
            // sender's device object.
            this.device = new SonosProvider.SonosDevice() {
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

                @Override
                public boolean isPlaying() {
                    return playing;
                }
            };
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null, and readString then returns null for that field in the
            // reading constructor.
            dest.writeString(device.getId());
            dest.writeString(device.getIp());
            dest.writeString(device.getName());
            // Booleans go as single bytes; a device that is connected but not playing writes 1
            // then 0, which the reading constructor turns back into true and false.
            dest.writeByte((byte) (device.isConnected() ? 1 : 0));
            dest.writeByte((byte) (device.isPlaying() ? 1 : 0));
        }

        public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
            @Override
            public DeviceParcel createFromParcel(Parcel in) {
                // Delegates to the reading constructor, which createTypedArrayList in
                // unparcelProviderData reaches once per device.
                return new DeviceParcel(in);
            }

            @Override
            public DeviceParcel[] newArray(int size) {
                return new DeviceParcel[size];
            }
        };
    }
}
