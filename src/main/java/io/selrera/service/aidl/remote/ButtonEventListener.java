/*
 * Defines a Binder IPC contract for button callbacks, together with both of its ends. A receiving
 * Stub unpacks incoming transactions and calls the abstract methods. A Proxy packs the same calls
 * into parcels and sends them to a remote binder. asInterface picks between the two: it returns
 * the local object when the binder lives in this process and a Proxy otherwise. Every call is
 * one-way, so senders never wait and no result or remote exception comes back. The Proxy's write
 * order, the Stub's read order and the TRANSACTION_ codes form one wire format, and changing any
 * one side alone garbles the arguments that follow.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ButtonEventListener extends IInterface {

    /**
     * Base class for the receiving side: a subclass implements the callbacks and is handed out as
     * an IBinder, and the Binder framework then routes incoming transactions to onTransact.
     */
    abstract class Stub extends Binder implements ButtonEventListener {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process get direct method calls instead of a Proxy round trip.
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
        }

        /**
         * Returns null for a null binder. If the binder answers to the descriptor with a local
         * implementation of this interface, it returns that object. Otherwise it returns a new
         * Proxy that marshals every call across the process boundary.
         */
        public static ButtonEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
            // The instanceof check keeps a local object that is registered under the same
            // descriptor but has another type from being cast wrongly; such a binder falls through
            // to a Proxy.
            if (iin != null && iin instanceof ButtonEventListener) {
                return (ButtonEventListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches by transaction code; each case checks the interface token, then reads the
            // arguments in exactly the order the Proxy wrote them.
            switch (code) {
                // Answers the framework's descriptor query so a peer can learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    return true;
                case TRANSACTION_onPress:
                    // enforceInterface throws SecurityException when the parcel's token is not
                    // this descriptor, so a mismatched caller never reaches the callback.
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    // Java evaluates arguments left to right, so the four reads consume wasQueued,
                    // timeDiff, isSingleClick and isDoubleClick in write order. Any nonzero int
                    // decodes as true: 1 gives true, 0 gives false.
                    onPress(data.readInt() != 0, data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    return true;
                case TRANSACTION_onClick:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onClick(data.readInt() != 0, data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    return true;
                case TRANSACTION_onHold:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onHold(data.readInt() != 0, data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    return true;
                case TRANSACTION_onPressDetailed:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    // Same layout as onPress plus a fifth flag, which is why it has its own code
                    // instead of sharing TRANSACTION_onPress.
                    onPressDetailed(data.readInt() != 0, data.readInt(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onStop();
                    return true;
                case TRANSACTION_onDeviceId:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onDeviceId(data.readString());
                    return true;
                case TRANSACTION_onTimeout:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onTimeout(data.readInt());
                    return true;
                case TRANSACTION_onStatus:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    onStatus(data.readInt());
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which serves framework-level
                    // codes and reports anything else as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ButtonEventListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object, so passing the proxy
                // along hands out the original binder.
                return remote;
            }

            @Override
            public void onPress(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) throws RemoteException {
                // Parcels come from a shared pool; the finally block returns this one even when
                // transact throws, so the pool does not lose parcels.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    // Booleans travel as the ints 1 or 0 because the Stub decodes them with
                    // readInt() != 0.
                    data.writeInt(wasQueued ? 1 : 0);
                    data.writeInt(timeDiff);
                    data.writeInt(isSingleClick ? 1 : 0);
                    data.writeInt(isDoubleClick ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed. A RemoteException here means the send itself failed,
                    // for example because the remote process has died.
                    remote.transact(TRANSACTION_onPress, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onClick(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    // The order wasQueued, timeDiff, connectionUsed, queued must match the reads
                    // in the Stub's onClick case.
                    data.writeInt(wasQueued ? 1 : 0);
                    data.writeInt(timeDiff);
                    data.writeInt(connectionUsed ? 1 : 0);
                    data.writeInt(queued ? 1 : 0);
                    remote.transact(TRANSACTION_onClick, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onHold(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    data.writeInt(wasQueued ? 1 : 0);
                    data.writeInt(timeDiff);
                    data.writeInt(connectionUsed ? 1 : 0);
                    data.writeInt(queued ? 1 : 0);
                    remote.transact(TRANSACTION_onHold, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPressDetailed(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isClickTimeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    data.writeInt(wasQueued ? 1 : 0);
                    data.writeInt(timeDiff);
                    data.writeInt(isSingleClick ? 1 : 0);
                    data.writeInt(isDoubleClick ? 1 : 0);
                    // The fifth int is the only thing that sets this message apart from an onPress
                    // payload, and the Stub reads it last.
                    data.writeInt(isClickTimeout ? 1 : 0);
                    remote.transact(TRANSACTION_onPressDetailed, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Only the interface token is sent, and the Stub still verifies it before
                    // calling onStop.
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    remote.transact(TRANSACTION_onStop, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceId(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    data.writeString(id);
                    remote.transact(TRANSACTION_onDeviceId, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTimeout(int timeDiff) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    // timeDiff goes out as a raw int with no range check, so any value, including
                    // a negative one, reaches the receiver unchanged.
                    data.writeInt(timeDiff);
                    remote.transact(TRANSACTION_onTimeout, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFlicButtonEventListener");
                    data.writeInt(status);
                    remote.transact(TRANSACTION_onStatus, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, the first value Binder leaves to applications,
         * and count upward. Renumbering breaks peers built against the old values, because an
         * unrecognised code falls to the default case and the call is silently not delivered.
         */
        static final int TRANSACTION_onPress = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onClick = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onHold = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPressDetailed = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onStop = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDeviceId = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onTimeout = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onStatus = FIRST_CALL_TRANSACTION + 7;
    }

    /**
     * These are the callbacks a Stub subclass must implement; their declaration order has no
     * effect on the wire format, which the TRANSACTION_ constants fix.
     */
    void onPressDetailed(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isClickTimeout) throws RemoteException;

    void onClick(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) throws RemoteException;

    void onPress(boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) throws RemoteException;

    void onHold(boolean wasQueued, int timeDiff, boolean connectionUsed, boolean queued) throws RemoteException;

    void onTimeout(int timeDiff) throws RemoteException;

    void onStop() throws RemoteException;

    void onDeviceId(String id) throws RemoteException;

    void onStatus(int status) throws RemoteException;
}
