/*
 * Defines a callback of two methods without arguments, sent over binder as code 1 for onSuccess
 * and code 2 for onError. Proxy sends each with FLAG_ONEWAY and no reply parcel. The caller
 * therefore does not wait for the receiver and gets back no exception from the receiver's code.
 * Stub's onTransact accordingly writes nothing to reply.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback: EonProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface IEonRefreshCallback extends IInterface {
    /**
     * Code 1, carrying only the descriptor.
     */
    void onSuccess() throws RemoteException;

    /**
     * Code 2. No error detail crosses, only the fact that this method was the one called.
     */
    void onError() throws RemoteException;

    abstract class Stub extends Binder implements IEonRefreshCallback {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IEonRefreshCallback";

        public Stub() {
            // Registers the descriptor so that asInterface returns this Stub itself to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEonRefreshCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null local interface fails instanceof, so a binder from another process gets a new
            // Proxy.
            return iin instanceof IEonRefreshCallback ? (IEonRefreshCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Descriptor query, answered before any enforceInterface check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // No writeNoException here, since the Proxy sends these calls one-way and
                    // reads no reply.
                    onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                }
            }
            // Codes not listed here fall back to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEonRefreshCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null reply with FLAG_ONEWAY: transact returns without waiting for the
                    // receiver's onSuccess to run.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Only the data parcel was obtained, so it is the only one recycled.
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class EonRefreshCallbackStub extends Stub {
    }
}
