/*
 * Defines the binder contract that reports a logout outcome across processes. The receiving side
 * subclasses Stub. The sending side gets a Proxy from Stub.asInterface and calls it. Each Proxy
 * method writes the interface token and any arguments into a Parcel and sends a one-way
 * transaction. Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the matching abstract method. Code 1 means success; code 2 carries an int status.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback of a logout with its status; UserService.addSessionCallback calls it.
 */
public interface LogoutResultCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int status) throws RemoteException;

    abstract class Stub extends Binder implements LogoutResultCallback {
        /**
         * Written first into every transaction and checked on receipt, so both processes must be
         * built with this exact string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.LogoutCallback2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LogoutResultCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder belongs to a Stub in this same process, the object itself is
            // returned and calls skip marshalling. Any other binder is wrapped in a Proxy.
            return iin instanceof LogoutResultCallback ? (LogoutResultCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the method codes are checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Checks the token that Proxy wrote before anything is read. A wrong token
                    // throws instead of dispatching.
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads exactly what Proxy.onFailure wrote, in the same order: the token, then
                    // one int. For example, onFailure(3) on the Proxy arrives here as _status ==
                    // 3.
                    int _status = data.readInt();
                    onFailure(_status);
                    return true;
                }
            }
            // Any code other than 1 or 2 goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LogoutResultCallback {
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
                    // One-way: there is no reply parcel and the caller does not wait. An exception
                    // thrown by the receiver's onSuccess is never delivered back here.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The finally block returns the pooled parcel even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
