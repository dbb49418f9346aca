/*
 * Client-side proxy for a remote connection controller. isConnected and getAddress send empty
 * requests as commands 0 and 1 and decode a boolean or a string from the reply. connect and
 * disconnect send an address, plus a Listener reference for connect, as commands 3 and 4. Each
 * call uses a fresh Parcel and shares no state beyond the wrapped binder.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface EthernetController extends IInterface {
    abstract class Stub extends Binder implements EthernetController {
        public static EthernetController asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements EthernetController {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(0, data, 0);
                return reply.readBoolean();
            }

            @Override
            public String getAddress() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(1, data, 0);
                return reply.readString();
            }

            @Override
            public void connect(String address, Listener listener) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(address);
                // The Listener is written as an interface reference after the address; calls that
                // later reach it are decoded by Listener.Stub.onTransact.
                data.writeInterface(listener);
                remote.invoke(3, data, 0);
            }

            @Override
            public void disconnect(String address) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(address);
                remote.invoke(4, data, 0);
            }
        }
    }

    boolean isConnected() throws RemoteException;

    String getAddress() throws RemoteException;

    void connect(String address, Listener listener) throws RemoteException;

    void disconnect(String address) throws RemoteException;
}
