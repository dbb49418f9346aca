/*
 * Binder interface for reading a cache owned by another process: getCache returns the whole cache
 * as a patch, fetchCache returns the patch for one selector entry, and registerListener hands the
 * remote side a callback. Stub is the server half, which decodes each incoming transaction and
 * calls the matching method. Proxy is the client half, which packs arguments, calls transact and
 * unpacks the reply. Both halves must agree on the descriptor string, the transaction codes and
 * the byte layout of each call, because nothing else ties a request to its handler.
 */
package io.selrera.service.aidl.cache.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.service.aidl.aidl.cache.parcel.PatchParcel;
import io.selrera.service.aidl.aidl.cache.parcel.SelectorParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;

public interface IRemoteCache extends IInterface {
    PatchParcel getCache() throws RemoteException;
    void registerListener(CacheListener task) throws RemoteException;
    PatchParcel fetchCache(SelectorParcel.SelectorEntryParcel selector) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCache {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when a caller
            // in the same process asks for it by that string.
            attachInterface(this, "io.selrera.service.aidl.cache.tasks.IClient");
        }

        /**
         * Returns null for a null binder, and this object itself when the binder lives in the same
         * process. Otherwise it returns a Proxy that forwards every call through transact.
         */
        public static IRemoteCache asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface("io.selrera.service.aidl.cache.tasks.IClient");
            if (((iin != null) && (iin instanceof IRemoteCache))) {
                return ((IRemoteCache) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's query for the descriptor, and it is
                // answered without running any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.cache.tasks.IClient");
                    return true;
                }
                case TRANSACTION_getCache: {
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken,
                    // and throws if the caller used another descriptor.
                    data.enforceInterface("io.selrera.service.aidl.cache.tasks.IClient");
                    PatchParcel _result = this.getCache();
                    // writeNoException puts the header that the Proxy's readException expects
                    // before any result data. The int 1 or 0 that follows tells the reader whether
                    // a PatchParcel comes next.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface("io.selrera.service.aidl.cache.tasks.IClient");
                    CacheListener _arg0;
                    // The callback arrives as a raw binder handle and is turned into a
                    // CacheListener before registration, so the server can call back into the
                    // client.
                    _arg0 = CacheListener.Stub.asInterface((data.readStrongBinder()));
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchCache: {
                    data.enforceInterface("io.selrera.service.aidl.cache.tasks.IClient");
                    SelectorParcel.SelectorEntryParcel _arg0;
                    // A 0 marker means the client sent a null selector, which is passed on as
                    // null.
                    if ((0 != data.readInt())) {
                        _arg0 = SelectorParcel.SelectorEntryParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    PatchParcel _result = this.fetchCache(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteCache {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerListener(CacheListener task) throws RemoteException {
                // Parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.tasks.IClient");
                    // A null listener is sent as a null binder handle.
                    _data.writeStrongBinder((((task != null)) ? (task.asBinder()) : (null)));
                    remote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    // readException rethrows on this side any exception the server recorded in
                    // place of writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PatchParcel getCache() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.tasks.IClient");
                    remote.transact(TRANSACTION_getCache, _data, _reply, 0);
                    _reply.readException();
                    PatchParcel _result;
                    if ((0 != _reply.readInt())) {
                        _result = PatchParcel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PatchParcel fetchCache(SelectorParcel.SelectorEntryParcel selector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.tasks.IClient");
                    if ((selector != null)) {
                        _data.writeInt(1);
                        // Flag 0 is used because the selector is an argument, not a return value.
                        selector.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_fetchCache, _data, _reply, 0);
                    _reply.readException();
                    PatchParcel _result;
                    if ((0 != _reply.readInt())) {
                        _result = PatchParcel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow the method declaration
         * order. Stub and Proxy both read these constants, so changing a value changes the wire
         * protocol, and the peer process must use the same values.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCache = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_fetchCache = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
