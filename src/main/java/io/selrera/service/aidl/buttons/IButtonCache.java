/*
 * Defines a binder interface for reading a button cache across processes: registering a change
 * listener, fetching the whole cache and querying it with a selector. ButtonCacheStub is the
 * service-side base class. It tags itself with a descriptor string, and in onTransact it unpacks
 * each call by transaction code and dispatches it to the abstract methods. ButtonCacheStubProxy is
 * the caller side. It writes the same descriptor and arguments into a Parcel, sends them with the
 * matching code and reads the result back. The two sides stay compatible only while the
 * descriptor, codes 1 to 3 and the argument layout agree.
 */
package io.selrera.service.aidl.buttons;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.aidl.cache.buttons.ButtonFieldParcel;
import io.selrera.service.aidl.aidl.cache.buttons.FieldPatchParcel;
import io.selrera.service.aidl.cachelistener.CacheListener;

public interface IButtonCache extends IInterface {
    void registerCallback(CacheListener listener) throws RemoteException;

    FieldPatchParcel getCache() throws RemoteException;


    FieldPatchParcel query(ButtonFieldParcel.SelectorParcel selector) throws
            RemoteException;

    /**
     * Service implementations subclass this and supply registerCallback, getCache and query; the
     * constructor attaches the object under the descriptor so that queryLocalInterface can find it
     * within the same process.
     */
    abstract class ButtonCacheStub extends Binder implements IButtonCache {

        public ButtonCacheStub() {
            this.attachInterface(this, "io.selrera.service.aidl.cache.buttons.IClient");
        }

        /**
         * Returns null for a null binder. When the binder lives in this process and carries this
         * descriptor, it returns the local object itself, so calls skip marshalling. Otherwise it
         * returns a proxy that transacts with the binder.
         */
        public static IButtonCache asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface r = b.queryLocalInterface("io.selrera.service.aidl.cache.buttons.IClient");
            if (r != null && r instanceof IButtonCache) {
                return (IButtonCache) r;
            }
            return new ButtonCacheStubProxy(b);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the standard request for the interface descriptor;
                // answering it lets callers check what this binder implements.
                case INTERFACE_TRANSACTION:

                    reply.writeString("io.selrera.service.aidl.cache.buttons.IClient");
                    return true;

            }
            switch (code) {
                case 1:

                    // enforceInterface throws if the caller's token differs from this descriptor,
                    // so parcels meant for another interface are rejected before any argument is
                    // read.
                    data.enforceInterface("io.selrera.service.aidl.cache.buttons.IClient");
                    IBinder _arg0_binder;
                    _arg0_binder = data.readStrongBinder();
                    CacheListener _arg0;
                    // Turns the received binder back into a CacheListener so the implementation
                    // can later call onCacheChanged on the caller's listener.
                    _arg0 = CacheListener.Stub.asInterface(_arg0_binder);
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:

                    data.enforceInterface("io.selrera.service.aidl.cache.buttons.IClient");
                    FieldPatchParcel _result;
                    _result = this.getCache();
                    reply.writeNoException();
                    // Nullable results are encoded as an int flag: 1 followed by the parcel
                    // contents, or 0 alone. The proxy's getCache reads this same layout.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // object as a return value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:

                    data.enforceInterface("io.selrera.service.aidl.cache.buttons.IClient");
                    ButtonFieldParcel.SelectorParcel _selectorArg;
                    // A zero flag means the caller passed a null selector, which is handed to
                    // query as null.
                    if (0 != data.readInt()) {
                        _selectorArg = ButtonFieldParcel.SelectorParcel.CREATOR.createFromParcel(data);
                    } else {
                        _selectorArg = null;
                    }
                    FieldPatchParcel _result_ = this.query(_selectorArg);
                    reply.writeNoException();
                    if (_result_ != null) {
                        reply.writeInt(1);
                        _result_.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

            }
            // Codes not handled above go to Binder.onTransact, which serves the standard system
            // transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ButtonCacheStubProxy implements IButtonCache {

            /**
             * Binder of the service; every call is a synchronous transact on it.
             */
            private IBinder mRemote;

            ButtonCacheStubProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(CacheListener listener) throws RemoteException {

                // Parcels come from the shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.buttons.IClient");
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flags of 0 make this a two-way call that blocks until the service has run
                    // registerCallback and replied.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service reported, instead of returning normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FieldPatchParcel getCache() throws RemoteException {

                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                FieldPatchParcel _result;
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.buttons.IClient");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Matches the flag written by case 2; a 0 yields a null result, and the parcel
                    // is not read further.
                    if (0 != _reply.readInt()) {
                        _result = FieldPatchParcel.CREATOR.createFromParcel(_reply);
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
            public FieldPatchParcel query(ButtonFieldParcel.SelectorParcel selector) throws RemoteException {

                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                FieldPatchParcel _result;
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.cache.buttons.IClient");
                    if (selector != null) {
                        _data.writeInt(1);
                        // Written with flag 0 because the selector is an argument, not a return
                        // value.
                        selector.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = FieldPatchParcel.CREATOR.createFromParcel(_reply);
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
