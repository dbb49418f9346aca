/*
 * Reports the outcome of a request, either success with no data or an int error, back to the side
 * that implements SuccessErrorCallbackStub. onSuccess is code 0 and onError is code 1, even though
 * onError is declared first, and both proxy calls pass flag 1. SonosProviderService.refresh passes
 * an instance of this callback to the server.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface SuccessErrorCallback extends IInterface {
    void onError(int error) throws RemoteException;
    void onSuccess() throws RemoteException;

abstract class SuccessErrorCallbackStub extends Binder implements SuccessErrorCallback {
    static public SuccessErrorCallback asInterface(IBinder remote) {
        return new SuccessErrorCallbackProxy(remote);
    }

    private static class SuccessErrorCallbackProxy implements SuccessErrorCallback {
        private IBinder binder;

        public SuccessErrorCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onError(int error) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeInt(error);
            // Code 1 here must match case 1 below, which reads the int with readInt before calling
            // onError.
            binder.invoke(1, _parcel, 1);
        }
        @Override
        public void onSuccess() throws RemoteException {
            Parcel _parcel = new Parcel();
            binder.invoke(0, _parcel, 1);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Unknown codes fall through to Binder.onTransact.
        switch(code) {
            case 0: {
                onSuccess();
                return new Parcel();
            }
            case 1: {
                onError(parcel.readInt());
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
