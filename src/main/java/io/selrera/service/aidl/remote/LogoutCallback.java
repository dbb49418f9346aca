/*
 * Carries a single no-argument success signal from one process to another over Binder, using the
 * same Stub and Proxy split as the other callbacks. asInterface picks the local Stub or a Proxy.
 * The Proxy sends transaction code 1 one-way, and the Stub's onTransact checks the descriptor and
 * calls onSuccess.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LogoutCallback extends IInterface {
    void onSuccess() throws RemoteException;

    abstract class Stub extends Binder implements LogoutCallback {
        public Stub() {
            // The attached descriptor is what lets asInterface return this object itself to
            // callers in the same process.
            this.attachInterface(this, "io.selrera.service.aidl.mirrors.services.IUserForceLogoutCallback");
        }

        /**
         * Null in gives null out. A binder registered in this process as a LogoutCallback is
         * returned unchanged, and anything else is wrapped in a Proxy.
         */
        public static LogoutCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IUserForceLogoutCallback");
            if (iInterface != null && iInterface instanceof LogoutCallback)
                return (LogoutCallback) iInterface;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IUserForceLogoutCallback");
                    return true;
                }
                // Code 1 carries no payload beyond the interface token checked here.
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUserForceLogoutCallback");
                    this.onSuccess();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements LogoutCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUserForceLogoutCallback");
                    // The call is one-way, so it returns once the transaction is handed to the
                    // binder, with no reply to read.
                    this.remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
