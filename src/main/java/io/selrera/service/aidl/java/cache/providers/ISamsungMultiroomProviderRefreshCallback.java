/*
 * Defines a callback that crosses process boundaries and signals success or failure with no
 * payload. Stub.asInterface hands out the local Stub or a Proxy. The Proxy sends onSuccess as
 * oneway transaction 1 and onError as oneway transaction 2. Stub.onTransact checks the token and
 * calls the matching abstract method on the subclass. The two sides must keep the same code
 * numbers, or a success would be read as an error and the reverse.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISamsungMultiroomProviderRefreshCallback extends IInterface {
    public static abstract class Stub extends Binder implements ISamsungMultiroomProviderRefreshCallback {
        private static class Proxy implements ISamsungMultiroomProviderRefreshCallback {
            private IBinder remote;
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
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
                    // Oneway: the caller is not blocked and learns nothing about what the receiver
                    // does with the signal.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling sits in finally so a RemoteException from transact still frees the
                    // Parcel.
                    _data.recycle();
                }
            }
            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Registering the descriptor is what makes the same-process shortcut in asInterface
            // possible.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
        }
        public static ISamsungMultiroomProviderRefreshCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
            // Without a local match, calls are marshalled through a Proxy around the remote
            // binder.
            if (iin == null || !(iin instanceof ISamsungMultiroomProviderRefreshCallback)) {
                return new Proxy(obj);
            }
            return (ISamsungMultiroomProviderRefreshCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws if the token does not match, so a transaction meant for another
                    // interface never reaches onSuccess.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
                    onSuccess();
                    return true;
                // No payload follows the token; the transaction code alone separates failure (2)
                // from success (1).
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
                    onError();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderRefreshCallback");
                    return true;
                default:
                    // Other codes are passed to Binder, which returns false for any it does not
                    // recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onError() throws RemoteException;

    void onSuccess() throws RemoteException;
}
