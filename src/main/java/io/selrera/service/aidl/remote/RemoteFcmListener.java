/*
 * Defines a Binder callback interface with two notifications: a refreshed token string and a
 * received com.google.firebase.messaging.RemoteMessage. The proxy sends both with FLAG_ONEWAY and
 * no reply parcel, so the caller does not wait for the listener and gets no exception back from
 * it; the stub accordingly writes nothing into the reply.
 */
package io.selrera.service.aidl.remote;

public interface RemoteFcmListener extends android.os.IInterface {

    abstract class RemoteFcmListenerStub extends android.os.Binder implements RemoteFcmListener {

        /**
         * Returns null for a null binder, the local object if one is registered under the
         * descriptor, otherwise a new proxy.
         */
        public static RemoteFcmListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IFCMListener");
            if (((iin != null) && (iin instanceof RemoteFcmListener))) {
                return ((RemoteFcmListener) iin);
            }
            return new RemoteFcmListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel dataIn, android.os.Parcel dataOut, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    dataOut.writeString("io.selrera.service.aidl.mirrors.services.IFCMListener");
                    return true;
                }
                case TRANSACTION_onTokenRefreshed: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IFCMListener");
                    // No exception header is written because a oneway call has no reply for the
                    // caller to read.
                    this.onTokenRefreshed(dataIn.readString());
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    dataIn.enforceInterface("io.selrera.service.aidl.mirrors.services.IFCMListener");
                    com.google.firebase.messaging.RemoteMessage message;
                    // Reads the presence marker the proxy wrote: nonzero means a message body
                    // follows and is rebuilt through RemoteMessage.CREATOR, zero means null.
                    if ((0 != dataIn.readInt())) {
                        message = com.google.firebase.messaging.RemoteMessage.CREATOR.createFromParcel(dataIn);
                    } else {
                        message = null;
                    }
                    this.onMessageReceived(message);
                    return true;
                }
            }
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        private static class RemoteFcmListenerProxy implements RemoteFcmListener {
            private android.os.IBinder remote;

            RemoteFcmListenerProxy(android.os.IBinder binder) {
                this.remote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * Only one parcel is needed; a oneway call passes null as the reply.
             */
            @Override
            public void onTokenRefreshed(String token) throws android.os.RemoteException {
                android.os.Parcel dataIn = android.os.Parcel.obtain();
                try {
                    dataIn.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFCMListener");
                    dataIn.writeString(token);
                    // With FLAG_ONEWAY, transact returns once the call is queued, and the listener
                    // runs later on a binder thread in its own process.
                    remote.transact(TRANSACTION_onTokenRefreshed, dataIn, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    dataIn.recycle();
                }
            }

            @Override
            public void onMessageReceived(com.google.firebase.messaging.RemoteMessage message) throws android.os.RemoteException {
                android.os.Parcel dataInParcel = android.os.Parcel.obtain();
                try {
                    dataInParcel.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IFCMListener");
                    if ((message != null)) {
                        dataInParcel.writeInt(1);
                        // Flag 0 writes the message as an ordinary argument, after a marker of 1
                        // that the stub checks.
                        message.writeToParcel(dataInParcel, 0);
                    } else {
                        dataInParcel.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onMessageReceived, dataInParcel, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    dataInParcel.recycle();
                }
            }
        }

        /**
         * Two codes numbered from FIRST_CALL_TRANSACTION, shared by proxy and stub.
         */
        static final int TRANSACTION_onTokenRefreshed = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onMessageReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void onTokenRefreshed(String token) throws android.os.RemoteException;
    void onMessageReceived(com.google.firebase.messaging.RemoteMessage message) throws android.os.RemoteException;
}
