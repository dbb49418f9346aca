/*
 * Defines a listener that crosses process boundaries and receives scan events. Each found device
 * arrives as an id and a name, followed by a stop signal or an error carrying an int. The Proxy
 * sends each event as a oneway transaction with code 1, 2 or 3. Stub.onTransact maps those codes
 * back to onDeviceFound, onStop and onError on the concrete subclass. Stub.asInterface picks the
 * local object or a Proxy, so the same listener type works in or across processes.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhilipsHueProviderScanCallback extends IInterface {
    public static abstract class Stub extends Binder implements IPhilipsHueProviderScanCallback {
        private static class Proxy implements IPhilipsHueProviderScanCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public void onDeviceFound(String id, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    // The id is written before the name, and case 1 relies on that order when
                    // reading.
                    _data.writeString(id);
                    _data.writeString(name);
                    // Oneway calls to one binder object are delivered in the order they were sent,
                    // so devices reported before onStop arrive before it.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The Parcel goes back to the pool in finally, even if transact throws
                    // RemoteException.
                    _data.recycle();
                }
            }
            @Override
            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onError(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    _data.writeInt(type);
                    this.remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        public Stub() {
            // Ties this object to the descriptor so asInterface can return it directly to callers
            // in the same process.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
        }
        public static IPhilipsHueProviderScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
            // A null or non-matching local interface means a remote binder, which gets a Proxy
            // that marshals each event.
            if (iin == null || !(iin instanceof IPhilipsHueProviderScanCallback)) {
                return new Proxy(obj);
            }
            return (IPhilipsHueProviderScanCallback) iin;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    // Java evaluates arguments left to right, so the first readString yields the
                    // id and the second the name, matching the Proxy; swapping the two writes
                    // would swap these values.
                    onDeviceFound(data.readString(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    onStop();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    // The int error value sits right after the token, just as onError in the Proxy
                    // wrote it.
                    onError(data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback");
                    return true;
                default:
                    // Codes outside 1 to 3 and the descriptor query are left to Binder's default
                    // handling, which returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    void onDeviceFound(String id, String name) throws RemoteException;

    void onError(int type) throws RemoteException;

    void onStop() throws RemoteException;
}
