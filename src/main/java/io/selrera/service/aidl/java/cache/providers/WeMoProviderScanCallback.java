/*
 * Forwards scan events from a scanning process to a listener in another process: devices
 * identified by a udid string being found, updated or lost, plus the scan's end and an int error
 * reason. Stub.asInterface turns a received binder into either the local listener or a Proxy. Each
 * Proxy method packs the token and at most one argument and sends them as a one-way transaction.
 * Stub.onTransact unpacks them and calls the matching abstract method on a Binder thread of the
 * listener's process.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events from a scan started with IWeMoProvider.startScan. Every method is one-way, so the scanner
 * never waits for the listener.
 */
public interface WeMoProviderScanCallback extends IInterface{

    /**
     * The udid passes through unchecked; a null written by the sender arrives as null.
     */
    abstract void onDeviceFound(String udid) throws RemoteException;

    abstract void onDeviceUpdated(String udid) throws RemoteException;

    abstract void onDeviceLost(String udid) throws RemoteException;

    /**
     * Carries no arguments; only its transaction code distinguishes it from the other events.
     */
    abstract void onStop() throws RemoteException;

    /**
     * The reason is an int passed through unchanged.
     */
    abstract void onError(int reason) throws RemoteException;

    /**
     * Extend this in the listening process and pass an instance to IWeMoProvider.startScan so the
     * scanner can call back through its binder.
     */
    public static abstract class Stub extends Binder implements WeMoProviderScanCallback {

        /**
         * Held on the scanning side; each call returns once the transaction is queued, with no
         * reply parcel and no readException.
         */
        private static class Proxy implements WeMoProviderScanCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceFound(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Token first, then udid; onTransact reads them back in the same order.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    // Null reply with FLAG_ONEWAY: nothing comes back, so an exception thrown by
                    // the listener stays in the listener's process.
                    remote.transact(TRANSACTION_onDeviceFound, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onDeviceUpdated(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    remote.transact(TRANSACTION_onDeviceUpdated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onDeviceLost(String udid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udid);
                    remote.transact(TRANSACTION_onDeviceLost, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStop, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onError(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reason);
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Token the proxy writes on every call and enforceInterface checks; both sides must use
         * this exact string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IWeMoProviderScanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local listener when it lives in this process, and
         * otherwise a new Proxy. IWeMoProvider.Stub calls this on the binder it reads for
         * startScan.
         */
        public static WeMoProviderScanCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof WeMoProviderScanCallback)
                return (WeMoProviderScanCallback) ii;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Five codes from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 4; for example,
         * onStop is + 3. Sender and listener must number them identically.
         */
        static final int TRANSACTION_onDeviceFound = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDeviceUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDeviceLost = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Apart from INTERFACE_TRANSACTION, no case writes to reply, which matches the one-way
         * sends from Proxy.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDeviceFound: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onDeviceFound(_arg0);
                    return true;
                }
                case TRANSACTION_onDeviceUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onDeviceUpdated(_arg0);
                    return true;
                }
                case TRANSACTION_onDeviceLost: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onDeviceLost(_arg0);
                    return true;
                }
                case TRANSACTION_onStop: {
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    onError(_arg0);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    };
}
