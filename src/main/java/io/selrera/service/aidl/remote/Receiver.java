/*
 * Defines the binder callback for button notifications, each carrying one string identifier. A
 * listener subclasses Stub, and the notifying side calls the Proxy that Stub.asInterface builds
 * for that listener's binder. All calls are one-way: the sender writes the token and the
 * identifier and does not wait. The stub checks the token, reads the identifier and calls the
 * method for the code. Codes are 1 for added, 2 for changed and 3 for removed, an order that
 * differs from the Observer interface.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback for button changes; ManagerService.addReceiver calls it.
 */
public interface Receiver extends IInterface {
    void onButtonAdded(String identifier) throws RemoteException;

    void onButtonChanged(String identifier) throws RemoteException;

    void onButtonRemoved(String identifier) throws RemoteException;

    abstract class Stub extends Binder implements Receiver {
        /**
         * Token written at the start of every transaction and verified by the stub. It must match
         * exactly across processes.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.Receiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Receiver asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Skips marshalling for a same-process Stub. Otherwise the binder is wrapped in a
            // Proxy.
            return iin instanceof Receiver ? (Receiver) iin : new Proxy(obj);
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
                    // Throws on a wrong token before the identifier is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onButtonAdded(_identifier);
                    // No reply is written, since the Proxy sends these calls one-way with no reply
                    // parcel.
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    // Code 2 means changed in this interface, not added. The mapping must match
                    // Proxy.onButtonChanged.
                    onButtonChanged(_identifier);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onButtonRemoved(_identifier);
                    return true;
                }
            }
            // Codes other than 1 to 3 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements Receiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onButtonAdded(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Fire-and-forget send. Failures inside the listener's handler are not
                    // reported to this caller.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pool gets the parcel back even if transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onButtonChanged(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Code 2 pairs with case 2 and onButtonChanged.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onButtonRemoved(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Code 3 pairs with case 3 and onButtonRemoved.
                    remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class ReceiverStub extends Stub {
    }
}
