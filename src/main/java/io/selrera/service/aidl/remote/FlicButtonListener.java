/*
 * Defines a second Binder IPC contract, for per-device notifications keyed by a device id string,
 * with the same two ends. A Stub decodes transactions and calls the abstract methods, and a Proxy
 * encodes those calls for a remote binder. asInterface returns the local object when
 * queryLocalInterface yields one and a Proxy otherwise. All eight calls are one-way, so the sender
 * continues at once and learns nothing of the receiver's outcome. The Proxy's write order, the
 * Stub's read order and the TRANSACTION_ codes together form the wire format and must change
 * together.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FlicButtonListener extends IInterface {

    /**
     * Receiving side: a subclass implements the eight callbacks and is passed out as an IBinder,
     * and incoming transactions then arrive at onTransact.
     */
    abstract class Stub extends Binder implements FlicButtonListener {
        public Stub() {
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface returns an
         * implementation of this interface, and otherwise a Proxy that forwards each call to the
         * remote binder.
         */
        public static FlicButtonListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
            if (iin != null && iin instanceof FlicButtonListener) {
                return (FlicButtonListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the interface token, reads the arguments in the Proxy's write order
            // and calls the matching method; nothing is written to reply because every call here
            // is one-way.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    return true;
                case TRANSACTION_onButtonEvent:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    // Reads deviceId, interval, cacheable and event in that order, with cacheable
                    // true for any nonzero int. The string is read first because the Proxy writes
                    // it first; swapping the two would shift every later read.
                    onButtonEvent(data.readString(), data.readInt(), data.readInt() != 0, data.readInt());
                    return true;
                case TRANSACTION_onCreated:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    onCreated(data.readString());
                    return true;
                case TRANSACTION_onRemoved:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    onRemoved(data.readString());
                    return true;
                case TRANSACTION_onReleased:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    // The second argument stays an int here, unlike the boolean flags elsewhere,
                    // so the receiver sees whatever value the sender passed; a 2 stays 2.
                    onReleased(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_onPressed:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    onPressed(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_onRenamed:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    // Only the device id arrives with a rename; the message carries no other
                    // field.
                    onRenamed(data.readString());
                    return true;
                case TRANSACTION_onPaired:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    onPaired(data.readString());
                    return true;
                case TRANSACTION_onUnpaired:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    onUnpaired(data.readString());
                    return true;
                default:
                    // Unrecognised codes go to Binder's default handling, which reports them as
                    // not handled unless they are framework-level codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side forwarder around a remote binder; each method writes the token and its
         * arguments into a pooled parcel and sends it one-way.
         */
        private static class Proxy implements FlicButtonListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the wrapped remote binder, so forwarding this proxy passes on the
                // original binder and not a wrapper.
                return remote;
            }

            @Override
            public void onButtonEvent(String deviceId, int interval, boolean cacheable, int event) throws RemoteException {
                // The parcel is taken from a pool and returned in finally, which runs even when
                // transact throws a RemoteException.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    data.writeInt(interval);
                    // cacheable goes out as 1 or 0 to match the Stub's readInt() != 0 decoding.
                    data.writeInt(cacheable ? 1 : 0);
                    data.writeInt(event);
                    // FLAG_ONEWAY returns without waiting for the receiver, so there is no reply
                    // parcel, and the receiver's own exceptions never come back to the caller.
                    remote.transact(TRANSACTION_onButtonEvent, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCreated(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    remote.transact(TRANSACTION_onCreated, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRemoved(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    remote.transact(TRANSACTION_onRemoved, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReleased(String deviceId, int wasQueued) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    // wasQueued is written as a plain int with no boolean conversion, matching the
                    // single readInt in the Stub's onReleased case.
                    data.writeInt(wasQueued);
                    remote.transact(TRANSACTION_onReleased, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPressed(String deviceId, int wasQueued) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    // Same two-field layout as onReleased; only the transaction code tells the
                    // receiver which of the two events this is.
                    data.writeInt(wasQueued);
                    remote.transact(TRANSACTION_onPressed, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRenamed(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    remote.transact(TRANSACTION_onRenamed, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPaired(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    remote.transact(TRANSACTION_onPaired, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onUnpaired(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonListener");
                    data.writeString(deviceId);
                    // A failed send surfaces as RemoteException from transact, and the finally
                    // block still recycles the parcel before it propagates.
                    remote.transact(TRANSACTION_onUnpaired, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes count upward from FIRST_CALL_TRANSACTION and are the only thing that identifies
         * each call on the wire. Both processes must agree on every value, and reordering these
         * constants breaks compatibility with peers built earlier.
         */
        static final int TRANSACTION_onButtonEvent = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onCreated = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRemoved = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onReleased = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPressed = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onRenamed = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPaired = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onUnpaired = FIRST_CALL_TRANSACTION + 7;
    }

    /**
     * Callbacks a Stub subclass must supply; their declaration order differs from the transaction
     * numbering and has no effect on it.
     */
    void onPressed(String deviceId, int wasQueued) throws RemoteException;

    void onRenamed(String deviceId) throws RemoteException;

    void onButtonEvent(String deviceId, int interval, boolean cacheable, int event) throws RemoteException;

    void onCreated(String deviceId) throws RemoteException;

    void onPaired(String deviceId) throws RemoteException;

    void onRemoved(String deviceId) throws RemoteException;

    void onReleased(String deviceId, int wasQueued) throws RemoteException;

    void onUnpaired(String deviceId) throws RemoteException;
}
