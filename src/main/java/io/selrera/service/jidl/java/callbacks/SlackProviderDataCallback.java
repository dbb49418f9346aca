/*
 * Hands a list of SlackUser items, or an int error, back to the client that passed this callback
 * to CacheProviderService.registerThirdItemCallback. onItemsReceived is sent as code 0 with
 * writeTypedList and onError as code 1 with writeInt, each with flag 1. The stub's onTransact
 * reads the matching type and calls the implementation.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SlackProviderParceler.SlackUser;

import java.util.List;

public interface SlackProviderDataCallback extends IInterface {
    void onItemsReceived(List<SlackUser> users) throws RemoteException;
    void onError(int error) throws RemoteException;

abstract class SlackProviderDataCallbackStub extends Binder implements SlackProviderDataCallback {
    static public SlackProviderDataCallback asInterface(IBinder remote) {
        return new SlackProviderDataCallbackProxy(remote);
    }

    private static class SlackProviderDataCallbackProxy implements SlackProviderDataCallback {
        private IBinder binder;

        public SlackProviderDataCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onItemsReceived(List<SlackUser> users) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Case 0 reads this back with createTypedArrayList and SlackUser.CREATOR, so the
            // element type written here must stay SlackUser.
            _parcel.writeTypedList(users);
            binder.invoke(0, _parcel, 1);
        }
        @Override
        public void onError(int error) throws RemoteException {
            Parcel _parcel = new Parcel();
            // The error is a bare int read with readInt in case 1, and no other data travels with
            // it.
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
        // Only codes 0 and 1 are handled, each replying with an empty Parcel, and other codes go
        // to Binder.onTransact.
        switch(code) {
            case 0: {
                onItemsReceived(parcel.createTypedArrayList(SlackUser.CREATOR));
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
