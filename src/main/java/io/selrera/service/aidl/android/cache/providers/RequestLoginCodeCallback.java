/*
 * Reports the result of a login-code request through two fire-and-forget Binder calls without
 * arguments. Stub.asInterface chooses between the local implementation, found by descriptor, and a
 * Proxy around a remote binder. Proxy marshals only the interface token and sends code 1 for
 * onSuccess or code 2 for onError with FLAG_ONEWAY. On the receiving end, Stub.onTransact checks
 * the token and calls the matching method. Because no reply flows back, failures inside the
 * receiver's methods do not reach the sender.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RequestLoginCodeCallback extends IInterface {
    public abstract static class Stub extends Binder implements RequestLoginCodeCallback {
        public static RequestLoginCodeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result of the expected type means the binder is local, so no marshalling
            // is needed.
            IInterface i = binder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
            if (i != null && (i instanceof RequestLoginCodeCallback)) {
                return (RequestLoginCodeCallback)i;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Rejects with SecurityException any parcel whose leading token is not this
                    // interface's descriptor.
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
                    this.onSuccess();
                    // Returns without writing to reply, because the sender transacts one-way and
                    // passes no reply parcel.
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
                    this.onError();
                    return true;
                }
                // Answers the framework's descriptor query; codes that match no case are left to
                // Binder.onTransact.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RequestLoginCodeCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
                    // FLAG_ONEWAY with a null reply sends the call without blocking; the parcel
                    // holds only the interface token.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // The request parcel goes back to the pool whether or not transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLoginCodeCallback");
                    // Code 2 is the value that Stub.onTransact maps to onError.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Both Proxy and Stub bind this method to transaction code 1.
     */
    public void onSuccess() throws RemoteException;

    public void onError() throws RemoteException;
}
