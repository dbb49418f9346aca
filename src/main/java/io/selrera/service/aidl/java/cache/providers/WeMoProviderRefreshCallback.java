/*
 * Reports one of two outcomes, success or an int reason code, from the process doing a refresh
 * back to the process that asked for it. The Proxy sends each call as a one-way Binder transaction
 * with no reply parcel, so the sender returns without waiting and learns nothing of failures
 * inside the receiver. Stub.onTransact checks the token, reads the reason if there is one, and
 * calls the subclass method.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WeMoProviderRefreshCallback extends IInterface{
    abstract void onSuccess() throws RemoteException;
    abstract void onError(int reason) throws RemoteException;

    public static abstract class Stub extends Binder implements WeMoProviderRefreshCallback {

        private static class Proxy implements WeMoProviderRefreshCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply: the call is queued for the receiver and
                    // transact returns at once, so there is no readException to call.
                    remote.transact(TRANSACTION_onSuccess, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onError(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reason is passed through unchanged, with no range check on either side.
                    data.writeInt(reason);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Written by the proxy and checked by enforceInterface on every call; both processes must
         * use this exact string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IWeMoProviderRefreshCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WeMoProviderRefreshCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof WeMoProviderRefreshCallback)
                return (WeMoProviderRefreshCallback) ii;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * onSuccess and onError are told apart only by these two codes, which both sides must
         * number the same way.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written to reply, because one-way calls carry none back.
                    onSuccess();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    onError(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    };
}
