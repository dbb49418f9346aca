/*
 * Sends one of two outcomes, success or failure, to another process as an argument-free one-way
 * binder call. The receiver extends Stub, which dispatches code 1 to onSuccess and code 2 to
 * onFailure once enforceInterface has matched the token. Proxy, which asInterface builds for a
 * remote binder, writes that token and transacts with FLAG_ONEWAY. Because the sender waits for
 * nothing, it cannot tell whether the receiver ran either method.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback: RunkeeperProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface RunkeeperUploadCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    abstract class Stub extends Binder implements RunkeeperUploadCallback {
        /**
         * Identifies the interface on the wire; writeInterfaceToken and enforceInterface must see
         * the same value.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.RunkeeperUploadCallback";

        public Stub() {
            // Registering here is what lets queryLocalInterface in asInterface find this object
            // within its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RunkeeperUploadCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RunkeeperUploadCallback ? (RunkeeperUploadCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // These codes must match the ones Proxy sends: 1 for onSuccess, 2 for onFailure.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onFailure();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RunkeeperUploadCallback {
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
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY together with a null reply parcel means no result or exception
                    // comes back from onFailure.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even if transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
