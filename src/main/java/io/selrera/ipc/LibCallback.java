package io.selrera.ipc;

import android.os.Parcel;

/**
 * Proxy turns calls into Parcels for a remote binder, and Stub decodes them in onTransact. Both
 * sides must agree on the descriptor string, the transaction codes and the order of every field.
 */
public interface LibCallback extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements LibCallback {
        private static class Proxy implements LibCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public void onConnected(java.lang.String serial) throws android.os.RemoteException {
                // Parcels come from a shared pool. They are recycled in finally so they go back
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiver's enforceInterface checks this token and rejects the call if it
                    // differs.
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(serial);
                    // Flags 0 makes the call synchronous, so it blocks until the remote method
                    // returns. readException then rethrows any exception the remote side reported.
                    remote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDisconnected(java.lang.String serial) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(serial);
                    remote.transact(TRANSACTION_onDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onButtonPressed(java.lang.String idOrSerial, int buttonPin) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(buttonPin);
                    remote.transact(TRANSACTION_onButtonPressed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onButtonReleased(java.lang.String idOrSerial, int buttonPin) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(buttonPin);
                    remote.transact(TRANSACTION_onButtonReleased, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSequence(java.lang.String idOrSerial, int buttonPin, int mask) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    _data.writeInt(buttonPin);
                    _data.writeInt(mask);
                    remote.transact(TRANSACTION_onSequence, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onStateChange(java.lang.String idOrSerial, boolean canBeClicked, int timestamp, int timestampMs) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    // Booleans travel as the ints 1 or 0.
                    _data.writeInt(((canBeClicked) ? (1) : (0)));
                    _data.writeInt(timestamp);
                    _data.writeInt(timestampMs);
                    remote.transact(TRANSACTION_onStateChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onClickDetected(java.lang.String idOrSerial, boolean longPress, int timestamp, int timestampMs) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    _data.writeString(idOrSerial);
                    _data.writeInt(((longPress) ? (1) : (0)));
                    _data.writeInt(timestamp);
                    _data.writeInt(timestampMs);
                    remote.transact(TRANSACTION_onClickDetected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onLongPress(java.lang.String idOrSerial, boolean canBeReleased, int timestamp, int timestampMs) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(((canBeReleased) ? (1) : (0)));
                    data.writeInt(timestamp);
                    data.writeInt(timestampMs);
                    remote.transact(TRANSACTION_onLongPress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDoubleClick(java.lang.String idOrSerial, boolean wasQueued, int timestamp, int timestampMs) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    data.writeString(idOrSerial);
                    data.writeInt(((wasQueued) ? (1) : (0)));
                    data.writeInt(timestamp);
                    data.writeInt(timestampMs);
                    remote.transact(TRANSACTION_onDoubleClick, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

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

            public void onData(io.selrera.ipc.ResultData data) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.lib.IFlicLibCallbackInterface");
                    // A leading int marks presence: 0 for null, or 1 followed by the ResultData
                    // fields. onTransact reads the same marker to rebuild either null or an
                    // object.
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
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Renumbering or
         * inserting one breaks any peer built with the old numbering.
         */
        static final int TRANSACTION_onConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onButtonPressed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onButtonReleased = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onSequence = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onStateChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onClickDetected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onLongPress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onDoubleClick = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onRemoved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        /**
         * A null binder gives null. In the same process, queryLocalInterface returns the local
         * object and calls skip marshaling; otherwise a Proxy wraps the binder.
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

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query with the interface name, without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.lib.IFlicLibCallbackInterface");
                    return true;
                }
                case TRANSACTION_onConnected: {
                    // Each case checks the token first, then reads arguments in the same order the
                    // Proxy wrote them. The status is written only after the method returns.
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _serial = data.readString();
                    this.onConnected(_serial);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _serial = data.readString();
                    this.onDisconnected(_serial);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonPressed: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _buttonPin = data.readInt();
                    this.onButtonPressed(_idOrSerial, _buttonPin);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonReleased: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _buttonPin = data.readInt();
                    this.onButtonReleased(_idOrSerial, _buttonPin);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSequence: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    int _buttonPin = data.readInt();
                    int _mask = data.readInt();
                    this.onSequence(_idOrSerial, _buttonPin, _mask);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChange: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    // Any nonzero int decodes as true.
                    boolean _canBeClicked = (0 != data.readInt());
                    int _timestamp = data.readInt();
                    int _timestampMs = data.readInt();
                    this.onStateChange(_idOrSerial, _canBeClicked, _timestamp, _timestampMs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClickDetected: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _longPress = (0 != data.readInt());
                    int _timestamp = data.readInt();
                    int _timestampMs = data.readInt();
                    this.onClickDetected(_idOrSerial, _longPress, _timestamp, _timestampMs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLongPress: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _canBeReleased = (0 != data.readInt());
                    int _timestamp = data.readInt();
                    int _timestampMs = data.readInt();
                    this.onLongPress(_idOrSerial, _canBeReleased, _timestamp, _timestampMs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDoubleClick: {
                    data.enforceInterface("io.selrera.lib.IFlicLibCallbackInterface");
                    java.lang.String _idOrSerial = data.readString();
                    boolean _wasQueued = (0 != data.readInt());
                    int _timestamp = data.readInt();
                    int _timestampMs = data.readInt();
                    this.onDoubleClick(_idOrSerial, _wasQueued, _timestamp, _timestampMs);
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
                    // A zero marker means the sender passed null; otherwise CREATOR reads the
                    // fields that follow.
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
            // Codes not handled here go to Binder.onTransact, which handles system codes and
            // returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Each method is one transaction. The Proxy sends arguments in parameter order and the Stub
     * decodes them back into the same call.
     */
    public void onConnected(java.lang.String serial) throws android.os.RemoteException;

    public void onDisconnected(java.lang.String serial) throws android.os.RemoteException;

    public void onButtonPressed(java.lang.String idOrSerial, int buttonPin) throws android.os.RemoteException;

    public void onButtonReleased(java.lang.String idOrSerial, int buttonPin) throws android.os.RemoteException;

    public void onSequence(java.lang.String idOrSerial, int buttonPin, int mask) throws android.os.RemoteException;

    /**
     * timestamp and timestampMs are passed through as two separate ints, unchanged.
     */
    public void onStateChange(java.lang.String idOrSerial, boolean canBeClicked, int timestamp, int timestampMs) throws android.os.RemoteException;

    public void onClickDetected(java.lang.String idOrSerial, boolean wasQueued, int timestamp, int timestampMs) throws android.os.RemoteException;

    public void onLongPress(java.lang.String idOrSerial, boolean wasQueued, int timestamp, int timestampMs) throws android.os.RemoteException;

    public void onDoubleClick(java.lang.String idOrSerial, boolean wasQueued, int timestamp, int timestampMs) throws android.os.RemoteException;

    public void onRemoved(java.lang.String idOrSerial) throws android.os.RemoteException;

    public void onData(io.selrera.ipc.ResultData data) throws android.os.RemoteException;
}
