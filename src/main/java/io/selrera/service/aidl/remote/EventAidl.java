/*
 * Delivers an event, as a type string and an identifier string, from a client to a receiver in
 * another process. The receiver extends Stub and implements handleEvent, and the client calls it
 * through the Proxy from asInterface. The call is two-way, so the client waits for handleEvent to
 * finish and sees any exception it reports.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that takes statistics events.
 */
public interface EventAidl extends IInterface {
    /**
     * Either string may be null; both pass through unchanged.
     */
    void handleEvent(String type, String identifier) throws RemoteException;

    abstract class Stub extends Binder implements EventAidl {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.EventAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process returns the local object, so handleEvent runs directly
         * with no parceling.
         */
        public static EventAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof EventAidl ? (EventAidl) iin : new Proxy(obj);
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
                    // Read in the Proxy's write order: type first, then identifier.
                    String _type = data.readString();
                    String _identifier = data.readString();
                    handleEvent(_type, _identifier);
                    // Tells the Proxy's readException that handleEvent returned without error.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements EventAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handleEvent(String type, String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(identifier);
                    // Flags 0 blocks this thread until the receiver's onTransact returns.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled in finally, so a thrown RemoteException does not leak
                    // them.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
