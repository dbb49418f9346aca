/*
 * Lets a service report the outcome of a Bluetooth log action back to the caller over a binder the
 * caller created. The caller subclasses Stub and sends it along with the request; the service gets
 * a Proxy from asInterface and calls onSuccess with code 1 or onError with code 2, each as a
 * one-way transaction with no reply.
 */
package io.selrera.service.aidl.remote.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback of a Bluetooth log action.
 */
public interface BTLogCallbackAidl extends IInterface {
    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements BTLogCallbackAidl {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.services.BTLogCallbackAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BTLogCallbackAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof BTLogCallbackAidl ? (BTLogCallbackAidl) iin : new Proxy(obj);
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
                // No reply is written for either code, which matches the one-way sends from Proxy
                // that pass no reply parcel.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BTLogCallbackAidl {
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
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so the
                    // sender is not held up by the handler, and an exception thrown in that
                    // handler never comes back here, which is why there is no readException.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 2 must stay equal to case 2 in onTransact.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
