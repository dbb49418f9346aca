/*
 * Defines a callback that crosses process boundaries with a success signal and an error signal
 * carrying one int. A holder of an IBinder calls Stub.asInterface to get either the local Stub or
 * a Proxy. The Proxy turns each method into a oneway transaction: code 1 for success, code 2 for
 * error. Stub.onTransact decodes that transaction and calls the matching abstract method, which a
 * concrete subclass supplies.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhilipsHueProviderRefreshCallback extends IInterface {
    public static abstract class Stub extends Binder implements IPhilipsHueProviderRefreshCallback {
        private static class Proxy implements IPhilipsHueProviderRefreshCallback {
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
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
                    // Being oneway, the call returns as soon as the transaction is queued; the
                    // sender gets no reply and no exception from the receiver.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The finally block recycles the Parcel whether or not transact succeeded.
                    _data.recycle();
                }
            }
            @Override
            public void onError(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
                    _data.writeInt(type);
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Without this registration, queryLocalInterface would return null and even local
            // callers would go through a Proxy.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
        }
        public static IPhilipsHueProviderRefreshCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
            // Same-process callers receive the Stub itself; any other binder, including a remote
            // one, is wrapped so calls are marshalled.
            if (iin == null || !(iin instanceof IPhilipsHueProviderRefreshCallback)) {
                return new Proxy(obj);
            }
            return (IPhilipsHueProviderRefreshCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
                    onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
                    // The int is read from the position right after the token, where the Proxy
                    // wrote it, so adding a parameter means changing both sides in the same order.
                    onError(data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the interface name and no method call.
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onError(int type) throws RemoteException;

    void onSuccess() throws RemoteException;
}
