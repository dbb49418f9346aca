/*
 * Converts a speaker provider's settings, its device list and a live provider object to and from
 * Parcels so they can cross an RPC boundary. Settings and device data are copied by value through
 * small Parcelable carriers, and each read must use the matching CREATOR in the same order the
 * writer used. A live provider is exported by parcelRemote as a BoseProviderListener stub. On the
 * other side, unparcelRemoteProvider wraps the received binder in a SpeakerProvider proxy that
 * forwards each call back over the wire. Callbacks travel the opposite way as stubs of their own.
 * Checked exceptions are translated at every hop: RemoteException becomes ServiceException for
 * callers, and ServiceException becomes RuntimeException inside stubs.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.service.jidl.java.callbacks.BoseProviderListener;
import io.selrera.service.jidl.java.callbacks.PlaybackCallback;
import io.selrera.service.jidl.java.callbacks.SpeakerCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.BoseProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields, so one parceler can serve any number of parcels and threads; getType
 * names the provider type it handles.
 */
public class BoseProviderParceler implements ProviderParceler<BoseProviderSettings, SpeakerProviders.SpeakerGroup, SpeakerProviders.SpeakerProvider> {
    private static final Logger logger = LoggerFactory.getLogger(BoseProviderParceler.class);

    @Override
    public void parcelSettings(Parcel parcel, BoseProviderSettings settings) {
        // SettingsParcel writes no fields, so only the typed-object wrapper goes on the wire;
        // unparcelSettings must read it back with SettingsParcel.CREATOR.
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    @Override
    public BoseProviderSettings unparcelSettings(Parcel parcel) {
        SettingsParcel settingsParcel = parcel.readTypedObject(SettingsParcel.CREATOR);
        // This is a fresh BoseProviderSettings made by the reading constructor, not the instance that was
        // written.
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel parcel, SpeakerProviders.SpeakerGroup speakerGroup) {
        // Each device is wrapped so writeTypedList can call its writeToParcel; a group with no
        // devices writes an empty list, which unparcelProviderData reads back as an empty group.
        List<DeviceParcel> ret = new ArrayList<>();
        for (SpeakerProviders.ConnectedDevice device : speakerGroup.getDevices()) {
            ret.add(new DeviceParcel(device));
        }
        parcel.writeTypedList(ret);
    }

    @Override
    public SpeakerProviders.SpeakerGroup unparcelProviderData(Parcel parcel) {
        final List<SpeakerProviders.ConnectedDevice> ret = new ArrayList<>();
        // Must pair with the writeTypedList in parcelData; the devices come out as read-only
        // snapshots built by DeviceParcel's reading constructor, not the sender's objects.
        List<DeviceParcel> list = parcel.createTypedArrayList(DeviceParcel.CREATOR);
        for (DeviceParcel deviceParcel : list) {
            ret.add(deviceParcel.device);
        }
        // getDevices hands out the same captured list on every call, so a change one caller makes
        // to it is seen by later callers.
        return new SpeakerProviders.SpeakerGroup() {
            @Override
            public List<? extends SpeakerProviders.ConnectedDevice> getDevices() {
                return ret;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final SpeakerProviders.SpeakerProvider provider) {
        // Exports the local provider as a binder, and each method here receives a proxy call from
        // unparcelRemoteProvider. The names differ across the wire (setCallback arrives as
        // addSpeaker), so change both sides together.
        parcel.writeInterface(new BoseProviderListener.Stub() {
            // Reached when the proxy's setListener runs remotely; the PlaybackCallback binder is
            // adapted to a local SpeakerListener so the provider can report events without
            // touching RPC types.
            @Override
            public void setListener(final PlaybackCallback callback) throws RemoteException {
                try {
                    provider.setListener(new SpeakerProviders.SpeakerProvider.SpeakerListener() {
                        @Override
                        public void onSpeakerAdded(String message) throws ServiceException {
                            try {
                                // onSpeakerAdded has no callback method of its own and is carried
                                // as notifyMessage; the proxy's PlaybackCallback stub turns it
                                // back into onSpeakerAdded.
                                callback.notifyMessage(message);
                            } catch (RemoteException e) {
                                // A failed delivery to the remote side reaches the provider as a
                                // ServiceException wrapping the RemoteException.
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
                    // The stub methods may only throw RemoteException, so a provider's
                    // ServiceException is rethrown unchecked; every stub method below follows the
                    // same rule.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeSpeaker(String remoteAddress) throws RemoteException {
                try {
                    provider.removeSpeaker(remoteAddress);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void addSpeaker(String remoteAddress, final SpeakerCallback callback) throws RemoteException {
                try {
                    provider.setCallback(remoteAddress, new SpeakerProviders.SpeakerProvider.ResultCallback() {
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
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void bind(SettingsParcel settings) throws RemoteException {
                try {
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public SpeakerProviders.SpeakerProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the raw binder into a BoseProviderListener whose calls land in the
        // stub that parcelRemote wrote.
        final BoseProviderListener listener = BoseProviderListener.Stub.asInterface(parcel.readBinder());
        // Every method forwards to listener and turns RemoteException into ServiceException, so
        // callers of this proxy handle only ServiceException.
        return new SpeakerProviders.SpeakerProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Throws ClassCastException if settings is anything other than an BoseProviderSettings.
                bindSettings((BoseProviderSettings) settings);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    listener.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setListener(final SpeakerListener speakerListener) throws ServiceException {
                try {
                    // A new PlaybackCallback stub is sent per call so the remote provider can call
                    // back into speakerListener; each event is delivered on whatever thread the
                    // RPC layer uses for incoming calls.
                    listener.setListener(new PlaybackCallback.Stub() {
                        @Override
                        public void notifyMessage(final String message) throws RemoteException {
                            try {
                                speakerListener.onSpeakerAdded(message);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                speakerListener.onStop();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                speakerListener.onError();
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
            public void removeSpeaker(String remoteAddress) throws ServiceException {
                try {
                    listener.removeSpeaker(remoteAddress);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(String remoteAddress, final ResultCallback callback) throws ServiceException {
                try {
                    // setCallback is sent as addSpeaker, with the ResultCallback exported as a
                    // SpeakerCallback stub.
                    listener.addSpeaker(remoteAddress, new SpeakerCallback.Stub() {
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

            // Reached only through bind, since the proxy's static type does not declare it.
            // Because SettingsParcel writes nothing, the remote bind receives a new default
            // settings object rather than a copy of this one.
            public void bindSettings(BoseProviderSettings settings) throws ServiceException {
                try {
                    listener.bind(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return BoseProvider.Type.BOSE;
    }

    /**
     * Carrier for BoseProviderSettings, which has no fields. Nothing is written, and reading always yields
     * a new instance.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * On the writing side this is the caller's instance; on the reading side it is a new
         * default instance.
         */
        public final BoseProviderSettings settings;

        public SettingsParcel(BoseProviderSettings emptyActionB) {
            this.settings = emptyActionB;
        }

        // The settings carry no fields, so a fresh instance is created on read.
        protected SettingsParcel(Parcel in) {
            settings = new BoseProviderSettings();
        }

        @Override
        public void writeToParcel(Parcel dest) {

        }

        /**
         * Used by readTypedObject in unparcelSettings to rebuild the carrier.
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
     * Copies one SpeakerInfo by value as an int id followed by two strings; writing and reading
     * must keep that field order.
     */
    public static class EntryParcel implements Parcelable {
        public final SpeakerProviders.SpeakerInfo entry;

        public EntryParcel(SpeakerProviders.SpeakerInfo entry) {
            this.entry = entry;
        }

        protected EntryParcel(Parcel in) {
            final int id = in.readInt();
            final String name = in.readString();
            final String description = in.readString();
            // The rebuilt entry is an immutable snapshot returning the three values read above.
            entry = new SpeakerProviders.SpeakerInfo() {
                @Override
                public int getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getDescription() {
                    return description;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // Order id, name, description matches the reading constructor; changing one side alone
            // shifts every later field and breaks the rest of the parcel.
            dest.writeInt(entry.getId());
            dest.writeString(entry.getName());
            dest.writeString(entry.getDescription());
        }

        public static final Creator<EntryParcel> CREATOR = new Creator<EntryParcel>() {
            @Override
            public EntryParcel createFromParcel(Parcel in) {
                return new EntryParcel(in);
            }

            @Override
            public EntryParcel[] newArray(int size) {
                return new EntryParcel[size];
            }
        };
    }

    /**
     * Copies a connected device by value, including its nested list of speakers, which travel as
     * EntryParcels.
     */
    public static class DeviceParcel implements Parcelable {
        public final SpeakerProviders.ConnectedDevice device;

        public DeviceParcel(SpeakerProviders.ConnectedDevice device) {
            this.device = device;
        }

        protected DeviceParcel(Parcel in) {
            final String id = in.readString();
            final String ip = in.readString();
            // The channel crosses as an int and is narrowed back to short; writeToParcel widens a
            // short, so the value round-trips exactly, e.g. channel 7 is written as 7 and read
            // back as 7.
            final short channel = (short) in.readInt();
            final String name = in.readString();
            final boolean connected = in.readBoolean();
            final List<SpeakerProviders.SpeakerInfo> speakers = new ArrayList<>();
            // The nested speaker list comes after the fixed fields, matching the writeTypedList at
            // the end of writeToParcel.
            List<EntryParcel> list = in.createTypedArrayList(EntryParcel.CREATOR);
            for (EntryParcel entry : list) {
                speakers.add(entry.entry);
            }
            device = new SpeakerProviders.ConnectedDevice() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public short getChannel() {
                    return channel;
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
                public List<SpeakerProviders.SpeakerInfo> getSpeakers() {
                    // Returns the same captured list each time, like the group returned by
                    // unparcelProviderData.
                    return speakers;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(device.getId());
            dest.writeString(device.getIp());
            // getChannel's short widens to int here; the reading constructor casts it back.
            dest.writeInt(device.getChannel());
            dest.writeString(device.getName());
            dest.writeBoolean(device.isConnected());
            // Each speaker is wrapped so writeTypedList can serialize it with EntryParcel's field
            // order.
            List<EntryParcel> parcels = new ArrayList<>();
            for (SpeakerProviders.SpeakerInfo entry : device.getSpeakers()) {
                parcels.add(new EntryParcel(entry));
            }
            dest.writeTypedList(parcels);
        }

        /**
         * Used by createTypedArrayList in unparcelProviderData to rebuild each device.
         */
        public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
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
