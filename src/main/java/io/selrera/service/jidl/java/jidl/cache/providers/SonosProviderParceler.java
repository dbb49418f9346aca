/*
 * Converts Sonos provider settings, device lists and a remote provider handle to and from RPC
 * parcels so they can cross a process boundary. Settings and devices go through Parcelable
 * wrappers, SettingsParcel and SonosDeviceParcel, whose write and read orders must match.
 * parcelRemote writes a service stub that forwards to a local RemoteProvider, and
 * unparcelRemoteProvider reads that binder back as a RemoteProvider proxy that calls the service,
 * so calls go one way and callbacks come back the other. Error enums travel as ordinals and are
 * rebuilt with values(), and each crossing translates between ServiceException and
 * RemoteException, with RuntimeException where a method declares neither.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.java.services.Executor;
import io.selrera.core.Schema;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.service.jidl.java.callbacks.PlaybackStateCallback;
import io.selrera.service.jidl.java.callbacks.SonosProviderService;
import io.selrera.service.jidl.java.callbacks.SuccessErrorCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.SonosProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles three kinds of value: settings, device list data and the remote provider. Each parcel
 * method is paired with an unparcel method that must read exactly what it wrote.
 */
public class SonosProviderParceler implements ProviderParceler<SonosProviderSettings, SonosProvider.SonosDeviceList, SonosProvider.RemoteProvider> {

