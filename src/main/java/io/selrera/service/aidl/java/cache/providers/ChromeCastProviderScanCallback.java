/*
 * Lets a scan report back across Binder with three calls: a found device as a string, a stop
 * signal, or an int error code. A sender wraps a received IBinder with Stub.asInterface. For a
 * remote binder it gets a Proxy, which writes the descriptor token and any argument into a Parcel
 * and sends a one-way transaction. The receiver's Stub.onTransact checks the token, reads the
 * argument in the same order and calls the matching method. Codes 1, 2 and 3 link each Proxy
 * method to its switch case, so both sides must use the same numbers.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ChromeCastProviderScanCallback extends IInterface {
    void onDeviceFound(String settings) throws RemoteException;

    void onStop() throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * Receivers extend this and implement the three methods. The constructor registers the object
     * under the descriptor, so queryLocalInterface finds it for callers in the same process.
     */
    abstract class Stub extends Binder implements ChromeCastProviderScanCallback {

        private static class Proxy implements ChromeCastProviderScanCallback {
            /**
             * Binder of the receiving side; every proxy call transacts on it, and asBinder hands
             * it out.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceFound(String settings) throws RemoteException {
                // The parcel comes from a pool and is recycled in finally, even when transact
                // throws, for instance because the receiving process has died.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    data.writeString(settings);
                    // FLAG_ONEWAY with a null reply makes transact return once the data is queued.
                    // The receiver's result or exception never comes back.
                    mRemote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    mRemote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    data.writeInt(code);
                    mRemote.transact(3, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }

        public Stub() {
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
        }

        /**
         * A null binder gives null. A binder attached in this process with the same descriptor is
         * returned as the Stub itself, so calls run directly on the caller's thread without
         * parceling or one-way behaviour. Any other binder is wrapped in a new Proxy.
         */
        public static ChromeCastProviderScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
            if (iin != null && iin instanceof ChromeCastProviderScanCallback) {
                return (ChromeCastProviderScanCallback) iin;
            }
            return new ChromeCastProviderScanCallback.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers Binder's descriptor query; unlike the one-way calls, this transaction
                // comes with a reply parcel.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    return true;
                case 1:
                    // enforceInterface throws SecurityException for a parcel whose token differs
                    // from this descriptor, so the proxy and the stub must use the same string.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    String _arg0 = data.readString();
                    this.onDeviceFound(_arg0);
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    this.onStop();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IChromeCastProviderScanCallback");
                    // Reads the int the proxy wrote; for example, onError(7) on the sending side
                    // arrives here as 7.
                    int _arg1 = data.readInt();
                    this.onError(_arg1);
                    return true;
            }
            // Any other code goes to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
