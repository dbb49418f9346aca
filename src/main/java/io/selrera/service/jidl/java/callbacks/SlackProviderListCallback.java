/*
 * Sends the channel list produced for CacheProviderService.registerItemCallback, or an int error,
 * back across the rpc layer. The proxy uses code 0 for a SlackChannel list written with
 * writeTypedList and code 1 for the error, both with flag 1. onTransact in
 * SlackProviderListCallbackStub reverses each encoding before calling the implementation.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SlackProviderParceler.SlackChannel;

import java.util.List;

public interface SlackProviderListCallback extends IInterface {
    void onItemsReceived(List<SlackChannel> channels) throws RemoteException;
    void onError(int error) throws RemoteException;

abstract class SlackProviderListCallbackStub extends Binder implements SlackProviderListCallback {
    /**
     * Wraps remote in a new proxy without checking whether it is local. CacheProviderService's
     * stub calls this when it handles code 4.
     */
    static public SlackProviderListCallback asInterface(IBinder remote) {
        return new SlackProviderListCallbackProxy(remote);
    }

    private static class SlackProviderListCallbackProxy implements SlackProviderListCallback {
        private IBinder binder;

        public SlackProviderListCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onItemsReceived(List<SlackChannel> channels) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Paired with createTypedArrayList(SlackChannel.CREATOR) in case 0.
            _parcel.writeTypedList(channels);
            binder.invoke(0, _parcel, 1);
        }
        @Override
        public void onError(int error) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeInt(error);
            binder.invoke(1, _parcel, 1);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Known codes reply with an empty Parcel, and any other code is handed to
        // Binder.onTransact.
        switch(code) {
            case 0: {
                onItemsReceived(parcel.createTypedArrayList(SlackChannel.CREATOR));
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
