/*
 * Defines a listener that crosses process boundaries and receives scan events. It gets one id per
 * found device, then either a stop signal or an error signal, neither of which carries a value.
 * The Proxy sends each event as a oneway transaction with code 1, 2 or 3. Stub.onTransact turns
 * those codes back into onDeviceFound, onStop and onError on the concrete subclass.
 * Stub.asInterface returns the local object when one is registered for the descriptor and a Proxy
 * otherwise.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISamsungMultiroomProviderScanCallback extends IInterface {
    public static abstract class Stub extends Binder implements ISamsungMultiroomProviderScanCallback {
        private static class Proxy implements ISamsungMultiroomProviderScanCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public void onDeviceFound(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    // Only the id follows the token; a null id is written as a null string and
                    // read back as null.
                    _data.writeString(id);
                    // Oneway calls to the same binder object are delivered in sending order, so
                    // found events sent before onStop or onError arrive first.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The finally block frees the Parcel even if transact throws.
                    _data.recycle();
                }
            }
            @Override
            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    this.remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Lets queryLocalInterface return this object, so callers in the same process skip
            // marshalling.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
        }
        public static ISamsungMultiroomProviderScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
            // Remote binders are wrapped in a Proxy, so each event becomes a oneway transaction.
            if (iin == null || !(iin instanceof ISamsungMultiroomProviderScanCallback)) {
                return new Proxy(obj);
            }
            return (ISamsungMultiroomProviderScanCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    // The single string read here is the id the Proxy wrote right after the token.
                    onDeviceFound(data.readString());
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    onStop();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    // The error event carries no value after the token, so the receiver cannot
                    // tell one kind of failure from another.
                    onError();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISamsungMultiroomProviderScanCallback");
                    return true;
                default:
                    // Codes other than 1 to 3 go to Binder, which returns false for those it does
                    // not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onDeviceFound(String id) throws RemoteException;

    void onError() throws RemoteException;

    void onStop() throws RemoteException;
}
