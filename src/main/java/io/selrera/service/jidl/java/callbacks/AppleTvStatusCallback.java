/*
 * Carries three status events from a proxy holder to whatever subclasses StatusCallbackStub. A
 * sender wraps a remote IBinder with StatusCallbackStub.asInterface and calls the returned proxy.
 * Each proxy call writes its arguments into a fresh Parcel and invokes the binder with a numeric
 * code. The receiving onTransact maps that code back to onBroadcast, onStop or onError.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface AppleTvStatusCallback extends IInterface {
    void onBroadcast(String m) throws RemoteException;
    void onStop() throws RemoteException;
    void onError() throws RemoteException;

abstract class StatusCallbackStub extends Binder implements AppleTvStatusCallback {
    /**
     * Always builds a new proxy around remote and never checks whether remote is a stub in this
     * process, so every call still goes through Parcel encoding and invoke.
     */
    static public AppleTvStatusCallback asInterface(IBinder remote) {
        return new StatusCallbackProxy(remote);
    }

    private static class StatusCallbackProxy implements AppleTvStatusCallback {
        private final IBinder binder;

        public StatusCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onBroadcast(String m) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(m);
            binder.invoke(0, _parcel, 1);
        }
        @Override
        public void onStop() throws RemoteException {
            Parcel _parcel = new Parcel();
            binder.invoke(1, _parcel, 1);
        }
        @Override
        public void onError() throws RemoteException {
            Parcel _parcel = new Parcel();
            binder.invoke(2, _parcel, 1);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Each handled case replies with an empty Parcel. Any other code falls through to Binder's
        // own onTransact.
        switch(code) {
            case 0: {
                onBroadcast(parcel.readString());
                return new Parcel();
            }
            case 1: {
                onStop();
                return new Parcel();
            }
            case 2: {
                onError();
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
