/*
 * Moves an Apple TV speaker provider across the rpc layer along three paths. Settings go through
 * AppleTVProviderWrapper2, which writes no data. Speaker data is flattened into AppleTVDevice
 * records written as a typed list, and the receiving side exposes each record again through an
 * anonymous Speaker view. For the remote provider, parcelRemote writes a server stub that forwards
 * incoming AppleTvService calls to a local SpeakerRemoteProvider, and unparcelRemoteProvider reads
 * the binder and returns a SpeakerRemoteProvider that forwards to it. The paired calls are
 * scan/addDevice, refresh/bindDevice, bind/addProvider, removeDevice and setDisabled, with
 * callbacks relayed in the opposite direction.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.service.jidl.java.callbacks.AppleTvService;
import io.selrera.service.jidl.java.callbacks.CompletionCallback;
import io.selrera.service.jidl.java.callbacks.AppleTvStatusCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.AppleTVSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels three things for this provider: empty settings, the speaker list, and the remote
 * provider as a binder interface. The remote calls translate between ServiceException and
 * io.selrera.rpc.RemoteException in both directions.
 */
public class AppleTVProviderParceler implements ProviderParceler<AppleTVSettings, VolumeProvider.SpeakerList, VolumeProvider.SpeakerRemoteProvider> {

    /**
     * Parcelable carrier for AppleTVSettings, used both by parcelSettings and as the argument type
     * of the remote addProvider call.
     */
    public static class AppleTVProviderWrapper2 implements Parcelable {
        public static final Parcelable.Creator<AppleTVProviderWrapper2> CREATOR =
                new Parcelable.Creator<AppleTVProviderWrapper2>() {
                    @Override
                    public AppleTVProviderWrapper2 createFromParcel(Parcel parcel) {
                        return new AppleTVProviderWrapper2(parcel);
                    }

                    @Override
                    public AppleTVProviderWrapper2[] newArray(int i) {
                        return new AppleTVProviderWrapper2[i];
                    }
                };

        /**
         * On the sending side this is the caller's instance; on the receiving side it is the one
         * built by the Parcel constructor.
         */
        public final AppleTVSettings settings;

        public AppleTVProviderWrapper2(AppleTVSettings wla) {
            this.settings = wla;
        }

        /**
         * Reads nothing, matching the empty writeToParcel; the receiver always gets a newly
         * constructed AppleTVSettings, never the sent instance.
         */
        protected AppleTVProviderWrapper2(Parcel rp) {
            settings = new AppleTVSettings(
                    );
        }

        /**
         * Any AppleTVSettings field that should cross the wire must be written here and read back
         * in the same order in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel) {
        }
    }

    /**
     * Writes the wrapper as a typed object, which only unparcelSettings reads back, through the
     * same CREATOR.
     */
    @Override
    public void parcelSettings(Parcel parcel, AppleTVSettings emptyActionA2) {
        parcel.writeTypedObject(new AppleTVProviderWrapper2(emptyActionA2));
    }

    @Override
    public AppleTVSettings unparcelSettings(Parcel parcel) {
        return parcel.<AppleTVProviderWrapper2>readTypedObject(AppleTVProviderWrapper2.CREATOR).settings;
    }

    /**
     * Flat, immutable record of one speaker: three strings and a volume, written and read in a
     * fixed order so that it can travel in a typed list.
     */
    public static class AppleTVDevice implements Parcelable {
        public final static Parcelable.Creator<AppleTVDevice> CREATOR = new Parcelable.Creator<AppleTVDevice>() {
            @Override
            public AppleTVDevice createFromParcel(Parcel source) {
                return new AppleTVDevice(source);
            }

            @Override
            public AppleTVDevice[] newArray(int size) {
                return new AppleTVDevice[size];
            }
        };

        public final String id;
        public final String address;
        public final String name;
        /**
         * Copied as is from Speaker.getVolume; neither side checks its range.
         */
        public final int volume;

