/*
 * Moves VLC server lists, settings and a remote VLC provider across Android Parcels. Server data
 * goes as a typed list of VlcServerParcel entries, each holding host, port and password.
 * parcelRemote wraps the local RemoteProvider in an IVLCProvider stub. unparcelRemoteProvider
 * returns a RemoteProvider whose calls reach that stub, and scan results flow back through a
 * VLCProviderScanCallback stub created on the caller's side. Scan errors cross as enum ordinals;
 * failures cross as IllegalStateException toward the caller and come out of the proxy as
 * ServiceException.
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
import io.selrera.service.aidl.java.cache.providers.IVLCProvider;
import io.selrera.service.aidl.java.cache.providers.VLCProviderScanCallback;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.settings.java.providers.VLCProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class VLCProviderParceler implements ProviderParceler<VLCProviderSettings, VLCProvider.VLCServerList, VLCProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel dest, VLCProviderSettings settings) {
        // Wraps the settings in VlcSettingsParcel, and unparcelSettings reads with the same
        // CREATOR.
        ParcelHelper.write(dest, new VlcSettingsParcel(settings), 0);
    }

    @Override
    public VLCProviderSettings unparcelSettings(Parcel parcel) {
        VlcSettingsParcel settings = ParcelHelper.read(parcel,
                VlcSettingsParcel.CREATOR);
        // The rebuilt wrapper holds a new VLCProviderSettings made by its Parcel constructor, not
        // the values written.
        return settings.settings;
    }

    @Override
    public void parcelData(Parcel dest, final VLCProvider.VLCServerList credentials) {
        // Each server is wrapped in a VlcServerParcel. writeTypedList writes the list size and
        // then each element through its writeToParcel.
        List<VlcServerParcel> servers = new ArrayList<>();
        for (VLCProvider.VLCServer server : credentials.getServers()) {
            servers.add(new VlcServerParcel(server));
        }
        dest.writeTypedList(servers);
    }

    @Override
    public VLCProvider.VLCServerList unparcelProviderData(Parcel parcel) {
        final List<VLCProvider.VLCServer> list = new ArrayList<>();
        // createTypedArrayList reads back what writeTypedList wrote, using
        // VlcServerParcel.CREATOR. Each entry's server is an anonymous VLCServer built in the
        // Parcel constructor.
        for (VlcServerParcel server : parcel.createTypedArrayList(VlcServerParcel.CREATOR)) {
            list.add(server.server);
        }
        // getServers returns this same list on every call.
        return new VLCProvider.VLCServerList() {
            @Override
            public List<? extends VLCProvider.VLCServer> getServers() {
                return list;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final VLCProvider.RemoteProvider provider) {
        out.writeStrongInterface(new IVLCProvider.Stub() {
            @Override
            public void scan(String host, int port, String password, final VLCProviderScanCallback callback) throws RemoteException {
                try {
                    provider.startScan(host, port, password, new VLCProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The error enum crosses as its ordinal, and the proxy restores it
                                // with ScanCallback.Error.values()[error]. Both sides therefore
                                // need the same enum order; for example, ordinal 1 maps back to
                                // the second declared constant.
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // Only the toString message survives. IllegalStateException is a type the
                    // binder carries back to the caller, whose proxy wraps it in a
                    // ServiceException.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeEntry(String host, int port) throws RemoteException {
                try {
                    // The binder method removeEntry forwards to provider.connect, and the proxy's
                    // connect calls service.removeEntry, so the two names pair up across the
                    // binder.
                    provider.connect(host, port);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setConfig(VlcSettingsParcel settings) throws RemoteException {
                try {
                    // Across processes these are default settings, because VlcSettingsParcel
                    // writes no fields.
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Written out in full because the simple name VLCProvider here refers to the imported
        // cache-side class. The type constant comes from the actions-side class of the same simple
        // name.
        return io.selrera.actions.java.providers.VLCProvider.Type.VLC;
    }

    @Override
    public VLCProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface returns the stub itself for a local binder, and otherwise a proxy that
        // marshals each call.
        final IVLCProvider service = IVLCProvider.Stub.asInterface(parcel.readStrongBinder());
        return new VLCProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any other Schema subtype throws a ClassCastException before any binder call is
                // made.
                applySettings((VLCProviderSettings) settings);
            }

            public void applySettings(VLCProviderSettings settings) throws ServiceException {
                try {
                    service.setConfig(new VlcSettingsParcel(settings));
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

            @Override
            public void startScan(String host, int port, String password, final ScanCallback callback) throws ServiceException {
                try {
                    // This callback stub lives in the caller's process; the remote scan reports
                    // back through it into the local ScanCallback.
                    service.scan(host, port, password, new VLCProviderScanCallback.Stub() {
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
                                // error must be a valid ordinal of ScanCallback.Error; any other
                                // value throws ArrayIndexOutOfBoundsException here, which the
                                // ServiceException catch does not handle.
                                callback.onError(ScanCallback.Error.values()[error]);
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
            public void connect(String host, int port) throws ServiceException {
                try {
                    // RemoteException for a failed binder call and IllegalStateException for a
                    // provider failure on the stub side both become ServiceException.
                    service.removeEntry(host, port);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Wraps settings for parcelSettings and the setConfig binder call; Android finds CREATOR by
     * name when reading.
     */
    public static class VlcSettingsParcel implements Parcelable {
        public static final Creator<VlcSettingsParcel> CREATOR =
                new Creator<VlcSettingsParcel>() {
                    public VlcSettingsParcel[] newSettingsArray(int size) {
                        return new VlcSettingsParcel[size];
                    }

                    public VlcSettingsParcel fromParcelSettings(Parcel in) {
                        return new VlcSettingsParcel(in);
                    }

                    @Override
                    public VlcSettingsParcel createFromParcel(Parcel parcel) {
                        return fromParcelSettings(parcel);
                    }

                    @Override
                    public VlcSettingsParcel[] newArray(int size) {
                        return newSettingsArray(size);
                    }
                };
        public final VLCProviderSettings settings;

        public VlcSettingsParcel(VLCProviderSettings settings) {
            this.settings = settings;
        }

        // Nothing is written for the settings; reading yields a fresh instance.
        protected VlcSettingsParcel(Parcel in) {
            settings = new VLCProviderSettings();
        }

        /**
         * Writes no bytes, matching the Parcel constructor, which reads none. Any field added here
         * needs matching reads there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Carries one VLCServer. Writing reads the server's getters, while reading builds an anonymous
     * VLCServer over the values read.
     */
    public static class VlcServerParcel implements Parcelable {
        public static final Creator<VlcServerParcel> CREATOR =
                new Creator<VlcServerParcel>() {
                    public VlcServerParcel[] newServerArray(int size) {
                        return new VlcServerParcel[size];
                    }

                    public VlcServerParcel fromParcelServer(Parcel in) {
                        return new VlcServerParcel(in);
                    }

                    @Override
                    public VlcServerParcel createFromParcel(Parcel parcel) {
                        return fromParcelServer(parcel);
                    }

                    @Override
                    public VlcServerParcel[] newArray(int size) {
                        return newServerArray(size);
                    }
                };
        public final VLCProvider.VLCServer server;

        public VlcServerParcel(VLCProvider.VLCServer server) {
            this.server = server;
        }

        protected VlcServerParcel(Parcel in) {
            final String host = in.readString();
            // writeInt widens the short port, so casting the int back restores it exactly, sign
            // included. For example, a short of -25536 is written as the int -25536 and read back
            // as -25536.
            final short port = (short) in.readInt();
            final String password = in.readString();
            server = new VLCProvider.VLCServer() {
                @Override
                public String getHost() {
                    return host;
                }

                @Override
                public short getPort() {
                    return port;
                }

                @Override
                public String getPassword() {
                    return password;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order host, port, password must match the reads in the Parcel constructor.
            dest.writeString(server.getHost());
            dest.writeInt(server.getPort());
            dest.writeString(server.getPassword());
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, so no content flags are set.
            return 0;
        }
    }
}
