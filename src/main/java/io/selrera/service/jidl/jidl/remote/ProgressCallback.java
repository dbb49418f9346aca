/*
 * Receives progress reports, success and error over the RPC binder. A Stub subclass implements the
 * three handlers, and onTransact picks one for each incoming transaction code.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ProgressCallback extends IInterface {
    void onProgress(float completion) throws RemoteException;
    void onError(int reason) throws RemoteException;
    void onSuccess() throws RemoteException;


    abstract class Stub extends Binder implements ProgressCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Codes do not follow declaration order. Code 0 is onSuccess, 1 is onProgress with a
            // float, and 2 is onError with an int, so a sender must use exactly these numbers.
            switch (code) {
                case 0:
                    onSuccess();
                    return new Parcel();
                case 1:
                    onProgress(data.readFloat());
                    return new Parcel();
                case 2:
                    // after dispatching, the error code returns an empty reply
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
