package io.selrera.rpc.jidl;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;

/**
 * An object that takes calls by code: a local Binder, or a proxy that sends them over an RPC
 * connection.
 */
public interface IBinder {
    /**
     * Told once when the connection that the binder lives on is gone.
     */
    interface DeathRecipient {
        void binderDied();
    }

    Parcel invoke(int code, Parcel data, int flags) throws RemoteException;

    void linkToDeath(DeathRecipient recipient);

    void unlinkToDeath(DeathRecipient recipient);
}
