/*
 * Carries the two possible outcomes of a logout, success or error, across a Binder boundary as
 * calls that take no arguments. A caller gets an implementation from Stub.asInterface, which
 * returns the local Stub when the binder is in the same process and otherwise wraps the binder in
 * Proxy. Proxy sends onSuccess as transaction code 1 and onError as code 2, and Stub.onTransact
 * maps those codes back to the same methods on the receiving side. The calls are two-way, so the
 * caller blocks until the reply parcel comes back.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LogoutCallback extends IInterface {
    public abstract static class Stub extends Binder implements LogoutCallback {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object, so
            // asInterface hands it back directly to callers in the same process.
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
        }

        public static LogoutCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A match means the binder is a local Stub; any other binder is treated as remote.
            IInterface i = binder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
            if (i != null && (i instanceof LogoutCallback)) {
                return (LogoutCallback)i;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Throws SecurityException if the token that Proxy wrote with
                    // writeInterfaceToken names a different descriptor.
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
                    this.onSuccess();
                    // Writes the success header that Proxy later reads back with readException.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
                    this.onError();
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query; codes that match no case fall through
                // to Binder's default handling.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LogoutCallback {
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
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
                    // Flags 0 make this a blocking two-way call, so the reply is filled before
                    // readException runs.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows in the caller any exception that the receiving side recorded in the
                    // reply.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLogoutCallback");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void onSuccess() throws RemoteException;

    public void onError() throws RemoteException;
}