    @Override
    public void parcelSettings(Parcel parcel, final SonosProviderSettings settings) {
        // The settings are wrapped so that writeTypedObject can use SettingsParcel.writeToParcel;
        // unparcelSettings reads them back through the matching CREATOR.
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    @Override
    public SonosProviderSettings unparcelSettings(Parcel parcel) {
        // The returned settings come from SettingsParcel's parcel constructor, not from the
        // instance that was written.
        return parcel.readTypedObject(SettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, final SonosProvider.SonosDeviceList data) {
        // Devices are wrapped one by one in getDevices order, so unparcelProviderData rebuilds
        // them in the same order.
        List<SonosDeviceParcel> list = new ArrayList<SonosDeviceParcel>();
        for (SonosProvider.SonosDevice device : data.getDevices()) {
            list.add(new SonosDeviceParcel(device));
        }
        parcel.writeTypedList(list);
    }

    @Override
    public SonosProvider.SonosDeviceList unparcelProviderData(Parcel parcel) {
        List<SonosProvider.SonosDevice> devices = new ArrayList<SonosProvider.SonosDevice>();
        // Each entry is built by SonosDeviceParcel.CREATOR, which reads the fields written by
        // SonosDeviceParcel.writeToParcel.
        for (SonosDeviceParcel deviceParcel : parcel.createTypedArrayList(SonosDeviceParcel.CREATOR)) {
            devices.add(deviceParcel.device);
        }
        // Every call to getDevices on the result returns this same list object, not a copy.
        return new SonosProvider.SonosDeviceList() {
            @Override
            public List<? extends SonosProvider.SonosDevice> getDevices() {
                return devices;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final SonosProvider.RemoteProvider remoteProvider) {
        // Each stub method forwards to a RemoteProvider method, and unparcelRemoteProvider below
        // maps them back the other way, so both sides must change together.
        parcel.writeInterface(new SonosProviderService.SonosProviderServiceStub() {
            @Override
            public void startScan(final PlaybackStateCallback playbackCallback) throws RemoteException {
                // The stub method declares only RemoteException, so a ServiceException from the
                // local provider is rethrown as RuntimeException.
                try {
                    remoteProvider.startScan(new SonosProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String id) throws ServiceException {
                            try {
                                // A found device id travels through onMessage; the proxy's stub
                                // callback in unparcelRemoteProvider turns onMessage back into
                                // onDeviceFound.
                                playbackCallback.onMessage(id);
                            } catch (RemoteException e) {
                                // ScanCallback methods declare ServiceException, so a failure of
                                // the remote callback is wrapped in it.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                playbackCallback.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(SonosProvider.RemoteProvider.ScanCallback.Error error) throws ServiceException {
                            try {
                                // Only the ordinal crosses. The proxy side rebuilds it with
                                // ScanCallback.Error.values(), so both sides need the same
                                // constant order; for example, ordinal 1 becomes values()[1].
                                playbackCallback.onError(error.ordinal());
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
            public void changeName(String id, String name) throws RemoteException {
                try {
                    // The same wrapping rule as startScan applies to every forwarding method in
                    // this stub.
                    remoteProvider.changeName(id, name);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeDevice(String deviceId) throws RemoteException {
                try {
                    remoteProvider.removeDevice(deviceId);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void refresh(String id, final SuccessErrorCallback successErrorCallback) throws RemoteException {
                try {
                    remoteProvider.refresh(id, new SonosProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                // Forwards a refresh result to the caller's callback; a
                                // RemoteException there becomes a ServiceException, which
                                // RefreshCallback declares.
                                successErrorCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(SonosProvider.RemoteProvider.RefreshCallback.Error error) throws ServiceException {
                            try {
                                // Sent as an ordinal and rebuilt on the proxy side with
                                // RefreshCallback.Error.values(), so the enum order must match.
                                successErrorCallback.onError(error.ordinal());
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
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setProviderConfig(SettingsParcel settingsParcel) throws RemoteException {
                try {
                    // This is where the proxy's bindSettings arrives; a SettingsParcel becomes a
                    // bind call on the local provider.
                    remoteProvider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public SonosProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // Turns the binder written by parcelRemote into a callable service. Every method of the
        // returned proxy forwards to this one service object.
        final SonosProviderService service = SonosProviderService.SonosProviderServiceStub.asInterface(parcel.readBinder());
        return new SonosProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Any Schema other than SonosProviderSettings fails here with ClassCastException.
                bindSettings((SonosProviderSettings) schema);
            }

            // Wraps the settings in a SettingsParcel because setProviderConfig takes the
            // parcelable form, not the settings type.
            public void bindSettings(SonosProviderSettings settings) throws ServiceException {
                try {
                    service.setProviderConfig(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // This stub is handed to the remote side, which calls it while scanning. Each
                    // call is forwarded to the local ScanCallback, and a ServiceException becomes
                    // a RuntimeException because the stub methods declare only RemoteException.
                    service.startScan(new PlaybackStateCallback.PlaybackStateCallbackStub() {
                        @Override
                        public void onMessage(String id) throws RemoteException {
                            try {
                                scanCallback.onDeviceFound(id);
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
                                // values()[error] maps the received ordinal back to a constant; an
                                // int outside 0 to values().length - 1 throws
                                // ArrayIndexOutOfBoundsException instead of reaching the callback.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failed service call is surfaced as ServiceException, the only checked type
                    // RemoteProvider methods declare.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void changeName(String id, String name) throws ServiceException {
                try {
                    service.changeName(id, name);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String deviceId) throws ServiceException {
                try {
                    service.removeDevice(deviceId);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String id, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Mirrors the scan stub: success and error results from the remote side are
                    // forwarded to the local RefreshCallback.
                    service.refresh(id, new SuccessErrorCallback.SuccessErrorCallbackStub() {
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
                                // The same ordinal rule as scan errors; for example, error 0
                                // becomes the first RefreshCallback.Error constant.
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
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because this SonosProvider is a different class from the imported one
        // used everywhere else in this file.
        return io.selrera.actions.java.providers.SonosProvider.Type.SONOS;
    }

    public static class SettingsParcel implements Parcelable {
        /**
         * unparcelSettings uses this through readTypedObject to rebuild a SettingsParcel from a
         * parcel.
         */
        public static final Parcelable.Creator<SonosProviderParceler.SettingsParcel> CREATOR = new Parcelable.Creator<SonosProviderParceler.SettingsParcel>() {
            @Override
            public SonosProviderParceler.SettingsParcel createFromParcel(Parcel parcel) {
                return new SonosProviderParceler.SettingsParcel(parcel);
            }

            @Override
            public SonosProviderParceler.SettingsParcel[] newArray(int size) {
                return new SonosProviderParceler.SettingsParcel[size];
            }
        };
        /**
         * Set once, either from the caller's settings or, on the reading side, from a new
         * SonosProviderSettings.
         */
        public final SonosProviderSettings settings;

        public SettingsParcel(SonosProviderSettings settings) {
            this.settings = settings;
        }

        /**
         * Nothing is read from the parcel, matching writeToParcel, so the receiving side always
         * gets a newly constructed SonosProviderSettings rather than the sender's instance.
         */
        protected SettingsParcel(Parcel parcel) {
            this.settings = new SonosProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel out) {
            // The settings carry no state to transfer.
        }
    }

    public static class SonosDeviceParcel implements Parcelable {
        /**
         * unparcelProviderData uses this through createTypedArrayList for each entry of the
         * written list.
         */
        public static final Parcelable.Creator<SonosProviderParceler.SonosDeviceParcel> CREATOR = new Parcelable.Creator<SonosProviderParceler.SonosDeviceParcel>() {
            @Override
            public SonosProviderParceler.SonosDeviceParcel createFromParcel(Parcel parcel) {
                return new SonosProviderParceler.SonosDeviceParcel(parcel);
            }

            @Override
            public SonosProviderParceler.SonosDeviceParcel[] newArray(int size) {
                return new SonosProviderParceler.SonosDeviceParcel[size];
            }
        };
        /**
         * Set once: the caller's device on the writing side, or an immutable snapshot on the
         * reading side.
         */
        public final SonosProvider.SonosDevice device;

        public SonosDeviceParcel(final SonosProvider.SonosDevice device) {
            this.device = device;
        }

        protected SonosDeviceParcel(Parcel parcel) {
            // The reads must keep exactly the order of writeToParcel, three strings and then two
            // booleans. Reordering one side alone would, for example, read the ip as the id and
            // swap the two flags.
            final String id = parcel.readString();
            final String ip = parcel.readString();
            final String name = parcel.readString();
            final boolean connected = parcel.readBoolean();
            final boolean playing = parcel.readBoolean();
            // The values are captured when the parcel is read, so the getters keep returning them
            // even if the sender's device changes later.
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
        public void writeToParcel(Parcel out) {
            // The write order here defines the wire layout that the parcel constructor reads back.
            // A field added here must be read back at the same position there.
            out.writeString(this.device.getId());
            out.writeString(this.device.getIp());
            out.writeString(this.device.getName());
            out.writeBoolean(this.device.isConnected());
            out.writeBoolean(this.device.isPlaying());
        }
    }
}
