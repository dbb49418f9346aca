/*
 * Defines a Binder IPC contract with four calls, each returning another Binder interface for one
 * cache area. On the serving side, RemoteCacheStub reads the transaction code, calls the matching
 * abstract getter and writes the returned object's binder into the reply. On the calling side,
 * asInterface wraps a remote IBinder in RemoteCacheProxy, which writes the interface token,
 * transacts with the same code, and rebuilds the returned binder through that type's own
 * asInterface. Both processes must agree on the descriptor string and on the numbering of the
 * TRANSACTION constants, or calls are routed to the wrong getter or rejected.
 */
package io.selrera.service.aidl.remote;

public interface RemoteCache extends android.os.IInterface {

    /**
     * Server-side base: a subclass supplies the four getters, and the Binder framework delivers
     * incoming calls to onTransact, which dispatches to them.
     */
    abstract class RemoteCacheStub extends android.os.Binder implements RemoteCache {

        public RemoteCacheStub() {
            // Registering the object under the descriptor lets queryLocalInterface in the same
            // process return it directly, so in-process callers get the real object and skip
            // marshalling.
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.ICache");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements RemoteCache, and otherwise a new proxy on every call.
         */
        public static RemoteCache asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.ICache");
            if (((iin != null) && (iin instanceof RemoteCache))) {
                return ((RemoteCache) iin);
            }
            return new RemoteCacheProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel dataIn, android.os.Parcel dataOut, int flags) throws android.os.RemoteException {
            switch (code) {
                // Lets a client ask the binder which interface it implements; the reply is only
                // the descriptor, with no exception header.
                case INTERFACE_TRANSACTION: {
                    dataOut.writeString("io.selrera.service.aidl.mirrors.services.ICache");
                    return true;
                }
                case TRANSACTION_getButtonCache: {
                    // Reads the token the proxy wrote with writeInterfaceToken; a caller that sent
                    // a different descriptor gets a SecurityException instead of a dispatched
                    // call.
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.ICache");
                    io.selrera.service.aidl.buttons.IButtonCache result = this.getButtonCache();
                    // The no-exception header must precede the payload because the proxy calls
                    // readException before readStrongBinder; swapping these would misread the
                    // reply.
                    dataOut.writeNoException();
                    // A null result travels as a null binder, which the proxy's asInterface turns
                    // back into null.
                    dataOut.writeStrongBinder(((result != null) ? result.asBinder() : null));
                    return true;
                }
                case TRANSACTION_getProviderCache: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.ICache");
                    io.selrera.service.aidl.providers.IProviderCache result = this.getProviderCache();
                    dataOut.writeNoException();
                    dataOut.writeStrongBinder(((result != null) ? result.asBinder() : null));
                    return true;
                }
                case TRANSACTION_getTaskCache: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.ICache");
                    io.selrera.service.aidl.cache.client.IRemoteCache result = this.getTaskCache();
                    dataOut.writeNoException();
                    dataOut.writeStrongBinder(((result != null) ? result.asBinder() : null));
                    return true;
                }
                case TRANSACTION_getSettingsCache: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.ICache");
                    io.selrera.service.aidl.clientactions.RemoteClient result = this.getSettingsCache();
                    dataOut.writeNoException();
                    dataOut.writeStrongBinder(((result != null) ? result.asBinder() : null));
                    return true;
                }
            }
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        /**
         * Client-side implementation; its only state is the remote binder, so one instance can be
         * shared by callers.
         */
        private static class RemoteCacheProxy implements RemoteCache {
            private android.os.IBinder remote;

            RemoteCacheProxy(android.os.IBinder binder) {
                remote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public io.selrera.service.aidl.buttons.IButtonCache getButtonCache() throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                io.selrera.service.aidl.buttons.IButtonCache result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.ICache");
                    // Flag 0 makes the call synchronous: the thread blocks until the remote getter
                    // has returned and the reply is filled.
                    remote.transact(TRANSACTION_getButtonCache, dataIn, dataOut, 0);
                    // Rethrows any exception the remote side recorded in the reply before the
                    // result is read.
                    dataOut.readException();
                    // If the returned binder belongs to this process, the target's asInterface
                    // hands back the local object rather than a proxy.
                    result = io.selrera.service.aidl.buttons.IButtonCache.ButtonCacheStub.asInterface(dataOut.readStrongBinder());
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public io.selrera.service.aidl.providers.IProviderCache getProviderCache() throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                io.selrera.service.aidl.providers.IProviderCache result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.ICache");
                    remote.transact(TRANSACTION_getProviderCache, dataIn, dataOut, 0);
                    dataOut.readException();
                    result = io.selrera.service.aidl.providers.IProviderCache.ProviderCacheStub.asInterface(dataOut.readStrongBinder());
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public io.selrera.service.aidl.cache.client.IRemoteCache getTaskCache() throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                io.selrera.service.aidl.cache.client.IRemoteCache result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.ICache");
                    remote.transact(TRANSACTION_getTaskCache, dataIn, dataOut, 0);
                    dataOut.readException();
                    result = io.selrera.service.aidl.cache.client.IRemoteCache.Stub.asInterface(dataOut.readStrongBinder());
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public io.selrera.service.aidl.clientactions.RemoteClient getSettingsCache() throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                io.selrera.service.aidl.clientactions.RemoteClient result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.ICache");
                    remote.transact(TRANSACTION_getSettingsCache, dataIn, dataOut, 0);
                    dataOut.readException();
                    result = io.selrera.service.aidl.clientactions.RemoteClient.Stub.asInterface(dataOut.readStrongBinder());
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are shared by proxy and stub; renumbering one
         * of them breaks calls between builds that disagree.
         */
        static final int TRANSACTION_getButtonCache = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getProviderCache = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getTaskCache = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSettingsCache = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
    }

    /**
     * Each getter can fail with RemoteException when the binder call cannot complete, for example
     * when the serving process has died.
     */
    io.selrera.service.aidl.buttons.IButtonCache getButtonCache() throws android.os.RemoteException;
    io.selrera.service.aidl.providers.IProviderCache getProviderCache() throws android.os.RemoteException;
    io.selrera.service.aidl.cache.client.IRemoteCache getTaskCache() throws android.os.RemoteException;
    io.selrera.service.aidl.clientactions.RemoteClient getSettingsCache() throws android.os.RemoteException;
}
