/*
 * Defines a Binder contract for managing items keyed by a string: fetch one or all as
 * ProviderParcel, toggle enabled, set an option flag, delete, reset, store a value string and
 * register a RemoteCallback. RemoteExecutorStub reads each transaction's arguments in the order
 * the proxy wrote them and calls the abstract method; RemoteExecutorProxy does the reverse on the
 * client side. Parcel contents are positional, so reordering a write on one side without the
 * matching read on the other silently swaps fields rather than failing. Each proxy call blocks
 * until the remote side replies.
 */
package io.selrera.service.aidl.remote;

public interface RemoteExecutor extends android.os.IInterface {

    abstract class RemoteExecutorStub extends android.os.Binder implements RemoteExecutor {

        public RemoteExecutorStub() {
            // Registers this object under the descriptor so in-process lookups through asInterface
            // return it directly.
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IExecutor");
        }

        /**
         * Same lookup as the other stubs: null for a null binder, the local object if it
         * implements RemoteExecutor, otherwise a fresh proxy.
         */
        public static RemoteExecutor asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
            if (((iin != null) && (iin instanceof RemoteExecutor))) {
                return ((RemoteExecutor) iin);
            }
            return new RemoteExecutorProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel dataIn, android.os.Parcel dataOut, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    dataOut.writeString("io.selrera.service.aidl.mirrors.services.IExecutor");
                    return true;
                }
                case TRANSACTION_getItem: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    // The item key is the only argument; a null string written by the proxy
                    // arrives here as null.
                    io.selrera.service.aidl.aidl.provider.ProviderParcel result = this.getItem(dataIn.readString());
                    dataOut.writeNoException();
                    // A presence marker precedes the object: 1 followed by the parcel body, or 0
                    // alone for null, which the proxy reads back in the same order.
                    if (result != null) {
                        dataOut.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, telling the object
                        // it is being written as a call's return value.
                        result.writeToParcel(dataOut, 1);
                    } else {
                        dataOut.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getItems: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    java.util.List<io.selrera.service.aidl.aidl.provider.ProviderParcel> result = this.getItems();
                    dataOut.writeNoException();
                    // Writes the element count followed by each element with its own presence
                    // marker; a null list is written as count -1, which createTypedArrayList on
                    // the proxy turns back into null.
                    dataOut.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    // Booleans travel as ints; any nonzero value reads as true, and the proxy
                    // writes 1 or 0.
                    this.setEnabled(dataIn.readString(), ((dataIn.readInt() != 0)));
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_setOption: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    // Reads provider, option and flag in exactly the order setOption on the proxy
                    // writes them.
                    this.setOption(dataIn.readString(), dataIn.readString(), ((dataIn.readInt() != 0)));
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteItem: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    this.deleteItem(dataIn.readString());
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_setValue: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    this.setValue(dataIn.readString(), dataIn.readString());
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    // The callback arrives as a binder and is wrapped so the implementation can
                    // call back into the caller's process; a null binder yields a null callback.
                    this.registerCallback(dataIn.readString(), RemoteCallback.RemoteCallbackStub.asInterface(dataIn.readStrongBinder()));
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_resetItem: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IExecutor");
                    this.resetItem(dataIn.readString());
                    dataOut.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        /**
         * Client side; every method obtains two parcels, writes the token and arguments, transacts
         * synchronously, reads the exception header, and recycles both parcels in finally.
         */
        private static class RemoteExecutorProxy implements RemoteExecutor {
            private android.os.IBinder remote;

            RemoteExecutorProxy(android.os.IBinder binder) {
                remote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public io.selrera.service.aidl.aidl.provider.ProviderParcel getItem(String uuid) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                io.selrera.service.aidl.aidl.provider.ProviderParcel result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    remote.transact(TRANSACTION_getItem, dataIn, dataOut, 0);
                    dataOut.readException();
                    // Mirrors the stub's presence marker: zero means the remote returned null and
                    // no object body follows.
                    if ((0 != dataOut.readInt())) {
                        result = io.selrera.service.aidl.aidl.provider.ProviderParcel.CREATOR.createFromParcel(dataOut);
                    } else {
                        result = null;
                    }
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public java.util.List<io.selrera.service.aidl.aidl.provider.ProviderParcel> getItems() throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                java.util.List<io.selrera.service.aidl.aidl.provider.ProviderParcel> result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    remote.transact(TRANSACTION_getItems, dataIn, dataOut, 0);
                    dataOut.readException();
                    // Builds a new list, creating each element through ProviderParcel.CREATOR; for
                    // example a count of 2 yields a two-element list.
                    result = dataOut.createTypedArrayList(io.selrera.service.aidl.aidl.provider.ProviderParcel.CREATOR);
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public void setEnabled(String uuid, boolean enabled) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    // true is sent as 1 and false as 0, matching the stub's nonzero test.
                    dataIn.writeInt(((enabled) ? 1 : 0));
                    remote.transact(TRANSACTION_setEnabled, dataIn, dataOut, 0);
                    // Void calls still read the reply so that an exception thrown by the remote
                    // method is rethrown here.
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void setOption(String provider, String option, boolean enabled) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(provider);
                    dataIn.writeString(option);
                    dataIn.writeInt(((enabled) ? 1 : 0));
                    remote.transact(TRANSACTION_setOption, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void deleteItem(String uuid) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    remote.transact(TRANSACTION_deleteItem, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void setValue(String uuid, String values) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    dataIn.writeString(values);
                    remote.transact(TRANSACTION_setValue, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void registerCallback(String uuid, RemoteCallback finished) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    // Only the callback's binder crosses the process boundary; passing null sends
                    // a null binder.
                    dataIn.writeStrongBinder(((finished != null) ? finished.asBinder() : null));
                    remote.transact(TRANSACTION_registerCallback, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void resetItem(String uuid) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IExecutor");
                    dataIn.writeString(uuid);
                    remote.transact(TRANSACTION_resetItem, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }
        }

        /**
         * Eight codes, numbered consecutively from FIRST_CALL_TRANSACTION; proxy and stub must be
         * built with the same numbering.
         */
        static final int TRANSACTION_getItem = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getItems = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setEnabled = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setOption = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_deleteItem = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setValue = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_resetItem = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
    }

    /**
     * Strings pass through writeString and readString, which carry null as null, so
     * implementations can receive null keys.
     */
    io.selrera.service.aidl.aidl.provider.ProviderParcel getItem(String name) throws android.os.RemoteException;
    java.util.List<io.selrera.service.aidl.aidl.provider.ProviderParcel> getItems() throws android.os.RemoteException;
    void setEnabled(String serviceName, boolean enable) throws android.os.RemoteException;
    void setOption(String serviceName, String action, boolean enable) throws android.os.RemoteException;
    void deleteItem(String serviceName) throws android.os.RemoteException;
    void setValue(String uuid, String values) throws android.os.RemoteException;
    void registerCallback(String serviceName, RemoteCallback finished) throws android.os.RemoteException;
    void resetItem(String serviceName) throws android.os.RemoteException;
}
