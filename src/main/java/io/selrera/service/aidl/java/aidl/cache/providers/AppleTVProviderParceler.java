/*
 * Moves Apple TV provider settings, the speaker list and a live provider across an Android binder
 * boundary by writing them to a Parcel and reading them back from it. Each write method has a read
 * counterpart, and that counterpart must run at the same position in the same parcel. Speaker
 * lists travel as typed lists of AppleTVDeviceParcel. The provider is written as a strong binder
 * around an AppleTVProviderService.Stub and read back as a SpeakerRemoteProvider whose every
 * method forwards through that binder. Across the boundary, a ServiceException on the serving side
 * becomes an IllegalStateException, and the calling side turns RemoteException or
 * IllegalStateException back into ServiceException.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.AppleTVProviderAdvertiseCallback;
import io.selrera.service.aidl.java.cache.providers.AppleTVProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.AppleTVProviderService;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.settings.java.providers.AppleTVSettings;
import io.selrera.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public class AppleTVProviderParceler implements ProviderParceler<AppleTVSettings, VolumeProvider.SpeakerList, VolumeProvider.SpeakerRemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, AppleTVSettings settings) {
        // The settings go through the parcelable path inside a wrapper, but
        // AppleTVSettingsParcel.writeToParcel writes nothing, so none of the settings' values
        // reach the parcel.
        ParcelHelper.writeParcelable(parcel, new AppleTVSettingsParcel(settings), 0);
    }

    @Override
    public AppleTVSettings unparcelSettings(Parcel parcel) {
        // The CREATOR builds the wrapper, and its parcel constructor makes a new default
        // AppleTVSettings, so no values from the writer come back here.
        return ParcelHelper.readParcelable(parcel, AppleTVSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, VolumeProvider.SpeakerList data) {
        // Each speaker is copied into an AppleTVDeviceParcel so writeTypedList can flatten them in
        // order. data.getDevices() must not return null, or the for-each throws
        // NullPointerException.
        List<AppleTVDeviceParcel> serviceList = new ArrayList<>();
        for (VolumeProvider.Speaker item : data.getDevices()) {
            serviceList.add(new AppleTVDeviceParcel(item));
        }
        parcel.writeTypedList(serviceList);
    }

    @Override
    public VolumeProvider.SpeakerList unparcelProviderData(Parcel parcel) {
        // Reads the typed list that parcelData wrote. parcelData always writes a non-null list, so
        // the loop never sees null. Speakers keep their written order.
        final List<VolumeProvider.Speaker> services = new ArrayList<>();
        for (final AppleTVDeviceParcel string : parcel.createTypedArrayList(AppleTVDeviceParcel.CREATOR)) {
            services.add(string.device);
        }
        // getDevices returns this same mutable list on every call, so a change made by one caller
        // is seen by later callers.
        return new VolumeProvider.SpeakerList() {
            @Override
            public List<? extends VolumeProvider.Speaker> getDevices() {
                return services;
            }
        };
    }

    /**
     * Carries one speaker as three strings (id, address, name) followed by an int volume.
     */
    public static class AppleTVDeviceParcel implements Parcelable {
        public VolumeProvider.Speaker device;

        public AppleTVDeviceParcel(VolumeProvider.Speaker device) {
            this.device = device;
        }

        /**
         * Reads in exactly the order writeToParcel writes. Changing one side without the other
         * shifts every later read, including the speakers that follow in the typed list. The
         * Speaker built here holds a snapshot of the read values, not the writer's object.
         */
        protected AppleTVDeviceParcel(Parcel in) {
            final String id = in.readString();
            final String address = in.readString();
            final String name = in.readString();
            final int volume = in.readInt();
            device = new VolumeProvider.Speaker() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getAddress() {
                    return address;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public int getVolume() {
                    return volume;
                }
            };
        }

        /**
         * Returning 0 declares that the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each getter is read once at write time, so later changes to the device are not seen by
         * the reader. A null string is written and read back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(device.getId());
            dest.writeString(device.getAddress());
            dest.writeString(device.getName());
            dest.writeInt(device.getVolume());
        }

        /**
         * createTypedArrayList in unparcelProviderData uses this to rebuild each element.
         */
        public static final Creator<AppleTVDeviceParcel> CREATOR = new Creator<AppleTVDeviceParcel>() {
            @Override
            public AppleTVDeviceParcel createFromParcel(Parcel in) {
                return new AppleTVDeviceParcel(in);
            }

            @Override
            public AppleTVDeviceParcel[] newArray(int size) {
                return new AppleTVDeviceParcel[size];
            }
        };
    }

    /**
     * Exposes remote as a binder Stub. Calls from the other side arrive on this Stub and are
     * forwarded to remote. Keep the method pairing in step with unparcelRemoteProvider: scan with
     * onDeviceFound to onAdvertiseStarted, onStop and onError; refresh with onSuccess and onError;
     * removeDevice; setDisabled; setSettings.
     */
    @Override
    public void parcelRemote(Parcel parcel, final VolumeProvider.SpeakerRemoteProvider remote) {
        // Each Stub method calls remote directly. A ServiceException from remote is rethrown as
        // IllegalStateException carrying only e.toString(), so the original exception is not
        // attached as its cause.
        parcel.writeStrongInterface(new AppleTVProviderService.Stub() {
            @Override
            public void scan(final AppleTVProviderAdvertiseCallback callback) throws RemoteException {
                try {
                    // The binder callback is wrapped as a local ScanCallback. A RemoteException or
                    // IllegalStateException raised while calling back across the binder becomes a
                    // ServiceException, which is the error type remote's scan expects from its
                    // callback.
                    remote.scan(new VolumeProvider.SpeakerRemoteProvider.ScanCallback() {
                        @Override
                        public void onDeviceFound(String s) throws ServiceException {
                            try {
                                callback.onAdvertiseStarted(s);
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
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refresh(String target, final AppleTVProviderRefreshCallback callback) throws RemoteException {
                try {
                    // target is passed through unchanged. Outcomes arrive through onSuccess or
                    // onError and are relayed across the binder with the same exception mapping as
                    // scan.
                    remote.refresh(target, new VolumeProvider.SpeakerRemoteProvider.RefreshCallback() {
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
            public void removeDevice(String device) throws RemoteException {
                try {
                    // No value is returned. The only failure reported to the binder caller is a
                    // ServiceException from remote, rethrown as IllegalStateException.
                    remote.removeDevice(device);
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
            public void setSettings(AppleTVSettingsParcel settings) throws RemoteException {
                try {
                    // When the call came from another process, settings.settings is a fresh
                    // default AppleTVSettings, because AppleTVSettingsParcel carries no
                    // fields. The caller's own object arrives only when both sides share a
                    // process.
                    remote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public VolumeProvider.SpeakerRemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // When the binder lives in this process, asInterface returns the Stub itself, and calls
        // run directly on the object that parcelRemote wrapped. Otherwise it returns a proxy that
        // marshals each call.
        final AppleTVProviderService service = AppleTVProviderService.Stub.asInterface(parcel.readStrongBinder());
        return new VolumeProvider.SpeakerRemoteProvider() {
            @Override
            public void scan(final ScanCallback callback) throws ServiceException {
                try {
                    // A new callback Stub is created on each scan, so each scan gets its own
                    // binder for the serving side to call back on. A ServiceException from the
                    // local callback becomes an IllegalStateException, which the serving side's
                    // wrapper catches.
                    service.scan(new AppleTVProviderAdvertiseCallback.Stub() {
                        @Override
                        public void onAdvertiseStarted(String s) throws RemoteException {
                            try {
                                callback.onDeviceFound(s);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                callback.onStop();
                            } catch (ServiceException e) {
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
                    // Failures of the binder call are wrapped with the original as cause. This
                    // includes an IllegalStateException thrown by the serving Stub.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String target, final RefreshCallback callback) throws ServiceException {
                try {
                    // A fresh callback Stub is created per refresh. It uses the same two-way
                    // exception mapping as scan.
                    service.refresh(target, new AppleTVProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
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
            public void removeDevice(String device) throws ServiceException {
                try {
                    service.removeDevice(device);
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

            // bind reaches the binder's setSettings only through this method. The settings object
            // is wrapped, but its values do not cross a process boundary.
            public void updateSettings(AppleTVSettings settings) throws ServiceException {
                try {
                    service.setSettings(new AppleTVSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // settings must be an AppleTVSettings. Any other Schema throws
                // ClassCastException before anything is sent.
                updateSettings((AppleTVSettings) settings);
            }
        };
    }

    /**
     * Reports APPLE_TV as the provider kind this parceler handles.
     */
    @java.lang.Override
    public Executor.Provider.ProviderType getType() {
        return AppleTVProvider.Type.APPLE_TV;
    }

    /**
     * Wrapper used both by parcelSettings and by the binder's setSettings. Only the public
     * constructor keeps the caller's object.
     */
    public static class AppleTVSettingsParcel implements Parcelable {
        public final AppleTVSettings settings;

        public AppleTVSettingsParcel(AppleTVSettings settings) {
            this.settings = settings;
        }

        /**
         * source is ignored and nothing is read. This matches writeToParcel writing nothing, so
         * later reads from the same parcel stay aligned.
         */
        protected AppleTVSettingsParcel(Parcel source) {
            settings = new AppleTVSettings();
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
         * AppleTVSettings.
         */
        public static final Parcelable.Creator<AppleTVSettingsParcel> CREATOR = new Parcelable.Creator<AppleTVSettingsParcel>() {
            @Override
            public AppleTVSettingsParcel createFromParcel(Parcel in) {
                return new AppleTVSettingsParcel(in);
            }

            @Override
            public AppleTVSettingsParcel[] newArray(int size) {
                return new AppleTVSettingsParcel[size];
            }
        };
    }
}
