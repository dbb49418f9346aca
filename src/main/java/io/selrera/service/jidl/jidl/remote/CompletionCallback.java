/*
 * Receives completion results over the RPC binder. A caller subclasses Stub, and onTransact
 * unpacks each incoming transaction and calls onSuccess or onError, the latter with an int reason
 * read from the parcel.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.OneWay;

public interface CompletionCallback extends IInterface {
    @OneWay
    void onError(int reason) throws RemoteException;
    @OneWay
    void onSuccess() throws RemoteException;

    abstract class Stub extends Binder implements CompletionCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Code 0 carries no arguments and code 1 carries one int. Any other code goes to
            // Binder's own onTransact.
            switch (code) {
                case 0:
                    onSuccess();
                    return new Parcel();
                case 1:
                    onError(data.readInt());
                    return new Parcel();
            }
            return super.onTransact(code, data, flags);

        }
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
