/*
 * Defines a three-method callback that reports a scan's outcome, with a Stub for the receiving
 * side and a Proxy for the caller. Each Proxy method sends its transaction with FLAG_ONEWAY and no
 * reply parcel, so the caller neither blocks nor sees exceptions thrown by the receiver. Code 1
 * carries onAdvertiseStarted with one string, code 2 onStop and code 3 onError. The Stub checks
 * the interface token and dispatches on the same codes. The provider service's scan call is how
 * this binder reaches the other side.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder callback: AppleTVProviderParceler implements it on the side that waits for the answer,
 * and the other side calls it with the result.
 */
public interface AppleTVProviderAdvertiseCallback extends IInterface {
    void onAdvertiseStarted(String s) throws RemoteException;

    void onStop() throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements AppleTVProviderAdvertiseCallback {
        /**
         * The caller's writeInterfaceToken and the Stub's enforceInterface compare against this
         * string, so both processes need the identical value.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.AppleTVProviderAdvertiseCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppleTVProviderAdvertiseCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null binder gives null; a local Stub is returned directly, and a binder from
            // another process gets a Proxy.
            return iin instanceof AppleTVProviderAdvertiseCallback ? (AppleTVProviderAdvertiseCallback) iin : new Proxy(obj);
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
                    // The string is the only payload of code 1 and is read right after the token;
                    // it is null if the caller passed null.
                    String _s = data.readString();
                    onAdvertiseStarted(_s);
                    // Nothing is written back, because the one-way caller never reads a reply.
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                }
            }
            // Codes other than 1 to 3 fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AppleTVProviderAdvertiseCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAdvertiseStarted(String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    // FLAG_ONEWAY with a null reply means transact returns once the data is
                    // queued, without waiting for onAdvertiseStarted to run on the other side.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
