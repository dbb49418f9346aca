/*
 * Lets a sync report plain success or failure across Binder, carrying nothing but the descriptor
 * token. Stub.asInterface turns a received IBinder into either the local Stub or a Proxy. The
 * Proxy sends code 1 for onSuccess and 2 for onError. Stub.onTransact checks the token and maps
 * those codes back to the same methods.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result callback for IConfigProvider.sync. Both methods are one-way, so the sender does not block
 * and never learns of exceptions thrown by the receiver.
 */
public interface ConfigProviderSyncCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    /**
     * Receivers extend this. The constructor's attachInterface lets asInterface return this object
     * itself when sender and receiver share a process.
     */
    abstract class Stub extends Binder implements ConfigProviderSyncCallback {

        private static class Proxy implements ConfigProviderSyncCallback {
            /**
             * Remote binder that both proxy methods transact on.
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
                // Recycled in finally, so the pooled parcel is returned even if transact throws
                // RemoteException.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
                    // A null reply is allowed because the flag makes the call one-way; nothing is
                    // read back.
                    mRemote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
                    mRemote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }

        public Stub() {
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
        }

        /**
         * A null binder gives null. A same-process Stub is returned directly, so its methods run
         * synchronously and their exceptions reach the caller. Any other binder gets a new Proxy.
         */
        public static ConfigProviderSyncCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
            if (iin != null && iin instanceof ConfigProviderSyncCallback) {
                return (ConfigProviderSyncCallback) iin;
            }
            return new ConfigProviderSyncCallback.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
                    return true;
                case 1:
                    // The token is checked before dispatch; on a mismatch a SecurityException is
                    // thrown and the method is not called.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
                    this.onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IConfigProviderSyncCallback");
                    this.onError();
                    return true;
            }
            // Codes other than 1, 2 and the interface query fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
