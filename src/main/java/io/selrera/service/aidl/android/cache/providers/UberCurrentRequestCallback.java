/*
 * Reports progress on a current request back to a listener as one-way binder calls: onUpdate
 * carries a status, a driver name, an integer ETA and a price, and onError carries an integer
 * code. The proxy writes the arguments in declared order and sends them without waiting for the
 * receiver. The stub, which the receiver subclasses, reads them back in the same order and calls
 * the matching abstract method. asInterface chooses between the local object and a proxy exactly
 * as in the other binder interfaces.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UberCurrentRequestCallback extends IInterface {

    void onError(int errorCode) throws RemoteException;


    void onUpdate(String status, String driverName, int eta, double price) throws RemoteException;


    abstract class UberCurrentRequestCallbackStub extends Binder implements UberCurrentRequestCallback {

        public UberCurrentRequestCallbackStub() {
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
        }

        public static UberCurrentRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iIn = obj.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
            if (iIn != null && iIn instanceof UberCurrentRequestCallback) {
                return (UberCurrentRequestCallback) iIn;
            }

            return new UberCurrentRequestCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to onUpdate and code 2 to onError. The proxy sends
            // FIRST_CALL_TRANSACTION (1) for onUpdate and FIRST_CALL_TRANSACTION + 1 (2) for
            // onError.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
                    return true;

                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
                    // These reads mirror the proxy's string, string, int, double layout. For
                    // example, an update sent as (status, driverName, 5, 12.5) is read back as eta
                    // 5 and price 12.5; reading the double before the int would misalign every
                    // later field.
                    java.lang.String status = data.readString();
                    java.lang.String driverName = data.readString();
                    int eta = data.readInt();
                    double price = data.readDouble();
                    // No reply is written, because the sender made a one-way call.
                    this.onUpdate(status, driverName, eta, price);
                    return true;
                }

                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
                    // The error code is passed through unchanged; no range is checked on either
                    // side.
                    int errorCode = data.readInt();
                    this.onError(errorCode);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class UberCurrentRequestCallbackProxy implements UberCurrentRequestCallback {

            private IBinder mRemote;

            UberCurrentRequestCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
                    _data.writeInt(errorCode);
                    // A one-way send with a null reply parcel, so the caller never learns whether
                    // the receiver handled the error.
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUpdate(java.lang.String status, java.lang.String driverName, int eta, double price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberCurrentRequestCallback");
                    // The order of these writes defines the wire format that the stub's case 1
                    // reads.
                    _data.writeString(status);
                    _data.writeString(driverName);
                    _data.writeInt(eta);
                    _data.writeDouble(price);
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
