package io.selrera.rpc.jidl;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;

/**
 * The local side of a binder: each call is handed to onTransact, which a Stub overrides with its
 * codes. A local binder never dies, so death recipients are never told.
 */
public abstract class Binder implements IBinder {
    @Override
    public Parcel invoke(int code, Parcel data, int flags) throws RemoteException {
        return onTransact(code, data, flags);
    }

    /**
     * Reached for a code that no override handles.
     */
    protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
        throw new RemoteException("unknown transaction code: " + code);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient) {
    }

    @Override
    public void unlinkToDeath(DeathRecipient recipient) {
    }
}
