/*
 * Declares a binder type with no methods: a Stub answers only the descriptor query, and a Proxy
 * does nothing but hand back the binder it wraps.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with no calls, for a mirror whose service has nothing to call across processes.
 */
public interface EmptyAidl extends IInterface {
    abstract class Stub extends Binder implements EmptyAidl {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.EmptyAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder from this process yields its local object, and any
         * other yields a Proxy.
         */
        public static EmptyAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof EmptyAidl ? (EmptyAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answering with DESCRIPTOR lets the other side check which interface the binder
            // implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // No call codes are defined, so every other code falls through to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements EmptyAidl {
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
