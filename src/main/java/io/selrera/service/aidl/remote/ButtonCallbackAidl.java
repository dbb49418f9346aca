/*
 * Declares a binder type with no calls of its own. A Stub can still be passed across processes,
 * and a Proxy only wraps the received binder.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder that startPairing takes; the service calls none of its methods yet.
 */
public interface ButtonCallbackAidl extends IInterface {
    abstract class Stub extends Binder implements ButtonCallbackAidl {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.ButtonCallbackAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null and the local Stub when in the same process; otherwise it returns
         * a Proxy that holds the binder.
         */
        public static ButtonCallbackAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ButtonCallbackAidl ? (ButtonCallbackAidl) iin : new Proxy(obj);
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
            // Every code besides the descriptor query goes here, since the interface defines no
            // transactions. Binder returns false for codes it doesn't know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ButtonCallbackAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
