/*
 * Declares the binder contract for a provider cache shared across processes: register a
 * CacheListener, fetch the full cache as a ProviderPatchParcel, or query it with a
 * SelectorItemParcel. ProviderCacheStub receives incoming transactions, checks the interface
 * token, decodes the arguments and calls the abstract methods, then writes the result into the
 * reply. ProviderCacheStubProxy performs the reverse on the caller side, turning each method call
 * into a blocking transact with codes 1 to 3. Both halves must use the same descriptor string,
 * codes and nullable-flag encoding, or calls fail or misread data.
 */
package io.selrera.service.aidl.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.aidl.cache.providers.ProviderPatchParcel;
import io.selrera.service.aidl.aidl.cache.providers.SelectorParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;

public interface IProviderCache extends IInterface {
    void registerCallback(CacheListener listener) throws RemoteException;

    ProviderPatchParcel getCache() throws RemoteException;


    ProviderPatchParcel query(SelectorParcel.SelectorItemParcel selector) throws
            RemoteException;

    /**
     * Base class for the service side. Its constructor registers the object under the descriptor,
     * which is what makes the same-process shortcut in asInterface work.
     */
    abstract class ProviderCacheStub extends Binder implements IProviderCache {

        public ProviderCacheStub() {
            this.attachInterface(this, "io.selrera.service.aidl.cache.providers.IClient");
        }

        /**
         * A null binder gives null. A binder in this process that answers the descriptor with an
         * IProviderCache is used directly. Any other binder is wrapped in a proxy.
         */
        public static IProviderCache asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface r = b.queryLocalInterface("io.selrera.service.aidl.cache.providers.IClient");
            if (r != null && r instanceof IProviderCache) {
                return (IProviderCache) r;
            }
            return new ProviderCacheStubProxy(b);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Reports the descriptor for the standard interface query, without running any
                // method.
                case INTERFACE_TRANSACTION:

                    reply.writeString("io.selrera.service.aidl.cache.providers.IClient");
                    return true;

            }
            switch (code) {
                case 1:

                    // Each transaction code starts by checking the interface token written by the
                    // proxy; a mismatch throws before any argument is read.
                    data.enforceInterface("io.selrera.service.aidl.cache.providers.IClient");
                    IBinder _arg0_binder;
                    _arg0_binder = data.readStrongBinder();
                    CacheListener _arg0;
                    // The listener binder may come from another process; asInterface gives an
                    // object whose onCacheChanged reaches it.
                    _arg0 = CacheListener.Stub.asInterface(_arg0_binder);
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:

                    data.enforceInterface("io.selrera.service.aidl.cache.providers.IClient");
                    ProviderPatchParcel _result;
                    _result = this.getCache();
                    reply.writeNoException();
                    // A non-null result is sent as flag 1 followed by its contents; null is sent
                    // as a lone 0, which getCache in the proxy turns back into null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Flag 1 marks the parcel as a return value, as
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:

                    data.enforceInterface("io.selrera.service.aidl.cache.providers.IClient");
                    SelectorParcel.SelectorItemParcel _selectorArg;
                    // A zero flag from the proxy stands for a null selector, so query receives
                    // null in that case.
                    if (0 != data.readInt()) {
                        _selectorArg = SelectorParcel.SelectorItemParcel.CREATOR.createFromParcel(data);
                    } else {
                        _selectorArg = null;
                    }
                    ProviderPatchParcel _result_ = this.query(_selectorArg);
                    reply.writeNoException();
                    if (_result_ != null) {
                        reply.writeInt(1);
                        _result_.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

            }
            // Any other code is passed to Binder.onTransact, which covers the standard system
            // transactions and otherwise reports the code as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ProviderCacheStubProxy implements IProviderCache {

            /**
             * Binder of the service; all three methods transact on it.
             */
            private IBinder mRemote;

            ProviderCacheStubProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(CacheListener listener) throws RemoteException {

                // Both parcels are taken from the pool and recycled in finally, on success or on
                // exception.
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.providers.IClient");
                    // Sends the listener's binder so the service can call back into this process;
                    // null is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Code 1 selects the registerCallback case of onTransact; flags of 0 make the
                    // call wait for the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Throws here if the service reported an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ProviderPatchParcel getCache() throws RemoteException {

                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                ProviderPatchParcel _result;
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.providers.IClient");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag from case 2 gives a null result without reading further.
                    if (0 != _reply.readInt()) {
                        _result = ProviderPatchParcel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ProviderPatchParcel query(SelectorParcel.SelectorItemParcel selector) throws RemoteException {

                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                ProviderPatchParcel _result;
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.providers.IClient");
                    if (selector != null) {
                        _data.writeInt(1);
                        // Flag 0 because the selector is an outgoing argument; the preceding int 1
                        // tells case 3 that a selector follows.
                        selector.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Reads the reply with the same flag layout that case 3 wrote.
                    if (0 != _reply.readInt()) {
                        _result = ProviderPatchParcel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
