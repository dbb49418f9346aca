/*
 * Hands a list of devices or an int error code to another process through one-way binder calls,
 * onDevices under code 1 and onError under code 2. asInterface gives the local implementation in
 * the same process. Otherwise it gives a Proxy that writes the DESCRIPTOR token and the argument
 * into a Parcel. The Stub's onTransact checks the token, reads the argument back with the matching
 * Parcel call and invokes the implementation.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * One-way binder callback: SpotifyWebConnectProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface SpotifyWebConnectProviderGetDevicesCallback extends IInterface {
    void onDevices(List<io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.Device> devices) throws RemoteException;

    void onError(int out) throws RemoteException;

    abstract class Stub extends Binder implements SpotifyWebConnectProviderGetDevicesCallback {
        /**
         * Both sides check this token; a mismatch makes enforceInterface reject the call.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.SpotifyWebConnectProviderGetDevicesCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SpotifyWebConnectProviderGetDevicesCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // For a local binder the implementation is called directly, so onDevices gets the
            // caller's own list and runs synchronously instead of one-way; a null binder gives
            // null.
            return iin instanceof SpotifyWebConnectProviderGetDevicesCallback ? (SpotifyWebConnectProviderGetDevicesCallback) iin : new Proxy(obj);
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
                    // createTypedArrayList uses Device.CREATOR to rebuild each entry written by
                    // writeTypedList. A null list arrives as null, and an empty one as an empty
                    // list.
                    List<io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.Device> _devices = data.createTypedArrayList(io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.Device.CREATOR);
                    onDevices(_devices);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Example: onError(2) is sent under code 2 as the token then 2, and is read
                    // back here as 2.
                    int _out = data.readInt();
                    onError(_out);
                    return true;
                }
            }
            // Other codes go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SpotifyWebConnectProviderGetDevicesCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDevices(List<io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.Device> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(devices);
                    // FLAG_ONEWAY means transact returns without a reply and without waiting for
                    // onDevices to finish in the other process.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Freed in finally even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onError(int out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(out);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class SpotifyWebConnectProviderGetDevicesCallbackStub extends Stub {
    }
}
