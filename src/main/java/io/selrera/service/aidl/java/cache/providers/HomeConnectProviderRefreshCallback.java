/*
 * Delivers a success or an int error code back to a waiting party as one-way binder calls, using
 * code 1 for onSuccess and code 2 for onError. Proxy serialises the interface token and the
 * optional int and sends them with FLAG_ONEWAY. Stub.onTransact validates the token, reads the int
 * back in the same position and calls the local method. The sender learns nothing about whether or
 * how the receiver handled the call.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback: HomeConnectProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface HomeConnectProviderRefreshCallback extends IInterface {
    void onSuccess() throws RemoteException;

    /**
     * The int is forwarded untouched, and its meaning is left to the two sides.
     */
    void onError(int code) throws RemoteException;

    abstract class Stub extends Binder implements HomeConnectProviderRefreshCallback {
        /**
         * Proxy and Stub share this string as the interface token. A peer compiled with a
         * different string fails enforceInterface on every call.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.HomeConnectProviderRefreshCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HomeConnectProviderRefreshCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // This returns the local Stub for in-process binders and a new Proxy otherwise, so
            // repeated calls with a remote binder create a fresh Proxy each time.
            return iin instanceof HomeConnectProviderRefreshCallback ? (HomeConnectProviderRefreshCallback) iin : new Proxy(obj);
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
                    // The int is read only after the token check, mirroring the write order in
                    // Proxy.onError.
                    int _code = data.readInt();
                    onError(_code);
                    return true;
                }
            }
            // Codes other than 1 and 2 are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HomeConnectProviderRefreshCallback {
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
                    // Code 1 must match case 1 in onTransact. Renumbering one side alone would
                    // route onSuccess to the wrong method.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // FLAG_ONEWAY returns as soon as the transaction is handed off. A null reply
                    // is therefore passed, and no exception from the receiver is read back.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The Parcel is released even when transact fails.
                    _data.recycle();
                }
            }
        }
    }
}
