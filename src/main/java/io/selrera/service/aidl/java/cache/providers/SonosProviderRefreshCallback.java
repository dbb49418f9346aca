/*
 * Reports success or an int error code to another process through one-way binder transactions.
 * asInterface returns the implementation itself when the binder is local and a Proxy otherwise.
 * The Proxy puts the DESCRIPTOR token and the argument into a Parcel and sends code 1 for
 * onSuccess or 2 for onError. The Stub's onTransact checks the token, reads the int back and calls
 * the implementation, so writes and reads must stay in the same order.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback: SonosProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface SonosProviderRefreshCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements SonosProviderRefreshCallback {
        /**
         * Identifies the interface: the Proxy writes it first, enforceInterface compares it and
         * INTERFACE_TRANSACTION returns it.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.SonosProviderRefreshCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SonosProviderRefreshCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder is local, onError runs on the caller's own thread and returns only
            // after the implementation finishes, because no Proxy or FLAG_ONEWAY is involved.
            return iin instanceof SonosProviderRefreshCallback ? (SonosProviderRefreshCallback) iin : new Proxy(obj);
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
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is read after enforceInterface has consumed the token. For example,
                    // onError(7) on the Proxy reaches the implementation as onError(7).
                    int _error = data.readInt();
                    onError(_error);
                    return true;
                }
            }
            // Unhandled codes are passed to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SonosProviderRefreshCallback {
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
                    // The call is one-way: transact does not wait for the receiver, and no reply
                    // parcel is read.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The finally block returns the parcel to the pool on every path.
                    _data.recycle();
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class SonosProviderRefreshCallbackStub extends Stub {
    }
}
