/*
 * Delivers playback updates (a text message, a stop, or an integer error) from a proxy holder to a
 * subclass of PlaybackStateCallbackStub. Each proxy call writes its single argument, if it has
 * one, into a new Parcel and invokes code 0, 1 or 2 with flag 1. onTransact reads the same type
 * back and calls the matching method. SonosProviderService.startScan hands an instance of this
 * callback across the rpc layer.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface PlaybackStateCallback extends IInterface {
    void onMessage(String message) throws RemoteException;
    void onStop() throws RemoteException;
    void onError(int error) throws RemoteException;

abstract class PlaybackStateCallbackStub extends Binder implements PlaybackStateCallback {
    static public PlaybackStateCallback asInterface(IBinder remote) {
        return new PlaybackStateCallbackProxy(remote);
    }

    private static class PlaybackStateCallbackProxy implements PlaybackStateCallback {
        private IBinder binder;

        public PlaybackStateCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(message);
            binder.invoke(0, _parcel, 1);
        }
        @Override
        public void onStop() throws RemoteException {
            Parcel _parcel = new Parcel();
            binder.invoke(1, _parcel, 1);
        }
        @Override
        public void onError(int error) throws RemoteException {
            Parcel _parcel = new Parcel();
            // This onError carries an int, so case 2 must call readInt before dispatching. It does
            // not behave like the argument-less onError of the status callback.
            _parcel.writeInt(error);
            binder.invoke(2, _parcel, 1);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Known codes reply with an empty Parcel, and unknown codes are passed to
        // Binder.onTransact.
        switch(code) {
            case 0: {
                onMessage(parcel.readString());
                return new Parcel();
            }
            case 1: {
                onStop();
                return new Parcel();
            }
            case 2: {
                onError(parcel.readInt());
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
