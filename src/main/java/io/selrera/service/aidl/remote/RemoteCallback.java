/*
 * Defines a single-method binder callback that passes one action identifier to another process.
 * The receiving side subclasses Stub, and the sending side calls the Proxy that Stub.asInterface
 * returns. The call is one-way, carrying the token and then the identifier under code 1. The stub
 * checks the token, reads the string and calls onActionExecuted.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback that ExecutorBinderStub calls when an action has run.
 */
public interface RemoteCallback extends IInterface {
    void onActionExecuted(String identifier) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallback {
        /**
         * Token that both sides must share. It is checked on every incoming transaction.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.RemoteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Returns a same-process Stub directly. Otherwise the binder is wrapped in a Proxy.
            return iin instanceof RemoteCallback ? (RemoteCallback) iin : new Proxy(obj);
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
                    // A wrong token makes this throw, so the identifier is never read.
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onActionExecuted(_identifier);
                    // No reply is written because the sender uses FLAG_ONEWAY with a null reply
                    // parcel.
                    return true;
                }
            }
            // Any code except 1 goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onActionExecuted(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // The caller does not wait. An exception in the receiver's onActionExecuted
                    // never propagates back.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The pooled parcel is released even if transact throws.
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class RemoteCallbackStub extends Stub {
    }
}
