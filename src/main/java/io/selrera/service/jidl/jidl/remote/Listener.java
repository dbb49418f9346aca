/*
 * Receiving side of connection-state updates: Stub.onTransact handles command 0 by reading a
 * boolean and two strings, in that order, and passing them to onStateChanged, then answers with an
 * empty Parcel; any other command falls through to Binder.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface Listener extends IInterface {
    abstract class Stub extends Binder implements Listener {
        @Override
        protected Parcel onTransact(int command, Parcel data, int flags) throws RemoteException {
            switch (command) {
                case 0:
                    onStateChanged(data.readBoolean(), data.readString(), data.readString());
                    return new Parcel();
            }
            return super.onTransact(command, data, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onStateChanged(boolean console, String address, String stateJson) throws RemoteException;
}
