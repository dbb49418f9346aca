/*
 * Defines a callback that crosses process boundaries and reports one of two outcomes: plain
 * success, or an error that carries an int. Stub.asInterface turns an IBinder into a typed handle.
 * It returns the Stub itself when the object lives in the same process, and otherwise a Proxy that
 * packs each call into a Parcel. Proxy and Stub.onTransact must agree on transaction codes 1 and 2
 * and on the order of values in the Parcel, so any change has to land on both sides together.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhilipsHueProviderAuthenticateCallback extends IInterface {
    public static abstract class Stub extends Binder implements IPhilipsHueProviderAuthenticateCallback {
        private static class Proxy implements IPhilipsHueProviderAuthenticateCallback {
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
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply Parcel is passed and nothing the receiver's onSuccess throws reaches
                    // this caller.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally hands the Parcel back to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }
            @Override
            public void onError(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
                    _data.writeInt(type);
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Registers this object under the descriptor, which is what lets queryLocalInterface
            // in asInterface find it for callers in the same process.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
        }
        public static IPhilipsHueProviderAuthenticateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
            // A local match is used directly and skips marshalling; a null or foreign result means
            // the binder belongs to another process, so it is wrapped in a Proxy.
            if (iin == null || !(iin instanceof IPhilipsHueProviderAuthenticateCallback)) {
                return new Proxy(obj);
            }
            return (IPhilipsHueProviderAuthenticateCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws if a different interface sent this transaction.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
                    onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
                    onError(data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback");
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onError(int type) throws RemoteException;

    void onSuccess() throws RemoteException;
}
