/*
 * Carries nine provider operations (starting a scan, removal and refresh for three device kinds, a
 * disabled flag, and adding a device) across a Binder boundary, with Stub as the receiving side
 * and Proxy as the calling side. A caller turns an IBinder into an IWeMoProvider through
 * Stub.asInterface. Each Proxy method writes the interface token and its arguments into a Parcel,
 * sends a blocking transaction under a fixed code, and rethrows any exception reported in the
 * reply. In the serving process, Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the abstract method a subclass implements, and writes an empty success reply. Scan
 * and refresh results come back later through the callback binders passed in, not through that
 * reply.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.WeMoProviderParceler.WeMoProviderInfo;

/**
 * Every method declares RemoteException because, through a Proxy, it runs as a Binder transaction
 * that fails if the remote process is gone.
 */
public interface IWeMoProvider extends IInterface{
    abstract void startScan(WeMoProviderScanCallback callback) throws RemoteException;
    abstract void removeBridge(String udid) throws RemoteException;
    abstract void removeSwitch(String udid) throws RemoteException;
    abstract void removeLightSwitch(String udid) throws RemoteException;
    abstract void refreshBridge(String udid, WeMoProviderRefreshCallback callback) throws RemoteException;
    abstract void refreshSwitch(String udid, WeMoProviderRefreshCallback callback) throws RemoteException;
    abstract void refreshLightSwitch(String udid, WeMoProviderRefreshCallback callback) throws RemoteException;
    /**
     * Travels as an int on the wire, not as a boolean.
     */
    abstract void setDisabled(boolean disabled) throws RemoteException;
    abstract void addDevice(WeMoProviderInfo info) throws RemoteException;

    /**
     * Subclass this in the serving process and implement the nine methods; the Binder framework
     * hands incoming calls to onTransact, which dispatches them by code.
     */
    public static abstract class Stub extends Binder implements IWeMoProvider {

        /**
         * Used when the binder lives in another process; it holds only the remote IBinder and
         * turns each call into a transact under that method's TRANSACTION code.
         */
        private static class Proxy implements IWeMoProvider {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the callback's binder, not the object itself; the receiver builds its own
             * proxy from it, so scan events travel back as separate one-way calls. A null callback
             * is written as a null binder and arrives as null.
             */
            public void startScan(WeMoProviderScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first: enforceInterface in onTransact reads it before
                    // any argument and rejects the call if it differs.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes the call synchronous: this thread blocks until the remote
                    // onTransact returns and reply is filled.
                    remote.transact(TRANSACTION_startScan, data, reply, 0);
                    // Rethrows on this side an exception the remote side reported in the reply;
                    // without this read a remote failure would not reach the caller.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws; neither may be used after this point.
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Same pattern as startScan with one string argument; a null udid is written and read
             * back as null.
             */
            public void removeBridge(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    remote.transact(TRANSACTION_removeBridge, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Differs from removeBridge only in its transaction code, so the receiver tells the
             * three removals apart by code alone.
             */
            public void removeSwitch(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    remote.transact(TRANSACTION_removeSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void removeLightSwitch(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    remote.transact(TRANSACTION_removeLightSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Writes udid, then the callback binder; onTransact reads them in this exact order, so
             * changing the order on only one side mixes up the arguments.
             */
            public void refreshBridge(String udid, WeMoProviderRefreshCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_refreshBridge, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void refreshSwitch(String udid, WeMoProviderRefreshCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_refreshSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void refreshLightSwitch(String udid, WeMoProviderRefreshCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_refreshLightSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * The boolean goes out as an int: true becomes 1 and false 0, and the receiver treats
             * any nonzero value as true.
             */
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(disabled ? 1 : 0);
                    remote.transact(TRANSACTION_setDisabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Uses a presence marker so a null info can be sent: 1 followed by the object's own
             * fields, or a lone 0.
             */
            public void addDevice(WeMoProviderInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        // The receiver rebuilds the object with WeMoProviderInfo.CREATOR, which
                        // has to read fields in the order writeToParcel writes them.
                        info.writeToParcel(data, 0);
                    } else
                        data.writeInt(0);
                    remote.transact(TRANSACTION_addDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };


        /**
         * Identifies this interface on the wire: the proxy writes it as the first token,
         * enforceInterface checks it, attachInterface registers it for local lookup, and
         * INTERFACE_TRANSACTION returns it. Both processes must use the exact same string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IWeMoProvider";

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
         * object itself, which lets asInterface skip the proxy within one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder belongs to this
         * process (calls then run directly, with no parceling), and otherwise a new Proxy wrapping
         * the binder.
         */
        public static IWeMoProvider asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof IWeMoProvider)
                return (IWeMoProvider) ii;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one; the code alone selects the
         * method, so caller and receiver must share this numbering. For example, addDevice is
         * FIRST_CALL_TRANSACTION + 8.
         */
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeBridge = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeSwitch = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeLightSwitch = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_refreshBridge = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_refreshSwitch = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_refreshLightSwitch = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setDisabled = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_addDevice = IBinder.FIRST_CALL_TRANSACTION + 8;
        /**
         * Runs on a Binder thread in the serving process. Each case checks the token, reads
         * arguments in the order the proxy wrote them, calls the implementation, and writes the
         * no-exception header that the proxy's readException consumes; handled codes return true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check, writing only the
                // descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startScan: {
                    // Throws SecurityException when the token is not DESCRIPTOR, so no argument is
                    // read from a parcel meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface on the received binder yields a proxy back to the caller's
                    // callback, or null if the caller sent none.
                    WeMoProviderScanCallback _arg0 =
                            WeMoProviderScanCallback.Stub.asInterface(data.readStrongBinder());
                    startScan(_arg0);
                    // Reached only after the implementation returns; if it throws, this line is
                    // skipped and the exception leaves onTransact.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBridge: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeBridge(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeSwitch(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeLightSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    removeLightSwitch(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshBridge: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    WeMoProviderRefreshCallback _arg1 =
                            WeMoProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refreshBridge(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    WeMoProviderRefreshCallback _arg1 =
                            WeMoProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refreshSwitch(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshLightSwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    WeMoProviderRefreshCallback _arg1 =
                            WeMoProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refreshLightSwitch(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Example: setDisabled(true) on the proxy writes 1, readInt returns 1, and
                    // _arg0 becomes true.
                    boolean _arg0 = data.readInt() != 0;
                    setDisabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    WeMoProviderInfo _arg0;
                    // Reads the presence marker first; a 0 yields null without reading anything
                    // more from the parcel.
                    if (0 != data.readInt()) {
                        _arg0 = WeMoProviderInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    addDevice(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    };
}
