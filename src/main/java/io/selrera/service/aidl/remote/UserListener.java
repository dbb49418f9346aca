/*
 * Sends user profile events from a service process back to a registered listener over Binder.
 * Three one-way transaction codes map to creation (1), change (2) and reset (3). The first two
 * carry the same four strings in the same order, and the third carries nothing. The Proxy writes
 * under these codes and the Stub's onTransact dispatches them, so a code or field order changed on
 * one side must be changed on the other.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UserListener extends IInterface {
    void onUserCreated(String fbId, String firstName, String lastName, String email) throws RemoteException;

    void onUserChanged(String fbId, String firstName, String lastName, String email) throws RemoteException;

    void onUserReset() throws RemoteException;

    abstract class Stub extends Binder implements UserListener {
        public Stub() {
            // The attached descriptor lets asInterface hand back this object itself for callers in
            // the same process.
            this.attachInterface(this, "io.selrera.service.aidl.mirrors.services.IUserListener");
        }

        /**
         * Returns null for a null binder. A local object registered as a UserListener is returned
         * directly; otherwise the binder is wrapped in a Proxy, and each call then becomes a
         * transaction.
         */
        public static UserListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IUserListener");
            if (iInterface != null && iInterface instanceof UserListener)
                return (UserListener) iInterface;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IUserListener");
                    return true;
                }
                // Code 1 reads fbId, firstName, lastName and email in the order the Proxy wrote
                // them, then calls onUserCreated.
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserListener");
                    String fbId = data.readString();
                    String firstName = data.readString();
                    String lastName = data.readString();
                    String email = data.readString();
                    this.onUserCreated(fbId, firstName, lastName, email);
                    return true;
                }
                // Code 2 uses the same four-field layout as code 1 but routes to onUserChanged, so
                // the same read order must hold here.
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserListener");
                    String fbId = data.readString();
                    String firstName = data.readString();
                    String lastName = data.readString();
                    String email = data.readString();
                    this.onUserChanged(fbId, firstName, lastName, email);
                    return true;
                }
                // Code 3 carries only the interface token, so there is nothing to read after the
                // check.
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserListener");
                    this.onUserReset();
                    return true;
                }
            }
            // Codes other than 1 to 3 and the descriptor query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements UserListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onUserCreated(String fbId, String firstName, String lastName, String email) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserListener");
                    data.writeString(fbId);
                    data.writeString(firstName);
                    data.writeString(lastName);
                    data.writeString(email);
                    // The call is one-way, so it returns without waiting, and nothing the listener
                    // does is reported back to the sender.
                    this.remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // The Parcel is recycled in finally, so it is released even if transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onUserChanged(String fbId, String firstName, String lastName, String email) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserListener");
                    data.writeString(fbId);
                    data.writeString(firstName);
                    data.writeString(lastName);
                    data.writeString(email);
                    // Code 2 must stay paired with the case 2 branch in onTransact.
                    this.remote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onUserReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserListener");
                    // Only the interface token is sent, because the receiver needs no data to
                    // handle a reset.
                    this.remote.transact(3, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