        /**
         * parcelData uses this constructor on the sending side; the receiving side uses the Parcel
         * constructor.
         */
        public AppleTVDevice(String id, String address, String name, int volume) {
            this.id = id;
            this.address = address;
            this.name = name;
            this.volume = volume;
        }

        /**
         * Reads id, address, name, then volume, mirroring writeToParcel; changing one order
         * without the other shifts every later value.
         */
        public AppleTVDevice(Parcel parcel) {
            this.id = parcel.readString();
            this.address = parcel.readString();
            this.name = parcel.readString();
            this.volume = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(id);
            dest.writeString(address);
            dest.writeString(name);
            dest.writeInt(volume);
        }
    }

    /**
     * Copies each speaker's four values into an AppleTVDevice so the list can be written with
     * writeTypedList. List order is kept, and an empty speaker list writes an empty list.
     */
    @Override
    public void parcelData(Parcel parcel, VolumeProvider.SpeakerList speakerList) {
        List<AppleTVDevice> devices = new ArrayList<>();
        for (VolumeProvider.Speaker speaker : speakerList.getDevices()) {
            devices.add(new AppleTVDevice(speaker.getId(), speaker.getAddress(), speaker.getName(), speaker.getVolume()));
        }
        parcel.writeTypedList(devices);
    }

    /**
     * Rebuilds the list written by parcelData. An anonymous Speaker captures each decoded
     * AppleTVDevice and its getters return that record's fields, so the returned views are
     * read-only snapshots of what was sent.
     */
    @Override
    public VolumeProvider.SpeakerList unparcelProviderData(Parcel parcel) {
        final List<VolumeProvider.Speaker> devices = new ArrayList<>();
        // createTypedArrayList uses AppleTVDevice.CREATOR, so it expects exactly the layout that
        // parcelData wrote.
        for (AppleTVDevice device : parcel.createTypedArrayList(AppleTVDevice.CREATOR)) {
            devices.add(new VolumeProvider.Speaker() {
                @Override
                public String getId() {
                    return device.id;
                }

                @Override
                public String getAddress() {
                    return device.address;
                }

                @Override
                public String getName() {
                    return device.name;
                }

                @Override
                public int getVolume() {
                    return device.volume;
                }
            });
        }
        // getDevices returns the same ArrayList instance on every call, not a copy.
        return new VolumeProvider.SpeakerList() {
            @Override
            public List<? extends VolumeProvider.Speaker> getDevices() {
                return devices;
            }
        };
    }

