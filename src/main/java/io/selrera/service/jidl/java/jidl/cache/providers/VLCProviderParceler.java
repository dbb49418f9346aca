/*
 * Parcels VLC provider settings, a list of known VLC servers, and a live RemoteProvider. Server
 * data is sent as a typed list of VLCServerParcel, each carrying host, port and password, and the
 * reader rebuilds a VLCServerList over the unwrapped servers. parcelRemote wraps a local provider
 * in a VLCProviderService stub that is written as an interface, and unparcelRemoteProvider returns
 * a RemoteProvider proxy over that binder. Scan outcomes come back through an ErrorCodeCallback,
 * with each error carried as its enum ordinal and mapped back to the enum on the receiving side.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.service.jidl.java.callbacks.ErrorCodeCallback;
import io.selrera.service.jidl.java.callbacks.VLCProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.VLCProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method works only from its arguments.
 */
public class VLCProviderParceler implements ProviderParceler<VLCProviderSettings, VLCProvider.VLCServerList, VLCProvider.RemoteProvider> {




    @Override
    public void parcelSettings(Parcel dest, final VLCProviderSettings settings) {
        // The settings that unparcelSettings returns are a new default VLCProviderSettings,
        // because VLCSettingsParcel writes no fields.
        VLCSettingsParcel parcel = new VLCSettingsParcel(settings);
        dest.writeTypedObject(parcel);
    }

    @Override
    public VLCProviderSettings unparcelSettings(Parcel src) {
        VLCSettingsParcel parcel = src.readTypedObject(VLCSettingsParcel.CREATOR);
        return parcel.settings;
    }

    @Override
    public void parcelData(Parcel dest, VLCProvider.VLCServerList data) {
        // Each server is wrapped so that writeTypedList can write it; unparcelProviderData reads
        // the list back with createTypedArrayList and the same CREATOR.
        List<VLCServerParcel> parcels = new ArrayList<>();
        for (VLCProvider.VLCServer server : data.getServers()) {
            parcels.add(new VLCServerParcel(server));
        }
        dest.writeTypedList(parcels);
    }

    @Override
    public VLCProvider.VLCServerList unparcelProviderData(Parcel src) {
        final List<VLCProvider.VLCServer> servers = new ArrayList<>();
        // Unwraps each parcel into the list that the returned VLCServerList captures; getServers
        // returns that same list on every call.
        for (VLCServerParcel parcel : src.createTypedArrayList(VLCServerParcel.CREATOR)) {
            servers.add(parcel.server);
        }
        return new VLCProvider.VLCServerList() {
            @Override
            public List<? extends VLCProvider.VLCServer> getServers() {
                return servers;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final VLCProvider.RemoteProvider provider) {
        // These stub methods run on the side that owns the real provider and forward each call to
        // it.
        dest.writeInterface(new VLCProviderService.Stub() {
            @Override
            public void subscribe(String host, int port, String password, final ErrorCodeCallback callback) throws RemoteException {
                try {
                    // onSuccess and onError from the local scan are passed to the remote callback,
                    // and a RemoteException there is wrapped in ServiceException because
                    // ScanCallback declares only that type.
                    provider.startScan(host, port, password, new VLCProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // Only the ordinal crosses the binder; the proxy maps it back with
                                // Error.values()[code], so both sides must use the same enum
                                // order.
                                callback.onError(error.ordinal());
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
            public void sendCommand(String host, int port) throws RemoteException {
                try {
                    provider.connect(host, port);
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
            public void setConfig(VLCSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // Binds the provider to whatever settings the parcel holds.
                    provider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public VLCProvider.RemoteProvider unparcelRemoteProvider(Parcel src) {
        // Every proxy method below calls through this service interface, which is built from the
        // binder read from the parcel.
        final VLCProviderService service = VLCProviderService.Stub.asInterface(src.readBinder());
        return new VLCProvider.RemoteProvider() {
            @Override
            public void bind(Schema instance) throws ServiceException {
                // The Schema is cast to VLCProviderSettings, so any other Schema type fails with
                // ClassCastException before any remote call.
                setConfig((VLCProviderSettings) instance);
            }

            @Override
            public void startScan(String host, int port, String password, final ScanCallback callback) throws ServiceException {
                try {
                    service.subscribe(host, port, password, new ErrorCodeCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int code) throws RemoteException {
                            try {
                                // Turns the ordinal back into the enum constant, e.g. code 1
                                // becomes values()[1]; a code that is negative or not less than
                                // values().length throws ArrayIndexOutOfBoundsException, which
                                // leaves this method unchecked.
                                callback.onError(ScanCallback.Error.values()[code]);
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
            public void connect(String host, int port) throws ServiceException {
                try {
                    service.sendCommand(host, port);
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

            // Not part of the interface; bind reaches it and sends the settings wrapped in a
            // parcel.
            public void setConfig(VLCProviderSettings settings) throws ServiceException {
                try {
                    service.setConfig(new VLCSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported VLCProvider is a different type from the one that
        // holds Type.
        return io.selrera.actions.java.providers.VLCProvider.Type.VLC;
    }

    public static class VLCSettingsParcel implements Parcelable {

        public final VLCProviderSettings settings;

        public VLCSettingsParcel(VLCProviderSettings settings) {
            super();
            this.settings = settings;
        }

        // The settings carry no state over the wire, so a fresh instance is created.
        protected VLCSettingsParcel(Parcel in) {
            this.settings = new VLCProviderSettings();
        }

        /**
         * Writes nothing, matching the Parcel constructor, which reads nothing; the two must
         * change together.
         */
        @Override
        public void writeToParcel(Parcel dest) {
        }

        public static final Creator<VLCSettingsParcel> CREATOR = new Creator<VLCSettingsParcel>() {

            @Override
            public VLCSettingsParcel createFromParcel(Parcel in) {
                return new VLCSettingsParcel(in);
            }

            @Override
            public VLCSettingsParcel[] newArray(int size) {
                return new VLCSettingsParcel[size];
            }
        };

    }

    /**
     * Carries one VLCServer as host, port and password.
     */
    public static class VLCServerParcel implements Parcelable {

        public final VLCProvider.VLCServer server;

        public VLCServerParcel(VLCProvider.VLCServer server) {
            super();
            this.server = server;
        }

        protected VLCServerParcel(Parcel in) {
            final String host = in.readString();
            // The port was written with writeInt from a short, so narrowing it back restores the
            // value, e.g. 8080 stays 8080; an int above 32767 written by other code would wrap,
            // e.g. 40000 becomes -25536.
            final short port = (short) in.readInt();
            final String password = in.readString();
            // The anonymous server keeps the values that were read and returns them unchanged.
            this.server = new VLCProvider.VLCServer() {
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
        public void writeToParcel(Parcel dest) {
            // The order host, port, password must match the reads in the Parcel constructor.
            dest.writeString(server.getHost());
            dest.writeInt(server.getPort());
            dest.writeString(server.getPassword());
        }

        /**
         * Used by createTypedArrayList in unparcelProviderData to rebuild each server.
         */
        public static final Creator<VLCServerParcel> CREATOR = new Creator<VLCServerParcel>() {

            @Override
            public VLCServerParcel createFromParcel(Parcel in) {
                return new VLCServerParcel(in);
            }

            @Override
            public VLCServerParcel[] newArray(int size) {
                return new VLCServerParcel[size];
            }
        };

    }

}
