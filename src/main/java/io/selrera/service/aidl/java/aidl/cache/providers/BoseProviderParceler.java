/*
 * Moves Bose provider settings, groups of connected devices and a live speaker provider across an
 * Android binder boundary by writing them to a Parcel and reading them back from it. Each write
 * method is paired with a read method, and that read must run at the same position in the same
 * parcel. A device group travels as a typed list of BoseDeviceParcel, and each device nests its
 * own typed list of BoseSpeakerParcel. The provider is written as a strong binder around an
 * IBoseProvider.Stub and read back as a SpeakerProvider that forwards every call through it. A
 * ServiceException on the serving side becomes an IllegalStateException, and the calling side
 * turns RemoteException or IllegalStateException back into ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IBoseProvider;
import io.selrera.service.aidl.java.cache.providers.BoseProviderScanCallback;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.settings.java.providers.BoseProviderSettings;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public class BoseProviderParceler implements ProviderParceler<BoseProviderSettings, SpeakerProviders.SpeakerGroup, SpeakerProviders.SpeakerProvider> {
    @Override
    public void parcelSettings(Parcel parcel, BoseProviderSettings settings) {
        // BoseSettingsParcel.writeToParcel writes nothing, so none of the settings' values reach
        // the parcel.
        ParcelHelper.writeParcelable(parcel, new BoseSettingsParcel(settings), 0);
    }

    @Override
    public BoseProviderSettings unparcelSettings(Parcel parcel) {
        // The CREATOR's parcel constructor makes a new default BoseProviderSettings, so the result
        // never carries the writer's values.
        return ParcelHelper.readParcelable(parcel, BoseSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, SpeakerProviders.SpeakerGroup data) {
        // Each device is wrapped so writeTypedList can flatten it, nested speakers included.
        // data.getDevices() must not return null, or the for-each throws NullPointerException.
        List<BoseDeviceParcel> serviceList = new ArrayList<>();
        for (SpeakerProviders.ConnectedDevice item : data.getDevices()) {
            serviceList.add(new BoseDeviceParcel(item));
        }
        parcel.writeTypedList(serviceList);
    }

    @Override
    public SpeakerProviders.SpeakerGroup unparcelProviderData(Parcel parcel) {
        // Reads the typed list that parcelData wrote. That list is always non-null, and devices
        // keep their written order.
        final List<SpeakerProviders.ConnectedDevice> services = new ArrayList<>();
        for (final BoseDeviceParcel string : parcel.createTypedArrayList(BoseDeviceParcel.CREATOR)) {
            services.add(string.device);
        }
        // getDevices hands out this same mutable list on every call, so a change made by one
        // caller is visible to later callers.
        return new SpeakerProviders.SpeakerGroup() {
            @Override
            public List<? extends SpeakerProviders.ConnectedDevice> getDevices() {
                return services;
            }
        };
    }

    /**
     * Flattens one speaker as an int id followed by name and description as strings. It is written
     * and read nested inside BoseDeviceParcel.
     */
    public static class BoseSpeakerParcel implements Parcelable {
        public final SpeakerProviders.SpeakerInfo speaker;

        public BoseSpeakerParcel(SpeakerProviders.SpeakerInfo speaker) {
            this.speaker = speaker;
        }

        /**
         * The read order (int, then two strings) must match writeToParcel. Otherwise this speaker,
         * every later speaker and the rest of the enclosing device read shifted values.
         */
        protected BoseSpeakerParcel(Parcel in) {
            final int id = in.readInt();
            final String name = in.readString();
            final String description = in.readString();
            speaker = new SpeakerProviders.SpeakerInfo() {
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
        public int describeContents() {
            return 0;
        }

        /**
         * Each getter is read once at write time, so the reader gets a snapshot. A null name or
         * description is written and read back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(speaker.getId());
            dest.writeString(speaker.getName());
            dest.writeString(speaker.getDescription());
        }

        public static final Creator<BoseSpeakerParcel> CREATOR = new Creator<BoseSpeakerParcel>() {
            @Override
            public BoseSpeakerParcel createFromParcel(Parcel in) {
                return new BoseSpeakerParcel(in);
            }

            @Override
            public BoseSpeakerParcel[] newArray(int size) {
                return new BoseSpeakerParcel[size];
            }
        };
    }

    /**
     * Flattens one connected device as id, ip, channel, name and a connected flag, followed by its
     * speakers as a nested typed list.
     */
    public static class BoseDeviceParcel implements Parcelable {
        public final SpeakerProviders.ConnectedDevice device;

        public BoseDeviceParcel(SpeakerProviders.ConnectedDevice device) {
            this.device = device;
        }

        protected BoseDeviceParcel(Parcel in) {
            final String id = in.readString();
            final String ip = in.readString();
            // writeInt widened the short channel to an int, so casting back restores it exactly.
            // For example, a channel of 7 is written as int 7 and read back as short 7.
            final short channel = (short) in.readInt();
            final String name = in.readString();
            // The flag is written as byte 1 or 0. Only 1 reads as true, so any other byte gives
            // false.
            final boolean connected = in.readByte() == 1;
            // The nested list has to be read last, because writeToParcel writes it after the flag.
            // writeToParcel always writes a non-null list, so the loop below never sees null.
            List<BoseSpeakerParcel> speakerParcels = in.createTypedArrayList(BoseSpeakerParcel.CREATOR);
            final List<SpeakerProviders.SpeakerInfo> speakers = new ArrayList<>();
            for (BoseSpeakerParcel speakerParcel : speakerParcels) {
                speakers.add(speakerParcel.speaker);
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
                    return speakers;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must stay in step with the parcel constructor above.
            dest.writeString(device.getId());
            dest.writeString(device.getIp());
            dest.writeInt(device.getChannel());
            dest.writeString(device.getName());
            dest.writeByte((byte) (device.isConnected() ? 1 : 0));
            List<BoseSpeakerParcel> parcels = new ArrayList<>();
            // device.getSpeakers() must not return null, or the for-each throws
            // NullPointerException.
            for (SpeakerProviders.SpeakerInfo speakerInfo : device.getSpeakers()) {
                parcels.add(new BoseSpeakerParcel(speakerInfo));
            }
            dest.writeTypedList(parcels);
        }

        public static final Creator<BoseDeviceParcel> CREATOR = new Creator<BoseDeviceParcel>() {
            @Override
            public BoseDeviceParcel createFromParcel(Parcel in) {
                return new BoseDeviceParcel(in);
            }

            @Override
            public BoseDeviceParcel[] newArray(int size) {
                return new BoseDeviceParcel[size];
            }
        };
    }

    /**
     * Serves remote through an IBoseProvider.Stub written as a strong binder. The pairing must
     * stay in step with unparcelRemoteProvider: setListener goes with setScanCallback, where
     * onSpeakerAdded maps to onDeviceFound and onStop and onError keep their names. setCallback
     * goes with addSpeaker, and bind goes with setProvider. removeSpeaker and setDisabled keep
     * their names.
     */
    @Override
    public void parcelRemote(Parcel parcel, final SpeakerProviders.SpeakerProvider remote) {
        parcel.writeStrongInterface(new IBoseProvider.Stub() {
            @Override
            public void setScanCallback(final BoseProviderScanCallback callback) throws RemoteException {
                try {
                    // The binder callback is wrapped as a local SpeakerListener. A RemoteException
                    // or IllegalStateException raised while calling back across the binder becomes
                    // a ServiceException for remote.
                    remote.setListener(new SpeakerProviders.SpeakerProvider.SpeakerListener() {
                        @Override
                        public void onSpeakerAdded(String s) throws ServiceException {
                            try {
                                callback.onDeviceFound(s);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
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
                    // Only e.toString() is kept, so the ServiceException is not attached as the
                    // cause of this IllegalStateException.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeSpeaker(String s) throws RemoteException {
                try {
                    remote.removeSpeaker(s);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void addSpeaker(String s) throws RemoteException {
                try {
                    // Receives the address sent by the proxy's setCallback and hands it to
                    // remote.setCallback, together with a ResultCallback created here.
                    remote.setCallback(s, new SpeakerProviders.SpeakerProvider.ResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setProvider(BoseSettingsParcel settings) throws RemoteException {
                try {
                    // When the call came from another process, settings.settings is a new default
                    // BoseProviderSettings, because BoseSettingsParcel carries no fields. The
                    // caller's own object arrives only when both sides share a process.
                    remote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public SpeakerProviders.SpeakerProvider unparcelRemoteProvider(Parcel parcel) {
        // When the binder lives in this process, asInterface returns the Stub itself, and calls
        // run directly on the object that parcelRemote wrapped. Otherwise it returns a proxy that
        // marshals each call.
        final IBoseProvider service = IBoseProvider.Stub.asInterface(parcel.readStrongBinder());
        return new SpeakerProviders.SpeakerProvider() {
            @Override
            public void setListener(final SpeakerListener listener) throws ServiceException {
                try {
                    // A new callback Stub is created on each setListener, giving the serving side
                    // its own binder to call back on. A ServiceException from the listener becomes
                    // an IllegalStateException, which the serving side's wrapper catches.
                    service.setScanCallback(new BoseProviderScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String s) throws RemoteException {
                            try {
                                listener.onSpeakerAdded(s);
                            } catch (ServiceException e) {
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
                    // Failures of the binder call are wrapped with the original as cause. This
                    // includes an IllegalStateException thrown by the serving Stub.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeSpeaker(String macAddress) throws ServiceException {
                try {
                    service.removeSpeaker(macAddress);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(String macAddress, ResultCallback callback) throws ServiceException {
                try {
                    // Maps to the binder's addSpeaker and sends macAddress as the only argument.
                    service.addSpeaker(macAddress);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // bind reaches the binder's setProvider only through this method. The settings object
            // is wrapped, but its values do not cross a process boundary.
            public void updateSettings(BoseProviderSettings settings) throws ServiceException {
                try {
                    service.setProvider(new BoseSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // settings must be a BoseProviderSettings. Any other Schema throws
                // ClassCastException before anything is sent.
                updateSettings((BoseProviderSettings) settings);
            }
        };
    }

    /**
     * Wrapper used both by parcelSettings and by the binder's setProvider. Only the public
     * constructor keeps the caller's object.
     */
    public static class BoseSettingsParcel implements Parcelable {
        public final BoseProviderSettings settings;

        public BoseSettingsParcel(BoseProviderSettings settings) {
            this.settings = settings;
        }

        /**
         * source is ignored and nothing is read. This matches writeToParcel writing nothing, so
         * later reads from the same parcel stay aligned.
         */
        protected BoseSettingsParcel(Parcel source) {
            settings = new BoseProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nothing is written; unparceling creates fresh settings
        }

        /**
         * Every instance rebuilt from a parcel comes from here and therefore holds a new default
         * BoseProviderSettings.
         */
        public static final Creator<BoseSettingsParcel> CREATOR = new Creator<BoseSettingsParcel>() {
            @Override
            public BoseSettingsParcel createFromParcel(Parcel in) {
                return new BoseSettingsParcel(in);
            }

            @Override
            public BoseSettingsParcel[] newArray(int size) {
                return new BoseSettingsParcel[size];
            }
        };
    }

    /**
     * Reports BOSE as the provider kind this parceler handles.
     */
    @java.lang.Override
    public Executor.Provider.ProviderType getType() {
        return BoseProvider.Type.BOSE;
    }
}