    /**
     * Server side of the remote path: each AppleTvService method the stub receives is mapped onto
     * speakerRemoteProvider, and each provider callback is relayed to the remote callback object
     * passed in.
     */
    @Override
    public void parcelRemote(Parcel parcel, final VolumeProvider.SpeakerRemoteProvider speakerRemoteProvider) {
        // The stub is sent as a binder, which unparcelRemoteProvider reads back with readBinder.
        parcel.writeInterface(new AppleTvService.AppleTvServiceStub() {
            @Override
            public void addDevice(final AppleTvStatusCallback statusCallback) throws io.selrera.rpc.RemoteException {
                try {
                    speakerRemoteProvider.scan(new VolumeProvider.SpeakerRemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String deviceId) throws ServiceException {
                            // Each relay catches only RemoteException; any unchecked exception
                            // from statusCallback passes through unchanged.
                            try {
                                statusCallback.onBroadcast(deviceId);
                            } catch (io.selrera.rpc.RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                statusCallback.onStop();
                            } catch (io.selrera.rpc.RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                statusCallback.onError();
                            } catch (io.selrera.rpc.RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new io.selrera.rpc.RemoteException(e);
                }
            }

            @Override
            public void bindDevice(String deviceId, final CompletionCallback completionCallback) throws io.selrera.rpc.RemoteException {
                // A ServiceException from refresh leaves this method as an unchecked
                // RuntimeException, not a RemoteException. The same holds for removeDevice,
                // setDisabled and updateSettings below.
                try {
                    // Relays onSuccess and onError from refresh to completionCallback, turning a
                    // RemoteException from the remote callback into a ServiceException for
                    // refresh.
                    speakerRemoteProvider.refresh(deviceId, new VolumeProvider.SpeakerRemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                completionCallback.onSuccess();
                            } catch (io.selrera.rpc.RemoteException e) {
                                throw new ServiceException(e);
                            }

                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                completionCallback.onError();
                            } catch (io.selrera.rpc.RemoteException e) {
                                throw new ServiceException(e);
                            }

                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeDevice(String deviceId) throws io.selrera.rpc.RemoteException {
                try {
                    speakerRemoteProvider.removeDevice(deviceId);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws io.selrera.rpc.RemoteException {
                try {
                    speakerRemoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // Hands the wrapped settings to bind; this is the receiving end of the client-side
            // addProvider.
            @Override
            public void addProvider(AppleTVProviderWrapper2 appleTVProviderWrapper) throws io.selrera.rpc.RemoteException {
                try {
                    // The wrapper's settings are the fresh AppleTVSettings built on unparcel.
                    speakerRemoteProvider.bind(appleTVProviderWrapper.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public VolumeProvider.SpeakerRemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the raw binder into an AppleTvService proxy, which every method of the
        // returned provider calls.
        final AppleTvService appleTvService = AppleTvService.AppleTvServiceStub.asInterface(parcel.readBinder());
        // Client side of the remote path: each SpeakerRemoteProvider call becomes an
        // AppleTvService call, and a RemoteException from that call is rethrown as a
        // ServiceException.
        return new VolumeProvider.SpeakerRemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Casts to AppleTVSettings, so any other Schema type throws ClassCastException here.
                this.addProvider((AppleTVSettings) schema);
            }

            // Gives addDevice a StatusCallbackStub so that the remote side can report back. A
            // ServiceException thrown by the local ScanCallback surfaces in the stub as a
            // RuntimeException, because the stub methods declare only RemoteException.
            @Override
            public void scan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    appleTvService.addDevice(new AppleTvStatusCallback.StatusCallbackStub() {
                        @Override
                        public void onBroadcast(String message) throws io.selrera.rpc.RemoteException {
                            // The message is passed on as the device id, the same value the server
                            // side's onDeviceFound handed to onBroadcast.
                            try {
                                scanCallback.onDeviceFound(message);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onStop() throws io.selrera.rpc.RemoteException {
                            try {
                                scanCallback.onStop();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws io.selrera.rpc.RemoteException {
                            try {
                                scanCallback.onError();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (io.selrera.rpc.RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String speakerId, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Same relay for refresh through bindDevice: CompletionCallback results go to
                    // refreshCallback, and a ServiceException from it is rewrapped as a
                    // RuntimeException.
                    appleTvService.bindDevice(speakerId, new CompletionCallback.Stub() {
                        @Override
                        public void onSuccess() throws io.selrera.rpc.RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws io.selrera.rpc.RemoteException {
                            try {
                                refreshCallback.onError();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (io.selrera.rpc.RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeDevice(String deviceId) throws ServiceException {
                try {
                    appleTvService.removeDevice(deviceId);
                } catch (io.selrera.rpc.RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // setDisabled and removeDevice forward their single argument unchanged and rewrap only
            // RemoteException.
            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    appleTvService.setDisabled(disabled);
                } catch (io.selrera.rpc.RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This method is not part of SpeakerRemoteProvider and is called from bind. The
            // wrapper sent to addProvider writes no settings data, so the server side sees a newly
            // constructed AppleTVSettings.
            public void addProvider(AppleTVSettings settings) throws ServiceException {
                try {
                    appleTvService.addProvider(new AppleTVProviderWrapper2(settings));
                } catch (io.selrera.rpc.RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Identifies the provider kind this parceler serves as APPLE_TV.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return AppleTVProvider.Type.APPLE_TV;
    }
}
