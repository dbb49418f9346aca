package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface StatusCallback extends IInterface {
    void onFailure(int reason) throws RemoteException;
    void onSuccess() throws RemoteException;

    abstract class Stub extends Binder implements StatusCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Code 0 is onSuccess and code 1 is onFailure with an int reason read from the
            // request. Any other code falls to the base handler.
            switch (code) {
                case 0:
                    onSuccess();
                    return new Parcel();
                case 1:
                    onFailure(data.readInt());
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
