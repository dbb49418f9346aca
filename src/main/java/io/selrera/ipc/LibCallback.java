/*
 * Defines the callback interface a service uses to push device events back to a client over
 * Binder: connection changes, failures, RSSI readings, four kinds of button event, removal and a
 * ResultData. Stub.Proxy is the sending side: each method writes the interface descriptor and its
 * arguments into a Parcel and calls transact with a fixed transaction code. Stub.onTransact is the
 * receiving side: it checks the descriptor, reads the arguments back in the same order and calls
 * the subclass's method. Codes and argument order must agree on both sides, or calls reach the
 * wrong method or arrive with shifted values.
 */
package io.selrera.ipc;

import android.os.Parcel;

public interface LibCallback extends android.os.IInterface {
    /**
     * Subclasses supply the callback methods. onTransact routes incoming transactions to them, and
     * asInterface turns a received IBinder into a callable LibCallback.
     */
    public static abstract class Stub extends android.os.Binder implements LibCallback {
        /**
         * Client-side wrapper around a remote IBinder. It holds no state beyond that binder, so
         * every call goes straight through transact.
         */
        private static class Proxy implements LibCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Every Proxy method follows these steps. It obtains two pooled Parcels and writes the
             * descriptor first, so the receiver's enforceInterface accepts the call, then writes
             * the arguments in declaration order. Flags 0 makes the call synchronous, so it blocks
             * until the receiver returns, and readException rethrows any exception the receiver
             * reported. The finally block recycles both Parcels even when transact or
             * readException throws.
             */
            public void onConnected(java.lang.String serial) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(serial);
                    remote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same single-string layout as onConnected, and only the transaction code
             * differs, so swapping the two constants would swap which receiver method runs.
             */
            public void onButtonReady(java.lang.String serial) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(serial);
                    remote.transact(TRANSACTION_onButtonReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reason int is written after the string. onTransact reads the string and then the
             * int, so reordering these writes would misread both values.
             */
            public void onButtonDisconnected(java.lang.String idOrSerial, int reason) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(reason);
                    remote.transact(TRANSACTION_onButtonDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Has the same layout as onButtonDisconnected, a string then a reason int, but is sent
             * under its own code so the receiver can tell a failure from a disconnection.
             */
            public void onButtonConnectionFailed(java.lang.String idOrSerial, int reason) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(reason);
                    remote.transact(TRANSACTION_onButtonConnectionFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Two ints follow the string, rssi first and then status, matching the read order in
             * onTransact.
             */
            public void onReadRemoteRSSI(java.lang.String idOrSerial, int rssi, int status) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    _data.writeInt(rssi);
                    _data.writeInt(status);
                    remote.transact(TRANSACTION_onReadRemoteRSSI, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The boolean is sent as an int, 1 for true and 0 for false, and onTransact treats any
             * nonzero int as true. timeDiff and value follow in that order.
             */
            public void onButtonUpOrDown(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    _data.writeInt(((wasQueued) ? (1) : (0)));
                    _data.writeInt(timeDiff);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_onButtonUpOrDown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Has the same wire layout as onButtonUpOrDown (string, queued flag as int, timeDiff,
             * value) and differs only in its transaction code.
             */
            public void onButtonClickOrHold(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    _data.writeInt(((wasQueued) ? (1) : (0)));
                    _data.writeInt(timeDiff);
                    _data.writeInt(value);
                    remote.transact(TRANSACTION_onButtonClickOrHold, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shares the four-field layout of the other button event calls. Only
             * TRANSACTION_onButtonSingleOrDoubleClick tells the receiver which method to invoke.
             */
            public void onButtonSingleOrDoubleClick(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(((wasQueued) ? (1) : (0)));
                    data.writeInt(timeDiff);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_onButtonSingleOrDoubleClick, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is the fourth button event call with the same string, flag, timeDiff and value
             * layout.
             */
            public void onButtonSingleOrDoubleClickOrHold(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(((wasQueued) ? (1) : (0)));
                    data.writeInt(timeDiff);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_onButtonSingleOrDoubleClickOrHold, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Carries only the identifier string. A null string is written by writeString and read
             * back as null by readString.
             */
            public void onRemoved(java.lang.String idOrSerial) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    remote.transact(TRANSACTION_onRemoved, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A presence marker comes before the object: 1 followed by the ResultData fields, or 0
             * alone for null. This lets the receiver restore a null argument.
             */
            public void onData(io.selrera.ipc.ResultData data) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, running from +0 to +10.
         * Inserting a constant in the middle renumbers every later call, and a peer using
         * different values would then dispatch to the wrong methods.
         */
        static final int TRANSACTION_onConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onButtonReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onButtonDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onButtonConnectionFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onReadRemoteRSSI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onButtonUpOrDown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onButtonClickOrHold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onButtonSingleOrDoubleClick = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onButtonSingleOrDoubleClickOrHold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onRemoved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        /**
         * Returns null for a null binder. If queryLocalInterface yields a LibCallback stored under
         * the descriptor, that object is returned and called directly without marshalling.
         * Otherwise the binder is wrapped in a Proxy, so every method call on the result becomes a
         * transact.
         */
        public static LibCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("io.selrera.lib.IFlicLibCallbackInterface");
            if (((iin != null) && (iin instanceof LibCallback))) {
                return ((LibCallback) iin);
            }
            return new LibCallback.Stub.Proxy(obj);
        }

        /**
         * Each known code reads arguments in the order the Proxy wrote them, invokes the
         * subclass's method and then writes the no-exception header into reply. Returning true
         * tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a caller ask which interface this binder implements.
                // Only the descriptor string is written, with no exception header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.lib.IFlicLibCallbackInterface");
                    return true;
                }
                case TRANSACTION_onConnected: {
                    // The descriptor check comes before any argument read because the token sits
                    // at the start of the Parcel. A Parcel carrying a different descriptor is
                    // rejected here.
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _serial = data.readString();
                    this.onConnected(_serial);
                    // The Proxy's readException consumes this header. Without it the caller would
                    // misread the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonReady: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _serial = data.readString();
                    this.onButtonReady(_serial);
                    reply.writeNoException();
                    return true;
                }
                // Values must be read in the Proxy's write order: the string, then the reason.
                case TRANSACTION_onButtonDisconnected: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _reason = data.readInt();
                    this.onButtonDisconnected(_idOrSerial, _reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonConnectionFailed: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _reason = data.readInt();
                    this.onButtonConnectionFailed(_idOrSerial, _reason);
                    reply.writeNoException();
                    return true;
                }
                // rssi is read before status, mirroring onReadRemoteRSSI in the Proxy.
                case TRANSACTION_onReadRemoteRSSI: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _rssi = data.readInt();
                    int _status = data.readInt();
                    this.onReadRemoteRSSI(_idOrSerial, _rssi, _status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonUpOrDown: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    // Any nonzero int becomes true, matching the 1 or 0 written by the Proxy.
                    boolean _wasQueued = (0 != data.readInt());
                    int _timeDiff = data.readInt();
                    int _value = data.readInt();
                    this.onButtonUpOrDown(_idOrSerial, _wasQueued, _timeDiff, _value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonClickOrHold: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _wasQueued = (0 != data.readInt());
                    int _timeDiff = data.readInt();
                    int _value = data.readInt();
                    this.onButtonClickOrHold(_idOrSerial, _wasQueued, _timeDiff, _value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonSingleOrDoubleClick: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _wasQueued = (0 != data.readInt());
                    int _timeDiff = data.readInt();
                    int _value = data.readInt();
                    this.onButtonSingleOrDoubleClick(_idOrSerial, _wasQueued, _timeDiff, _value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonSingleOrDoubleClickOrHold: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _wasQueued = (0 != data.readInt());
                    int _timeDiff = data.readInt();
                    int _value = data.readInt();
                    this.onButtonSingleOrDoubleClickOrHold(_idOrSerial, _wasQueued, _timeDiff, _value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemoved: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    this.onRemoved(_idOrSerial);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onData: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    io.selrera.ipc.ResultData _data;
                    // A zero marker means the sender passed null. Otherwise CREATOR rebuilds the
                    // ResultData by reading its fields in writeToParcel order.
                    if ((0 != data.readInt())) {
                        _data = io.selrera.ipc.ResultData.CREATOR.createFromParcel(data);
                    } else {
                        _data = null;
                    }
                    this.onData(_data);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not listed above falls through to Binder's default handling, including a
            // code from a peer that numbers its transactions differently.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * These methods are invoked on the implementing subclass from onTransact, or sent to another
     * process through Proxy. Through Proxy they throw RemoteException when the transaction fails.
     */
    public void onConnected(java.lang.String serial) throws android.os.RemoteException;

    public void onButtonReady(java.lang.String serial) throws android.os.RemoteException;

    public void onButtonDisconnected(java.lang.String idOrSerial, int reason) throws android.os.RemoteException;

    public void onButtonConnectionFailed(java.lang.String idOrSerial, int reason) throws android.os.RemoteException;

    public void onReadRemoteRSSI(java.lang.String idOrSerial, int rssi, int status) throws android.os.RemoteException;

    /**
     * timeDiff and value are passed through as two separate ints, unchanged.
     */
    public void onButtonUpOrDown(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException;

    public void onButtonClickOrHold(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException;

    public void onButtonSingleOrDoubleClick(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException;

    public void onButtonSingleOrDoubleClickOrHold(java.lang.String idOrSerial, boolean wasQueued, int timeDiff, int value) throws android.os.RemoteException;

    public void onRemoved(java.lang.String idOrSerial) throws android.os.RemoteException;

    /**
     * data is null when the sender passed null.
     */
    public void onData(io.selrera.ipc.ResultData data) throws android.os.RemoteException;
}
