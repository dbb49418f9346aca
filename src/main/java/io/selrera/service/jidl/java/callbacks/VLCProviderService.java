/*
 * Lets one endpoint control a provider on another over the RPC binder layer. It can disable the
 * provider, push a settings parcel, subscribe an ErrorCodeCallback for a device, int id and key,
 * and send a command string with an int id. Each Proxy method writes its arguments into a new
 * Parcel and invokes a fixed number with flag 0. Stub.onTransact reads them back in the same
 * order, calls the subclass's implementation and replies with an empty Parcel. Number 1 is not
 * handled and goes to the base Binder along with any other unknown number.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.VLCProviderParceler;

public interface VLCProviderService extends IInterface {

    void setConfig(VLCProviderParceler.VLCSettingsParcel config) throws RemoteException;

    void sendCommand(String commandId, int id) throws RemoteException;

    void subscribe(String deviceId, int id, String key, ErrorCodeCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements VLCProviderService {

        public static VLCProviderService asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new VLCProviderService.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            // The mapping is 0 setDisabled, 2 setConfig, 3 subscribe and 4 sendCommand. It does not
            // follow declaration order, so both sides must change together.
            switch (method) {
                case 0: {
                    setDisabled(in.readBoolean());
                    return new io.selrera.rpc.Parcel();
                }
                case 2: {
                    // Rebuilds the settings with VLCSettingsParcel.CREATOR from what
                    // Proxy.setConfig wrote.
                    setConfig(in.readTypedObject(VLCProviderParceler.VLCSettingsParcel.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 3: {
                    // Reads string, int, string, then binder, matching Proxy.subscribe's deviceId,
                    // id, key, callback. Because the types are mixed, a reordering would misread
                    // values, not just swap them.
                    subscribe(in.readString(), in.readInt(), in.readString(), ErrorCodeCallback.Stub.asInterface(in.readBinder()));
                    return new io.selrera.rpc.Parcel();
                }
                case 4: {
                    // Reads the command string, then the int id, in the order Proxy.sendCommand
                    // writes them.
                    sendCommand(in.readString(), in.readInt());
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements VLCProviderService {

            /**
             * Set once in the constructor; every method invokes through it.
             */
            private io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeBoolean(disabled);
                // Flag 0 is used for every call of this Proxy.
                remote.invoke(0, __in, 0);
            }

            @Override
            public void setConfig(VLCProviderParceler.VLCSettingsParcel config) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedObject(config);
                remote.invoke(2, __in, 0);
            }

            @Override
            public void subscribe(String deviceId, int id, String key, ErrorCodeCallback callback) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeString(deviceId);
                __in.writeInt(id);
                __in.writeString(key);
                // The callback is written last, as an interface, and case 3 passes the binder it
                // reads to ErrorCodeCallback.Stub.asInterface.
                __in.writeInterface(callback);
                remote.invoke(3, __in, 0);
            }

            @Override
            public void sendCommand(String commandId, int id) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeString(commandId);
                __in.writeInt(id);
                remote.invoke(4, __in, 0);
            }
        }

    }
}
