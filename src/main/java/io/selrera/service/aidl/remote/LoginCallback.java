/*
 * Lets one process report a login outcome to another over Binder. Stub.asInterface gives a holder
 * of an IBinder either the local Stub or a Proxy. The Proxy packs the arguments into a Parcel
 * under a transaction code, and the receiving Stub's onTransact unpacks them in the same order and
 * calls the matching abstract method. Both calls are one-way, so the sender never waits for a
 * reply and never gets one. The descriptor string written by the Proxy and checked by
 * enforceInterface must be identical on both sides, or the call is rejected.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginCallback extends IInterface {
    void onLoginSucceeded(String fbId, String firstName, String lastName, String email) throws RemoteException;

    void onFailure(int status) throws RemoteException;

    abstract class Stub extends Binder implements LoginCallback {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it later,
            // so a caller in the same process gets this Stub back instead of a Proxy.
            this.attachInterface(this, "io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
        }

        /**
         * Returns null for a null binder. When the binder lives in this process and was registered
         * as a LoginCallback, it is returned as is and calls become plain method calls; otherwise
         * a Proxy wraps it and every call crosses the process boundary.
         */
        public static LoginCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
            if (iInterface != null && iInterface instanceof LoginCallback)
                return (LoginCallback) iInterface;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which is how the other side learns
                // which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
                    return true;
                }
                // Code 1 is onLoginSucceeded: the four strings are read in the exact order the
                // Proxy wrote them, so reordering either side silently swaps fields.
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
                    String fbId = data.readString();
                    String firstName = data.readString();
                    String lastName = data.readString();
                    String email = data.readString();
                    this.onLoginSucceeded(fbId, firstName, lastName, email);
                    return true;
                }
                // Code 2 is onFailure and carries a single int status.
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
                    this.onFailure(data.readInt());
                    return true;
                }
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements LoginCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onLoginSucceeded(String fbId, String firstName, String lastName, String email) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
                    data.writeString(fbId);
                    data.writeString(firstName);
                    data.writeString(lastName);
                    data.writeString(email);
                    // FLAG_ONEWAY with a null reply Parcel makes transact return without waiting
                    // for the Stub to run, so errors in the receiver never come back here.
                    this.remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserLoginCallback");
                    data.writeInt(status);
                    // Code 2 must stay paired with the case 2 branch in onTransact.
                    this.remote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
