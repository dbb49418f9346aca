/*
 * Defines a Binder contract with three calls: fetch a token string, register a RemoteFcmListener
 * under a string key, and delete the token for a key. RemoteFcmStub reads the key and listener
 * binder in the order the proxy wrote them and dispatches to the abstract method; RemoteFcmProxy
 * packs the same values and blocks for the reply. Registering passes only the listener's binder,
 * so the serving process calls it back through a RemoteFcmListener proxy.
 */
package io.selrera.service.aidl.remote;

public interface RemoteFcm extends android.os.IInterface {

    abstract class RemoteFcmStub extends android.os.Binder implements RemoteFcm {

        public RemoteFcmStub() {
            // Registers this object under the descriptor so in-process lookups through asInterface
            // skip marshalling.
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IFCM");
        }

        /**
         * Returns null for a null binder, the local object if it implements RemoteFcm, otherwise a
         * new proxy.
         */
        public static RemoteFcm asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IFCM");
            if (((iin != null) && (iin instanceof RemoteFcm))) {
                return ((RemoteFcm) iin);
            }
            return new RemoteFcmProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel dataIn, android.os.Parcel dataOut, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    dataOut.writeString("io.selrera.service.aidl.mirrors.services.IFCM");
                    return true;
                }
                case TRANSACTION_getToken: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IFCM");
                    String result = this.getToken();
                    dataOut.writeNoException();
                    // The token follows the no-exception header; a null token round-trips as null.
                    dataOut.writeString(result);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IFCM");
                    // The key is read before the binder, matching the proxy's write order; a null
                    // binder gives a null listener.
                    this.registerListener(dataIn.readString(), RemoteFcmListener.RemoteFcmListenerStub.asInterface(dataIn.readStrongBinder()));
                    dataOut.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteToken: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IFCM");
                    this.deleteToken(dataIn.readString());
                    dataOut.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        /**
         * Client side holding only the remote binder; each call uses pooled parcels recycled in
         * finally.
         */
        private static class RemoteFcmProxy implements RemoteFcm {
            private android.os.IBinder remote;

            RemoteFcmProxy(android.os.IBinder binder) {
                remote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public String getToken() throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                String result;
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFCM");
                    remote.transact(TRANSACTION_getToken, dataIn, dataOut, 0);
                    dataOut.readException();
                    // Read only after readException, so a remote failure is rethrown instead of
                    // being misread as the token.
                    result = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }

            @Override
            public void registerListener(String uuid, RemoteFcmListener listener) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFCM");
                    dataIn.writeString(uuid);
                    // The remote side receives this binder and wraps it in its own listener proxy
                    // to deliver callbacks.
                    dataIn.writeStrongBinder(((listener != null) ? listener.asBinder() : null));
                    remote.transact(TRANSACTION_registerListener, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }

            @Override
            public void deleteToken(String uuid) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                android.os.Parcel dataOut = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFCM");
                    dataIn.writeString(uuid);
                    remote.transact(TRANSACTION_deleteToken, dataIn, dataOut, 0);
                    dataOut.readException();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
            }
        }

        /**
         * Three codes numbered from FIRST_CALL_TRANSACTION; both processes must use the same
         * numbering.
         */
        static final int TRANSACTION_getToken = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerListener = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deleteToken = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
    }

    String getToken() throws android.os.RemoteException;
    void registerListener(String uuid, RemoteFcmListener listener) throws android.os.RemoteException;
    void deleteToken(String uuid) throws android.os.RemoteException;
}
