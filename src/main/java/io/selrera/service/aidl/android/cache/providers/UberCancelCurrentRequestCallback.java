/*
 * Delivers the outcome of a cancel request one way over binder, as either success or error. The
 * proxy sends the event and returns without waiting, and the stub, which the receiver subclasses,
 * dispatches the transaction code to onSuccess or onError. Neither method has arguments, so each
 * call carries only the interface token and the code.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UberCancelCurrentRequestCallback extends IInterface {

    void onError() throws RemoteException;


    void onSuccess() throws RemoteException;


    abstract class UberCancelCurrentRequestCallbackStub extends Binder implements UberCancelCurrentRequestCallback {

        /**
         * This descriptor string, not the interface name, is what must match on both ends.
         */
        public UberCancelCurrentRequestCallbackStub() {
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
        }

        public static UberCancelCurrentRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iIn = obj.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
            if (iIn != null && iIn instanceof UberCancelCurrentRequestCallback) {
                return (UberCancelCurrentRequestCallback) iIn;
            }

            return new UberCancelCurrentRequestCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is success and code 2 is error. The proxy uses FIRST_CALL_TRANSACTION, which
            // is 1, for onSuccess, and 1 + 1 = 2 for onError, so the two sides agree only while
            // that mapping is kept.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
                    return true;

                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
                    // No reply is written, because the sender made a one-way call with no reply
                    // parcel.
                    this.onSuccess();
                    return true;
                }

                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
                    this.onError();
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class UberCancelCurrentRequestCallbackProxy implements UberCancelCurrentRequestCallback {

            private IBinder mRemote;

            UberCancelCurrentRequestCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError() throws RemoteException {
                // Only a data parcel is needed. FLAG_ONEWAY makes transact return once the call is
                // queued, so anything the receiver's onError throws is never reported back to this
                // caller.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IUberCancelCurrentRequestCallback");
                    // Uses code FIRST_CALL_TRANSACTION, which is 1 and matches the stub's
                    // onSuccess case.
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
