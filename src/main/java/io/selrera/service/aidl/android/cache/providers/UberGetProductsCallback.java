/*
 * Returns either a list of product parcels or a bare error to a listener as one-way binder calls.
 * On the proxy side, onProducts writes the list with writeTypedList and returns without waiting
 * for the receiver. On the stub side, the list is rebuilt with createTypedArrayList and the parcel
 * type's CREATOR before onProducts is called on the subclass. onError carries no data. As in the
 * sibling callbacks, codes 1 and 2 come from FIRST_CALL_TRANSACTION and FIRST_CALL_TRANSACTION +
 * 1.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.UberProviderParceler;

import java.util.List;

public interface UberGetProductsCallback extends IInterface {

    void onError() throws RemoteException;

    void onProducts(List<UberProviderParceler.UberProviderParcel> products) throws RemoteException;


    abstract class UberGetProductsCallbackStub extends Binder implements UberGetProductsCallback {

        public UberGetProductsCallbackStub() {
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
        }

        public static UberGetProductsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iIn = obj.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
            if (iIn != null && iIn instanceof UberGetProductsCallback) {
                return (UberGetProductsCallback) iIn;
            }

            return new UberGetProductsCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 delivers products and code 2 delivers the error; the proxy must keep using
            // FIRST_CALL_TRANSACTION for products and FIRST_CALL_TRANSACTION + 1 for errors.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
                    return true;

                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
                    List<UberProviderParceler.UberProviderParcel> products;
                    // createTypedArrayList reads the count written by writeTypedList and builds
                    // each element with CREATOR. A null list from the sender arrives as null, and
                    // an empty list arrives as an empty ArrayList, so onProducts must accept both.
                    products = data.createTypedArrayList(UberProviderParceler.UberProviderParcel.CREATOR);
                    this.onProducts(products);
                    return true;
                }

                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
                    this.onError();
                    // No reply is written, because the sender made a one-way call.
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class UberGetProductsCallbackProxy implements UberGetProductsCallback {

            private IBinder mRemote;

            UberGetProductsCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
                    // One-way error signal with no payload; any failure in the receiver's onError
                    // stays on the receiving side.
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProducts(List<UberProviderParceler.UberProviderParcel> products) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberGetProductsCallback");
                    // writeTypedList writes the size and then each element through its
                    // writeToParcel, in list order, so the stub receives the products in the same
                    // order.
                    _data.writeTypedList(products);
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
