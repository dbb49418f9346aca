/*
 * Carries the outcome of a refresh, success or error, as argument-free Binder calls. A sender
 * obtains the callback through Stub.asInterface. It gets the receiver's Stub when that is local,
 * or a Proxy when it is not. The Proxy writes only the descriptor token and sends code 1 or 2. The
 * receiver's Stub.onTransact verifies the token and invokes onSuccess or onError to match.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handed to IEcobeeProvider.refresh. Both methods are one-way: the sender does not wait,
 * and exceptions in the receiver are not returned.
 */
public interface EcobeeProviderRefreshCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    /**
     * Concrete receivers subclass this. Registering the descriptor in the constructor is what lets
     * a same-process caller skip the Proxy.
     */
    abstract class Stub extends Binder implements EcobeeProviderRefreshCallback {

        private static class Proxy implements EcobeeProviderRefreshCallback {
            /**
             * Binder of the receiver; both calls are sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                // Taken from the parcel pool and returned in finally on every path, including a
                // failed transact.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
                    // One-way with no reply parcel: the call returns without waiting for onSuccess
                    // to run on the other side.
                    mRemote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
                    mRemote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }

        public Stub() {
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
        }

        /**
         * A null binder yields null. A local Stub registered under this descriptor is cast and
         * returned as is. Otherwise a Proxy forwards each call as a transaction.
         */
        public static EcobeeProviderRefreshCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
            if (iin != null && iin instanceof EcobeeProviderRefreshCallback) {
                return (EcobeeProviderRefreshCallback) iin;
            }
            return new EcobeeProviderRefreshCallback.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Replies with the descriptor when Binder asks which interface this object
                    // implements.
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
                    return true;
                case 1:
                    // Throws SecurityException if the sender's token is not this descriptor,
                    // before onSuccess can run.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
                    this.onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IEcobeeProviderRefreshCallback");
                    this.onError();
                    return true;
            }
            // Unmatched codes are left to Binder, which handles its standard transactions and
            // returns false otherwise.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
