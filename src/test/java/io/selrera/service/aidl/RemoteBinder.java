package io.selrera.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder as another process sees it: it answers no local interface, so asInterface gives the
 * Proxy and every call is marshalled through transact into the stub's onTransact.
 */
public class RemoteBinder extends Binder {
    private final IBinder stub;

    public RemoteBinder(IBinder stub) {
        this.stub = stub;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return stub.transact(code, data, reply, flags);
    }
}
