/*
 * Receiving side of a two-event callback. A subclass of Stub implements onSuccess and onError, and
 * onTransact maps command 0 to onSuccess and command 1 to onError, passing an int read from the
 * request. Each handled command answers with an empty Parcel, and unknown commands go to Binder's
 * own handling.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.OneWay;

public interface Callback extends IInterface {
    abstract class Stub extends Binder implements Callback {
        @Override
        protected Parcel onTransact(int command, Parcel data, int flags) throws RemoteException {
            switch (command) {
                case 0:
                    onSuccess();
                    return new Parcel();
                case 1:
                    onError(data.readInt());
                    return new Parcel();
            }
            return super.onTransact(command, data, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @OneWay
    void onError(int error) throws RemoteException;

    @OneWay
    void onSuccess() throws RemoteException;
}
