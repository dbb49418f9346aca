/*
 * Declares the manager's remote calls and the Binder plumbing that carries them between processes.
 * A client gets an implementation from Stub.asInterface, which returns the local object when the
 * binder lives in the same process and otherwise a Proxy. The Proxy flattens each call into a
 * Parcel under a fixed transaction code; Stub.onTransact reads the same code back and calls the
 * concrete method. On the way back it writes a no-exception marker and then any result. Both sides
 * must agree on the descriptor string, the code of each method and the order of every argument, or
 * the call reads the wrong values.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the button manager in the service process; FlicManagerStub serves it.
 */
public interface FlicManagerAidl extends IInterface {
    boolean isScanning() throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    boolean hasButton(String buttonId) throws RemoteException;

    void removeButton(String buttonId) throws RemoteException;

    void connectButton(String buttonId) throws RemoteException;

    void setEnabled(String buttonId, boolean enable) throws RemoteException;

    void cancelScan() throws RemoteException;

    void registerScanCallback(ScanWizardCallbackAidl callback) throws RemoteException;

    int getBatteryLevel(String buttonId) throws RemoteException;

    int getButtonType(String buttonId) throws RemoteException;

    /**
     * The listener travels as a binder, so calls the service makes on it come back into the
     * registering process.
     */
    void registerListener(String key, FlicButtonListener listener) throws RemoteException;

    void disconnectButton(String key) throws RemoteException;

    /**
     * On the wire this becomes two strings, then the five flags as ints in declaration order, then
     * the listener binder, under code 14.
     */
    void startAdvancedPairing(String key, String buttonId, boolean enableDoubleClick, boolean enableHold, boolean forceConnected, boolean enableStop, boolean enableTimeout, ButtonEventListener listener) throws RemoteException;

    void deleteButton(String key) throws RemoteException;

    void renameButton(String key, String name) throws RemoteException;

    void startPairing(String id, String name, ButtonCallbackAidl callback) throws RemoteException;

    void setPriority(String id, int priority) throws RemoteException;

    /**
     * Server half: a concrete subclass supplies the 18 methods and this class decodes each
     * incoming transaction into one of them.
     */
    abstract class Stub extends Binder implements FlicManagerAidl {
        /**
         * Written by every Proxy call as the interface token and checked by enforceInterface in
         * every case of onTransact; both sides use this constant, and changing it on only one side
         * makes every call fail the check.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.FlicManagerAidl";

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface on it finds it,
            // which is what lets asInterface skip marshalling inside one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the stub itself, so calls
         * are plain method calls. Any other binder is wrapped in a new Proxy on each call.
         */
        public static FlicManagerAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof FlicManagerAidl ? (FlicManagerAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's interface query with the descriptor before any other
            // dispatch, with no token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Throws if the caller's token is not this descriptor, so a parcel built for
                    // another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isScanning();
                    // The marker is written before the result because Proxy.readException consumes
                    // it first and only then reads the value.
                    reply.writeNoException();
                    // Booleans cross as ints: 1 for true, 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    startScan();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    boolean _result = hasButton(_buttonId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    removeButton(_buttonId);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    connectButton(_buttonId);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    // The flag was written as 1 or 0 after the string, so it must be read after
                    // the string.
                    boolean _enable = data.readInt() != 0;
                    setEnabled(_buttonId, _enable);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelScan();
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel gives a null callback here, because asInterface
                    // returns null for null.
                    ScanWizardCallbackAidl _callback = ScanWizardCallbackAidl.Stub.asInterface(data.readStrongBinder());
                    registerScanCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    int _result = getBatteryLevel(_buttonId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    String _buttonId = data.readString();
                    int _result = getButtonType(_buttonId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    // Same null handling as the scan callback: a client that sent no listener
                    // registers null under the key.
                    FlicButtonListener _listener = FlicButtonListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(_key, _listener);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    disconnectButton(_key);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    String _buttonId = data.readString();
                    // The five flags are read in the order the proxy wrote them; swapping two
                    // lines here silently swaps the options they carry.
                    boolean _enableDoubleClick = data.readInt() != 0;
                    boolean _enableHold = data.readInt() != 0;
                    boolean _forceConnected = data.readInt() != 0;
                    boolean _enableStop = data.readInt() != 0;
                    boolean _enableTimeout = data.readInt() != 0;
                    // The listener is read last because the proxy writes it after all five flags.
                    ButtonEventListener _listener = ButtonEventListener.Stub.asInterface(data.readStrongBinder());
                    startAdvancedPairing(_key, _buttonId, _enableDoubleClick, _enableHold, _forceConnected, _enableStop, _enableTimeout, _listener);
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    deleteButton(_key);
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    String _key = data.readString();
                    String _name = data.readString();
                    renameButton(_key, _name);
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    String _name = data.readString();
                    // The callback follows the id and the name, matching the write order in
                    // Proxy.startPairing.
                    ButtonCallbackAidl _callback = ButtonCallbackAidl.Stub.asInterface(data.readStrongBinder());
                    startPairing(_id, _name, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // The priority arrives as a raw int with no range check at this layer.
                    int _priority = data.readInt();
                    setPriority(_id, _priority);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 18 go to Binder's own handling, which deals with the system codes
            // it knows and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client half: each method builds a request, blocks on transact, then reads the reply.
         */
        private static class Proxy implements FlicManagerAidl {
            /**
             * The binder of the remote stub; asBinder returns it so the proxy can itself be passed
             * on in another parcel.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isScanning() throws RemoteException {
                // Both parcels come from the platform pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread waits until the stub has
                    // written its reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows on this side an exception the remote method reported instead of
                    // writing the no-exception marker, so no result is read in that case.
                    _reply.readException();
                    // With a reply of 1, as the stub writes for true, this returns true; 0 returns
                    // false.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasButton(String buttonId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id goes after the token, which is the order case 4 reads it.
                    _data.writeString(buttonId);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeButton(String buttonId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(buttonId);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectButton(String buttonId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(buttonId);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(String buttonId, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(buttonId);
                    // Encodes the flag as 1 or 0 so case 7 can rebuild it with readInt() != 0.
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerScanCallback(ScanWizardCallbackAidl callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here; the stub
                    // then registers null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBatteryLevel(String buttonId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(buttonId);
                    remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    // The int is passed through unchanged; no value is reserved here for a missing
                    // button.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getButtonType(String buttonId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(buttonId);
                    remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(String key, FlicButtonListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // The key is written before the listener binder, which is the order case 12
                    // reads them.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnectButton(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startAdvancedPairing(String key, String buttonId, boolean enableDoubleClick, boolean enableHold, boolean forceConnected, boolean enableStop, boolean enableTimeout, ButtonEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Field order here is the contract with case 14: key, buttonId, then the five
                    // flags, then the listener.
                    _data.writeString(key);
                    _data.writeString(buttonId);
                    _data.writeInt(enableDoubleClick ? 1 : 0);
                    _data.writeInt(enableHold ? 1 : 0);
                    _data.writeInt(forceConnected ? 1 : 0);
                    _data.writeInt(enableStop ? 1 : 0);
                    _data.writeInt(enableTimeout ? 1 : 0);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteButton(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renameButton(String key, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(name);
                    remote.transact(16, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPairing(String id, String name, ButtonCallbackAidl callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(name);
                    // A null callback becomes a null binder, the same way as in the other
                    // registration calls.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(17, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPriority(String id, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // The priority is sent as given, after the id, for case 18 to read.
                    _data.writeInt(priority);
                    remote.transact(18, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class FlicManagerStub extends Stub {
    }
}
