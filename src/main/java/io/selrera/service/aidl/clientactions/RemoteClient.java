/*
 * Declares the binder contract for the action cache's string-array data, with a Stub for the
 * serving side and a Proxy for callers. The contract has three calls: register a change listener,
 * read every entry, and query with a task selector. Each Proxy method writes the interface token
 * and its arguments and makes a blocking transaction with code 1, 2 or 3. It then calls
 * readException, so a failure on the serving side is rethrown in the caller before any result is
 * read. Stub.onTransact reads arguments in the same order and writes writeNoException before the
 * result, so the two halves have to change together. Selectors and results travel behind a 1/0
 * presence flag, so null survives the trip.
 */
package io.selrera.service.aidl.clientactions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the action cache; CacheBinderService serves it.
 */
public interface RemoteClient extends IInterface {
    void registerListener(io.selrera.service.aidl.cachelistener.CacheListener listener) throws RemoteException;

    io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel fetchAll() throws RemoteException;

    io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel query(io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel.TaskSelectorParcel selectorParcel) throws RemoteException;

    abstract class Stub extends Binder implements RemoteClient {
        /**
         * Both sides must use the same token string; enforceInterface in onTransact rejects a
         * transaction carrying a different one.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.clientactions.RemoteClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A Stub in the same process is returned as itself, so calls
         * avoid parceling; any other binder is wrapped in a Proxy.
         */
        public static RemoteClient asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RemoteClient ? (RemoteClient) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering it lets a peer
            // check which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder. asInterface wraps it in a
                    // CacheListener proxy when it lives in another process, so the
                    // implementation's later onCacheChanged calls travel back one-way; a null
                    // binder yields a null listener.
                    io.selrera.service.aidl.cachelistener.CacheListener _listener = io.selrera.service.aidl.cachelistener.CacheListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(_listener);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel _result = fetchAll();
                    reply.writeNoException();
                    // A 1 followed by the parcel, or a lone 0 for null; the Proxy's fetchAll reads
                    // this flag before deciding whether to call the creator.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag written by the Proxy's query decides whether a selector is built
                    // from the remaining bytes; with a 0 the implementation receives null.
                    io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel.TaskSelectorParcel _selectorParcel = data.readInt() != 0 ? io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel.TaskSelectorParcel.CREATOR.createFromParcel(data) : null;
                    io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel _result = query(_selectorParcel);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any code other than 1 to 3 goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerListener(io.selrera.service.aidl.cachelistener.CacheListener listener) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, reply first,
                // whether the transaction returns or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 0 makes this a blocking call that waits until the Stub has written
                    // writeNoException into the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel fetchAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // readException has already passed, so the next int is the presence flag
                    // written by the Stub for code 2.
                    return _reply.readInt() != 0 ? io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel query(io.selrera.service.aidl.aidl.cache.actions.TaskFieldsParcel.TaskSelectorParcel selectorParcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag lets a null selector cross the binder; the Stub reads it in case 3
                    // before creating the selector.
                    if (selectorParcel != null) {
                        _data.writeInt(1);
                        selectorParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? io.selrera.service.aidl.aidl.cache.actions.StringArrayParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
