/*
 * Returns the outcome of an app-listing request across processes: either a list of WebOSItemParcel
 * entries or a bare error signal. Both calls travel as one-way Binder transactions, so the sender
 * never blocks on the receiver. The Proxy flattens the list with writeTypedList, and
 * Stub.onTransact rebuilds it as a new list through the item type's CREATOR before calling
 * onAppsListed.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.WebOSProviderParceler.WebOSItemParcel;

import java.util.List;

public interface WebOSListAppsCallback extends IInterface {

    void onError() throws RemoteException;

    void onAppsListed(List<WebOSItemParcel> apps) throws RemoteException;

    public static abstract class Stub extends Binder implements WebOSListAppsCallback {

        /**
         * Used by the sending side; each call returns as soon as the transaction is queued, with
         * no reply to read.
         */
        private static class Proxy implements WebOSListAppsCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAppsListed(List<WebOSItemParcel> apps) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and then each item; a null list goes
                    // out as -1 and arrives as null.
                    data.writeTypedList(apps);
                    // FLAG_ONEWAY with a null reply, so any failure inside the receiver's
                    // onAppsListed is not reported back here.
                    remote.transact(TRANSACTION_onAppsListed, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Written as the first token of every call and checked by enforceInterface; both processes
         * must use this exact string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IWebOSListAppsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a new Proxy.
         */
        public static WebOSListAppsCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof WebOSListAppsCallback)
                return (WebOSListAppsCallback) ii;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes follow this numbering, not the order in which the methods are declared:
         * onAppsListed is FIRST_CALL_TRANSACTION and onError is FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_onAppsListed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAppsListed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Builds a fresh list owned by the receiver; an empty list sent by the Proxy
                    // arrives as an empty list, distinct from null.
                    List<WebOSItemParcel> apps = data.createTypedArrayList(WebOSItemParcel.CREATOR);
                    onAppsListed(apps);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    };
}
