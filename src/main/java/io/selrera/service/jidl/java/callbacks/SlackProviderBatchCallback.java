/*
 * Returns a list of SlackGroup items, or an int error, to the client that passed this callback to
 * CacheProviderService.registerSecondItemCallback. The proxy writes the list with writeTypedList
 * under code 0, or the error with writeInt under code 1, both with flag 1. The stub's onTransact
 * rebuilds the value and calls the implementation.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SlackProviderParceler.SlackGroup;

import java.util.List;

public interface SlackProviderBatchCallback extends IInterface {
    void onItemsReceived(List<SlackGroup> groups) throws RemoteException;
    void onError(int error) throws RemoteException;

abstract class SlackProviderBatchCallbackStub extends Binder implements SlackProviderBatchCallback {
    static public SlackProviderBatchCallback asInterface(IBinder remote) {
        return new SlackProviderBatchCallbackProxy(remote);
    }

    private static class SlackProviderBatchCallbackProxy implements SlackProviderBatchCallback {
        private IBinder binder;

        public SlackProviderBatchCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onItemsReceived(List<SlackGroup> groups) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Pairs with createTypedArrayList(SlackGroup.CREATOR) in case 0, so the receiver gets
            // a list rebuilt element by element from the parcel.
            _parcel.writeTypedList(groups);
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
        // Any code other than 0 and 1 goes to Binder.onTransact, and both handled codes reply with
        // an empty Parcel.
        switch(code) {
            case 0: {
                onItemsReceived(parcel.createTypedArrayList(SlackGroup.CREATOR));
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
