package io.selrera.service.aidl.remote;

import android.os.RemoteException;

/**
 * Binder contract for the token service. Proxy and stub must agree on the descriptor string and on
 * the codes: 1 getToken, 2 registerListener, 3 revokeToken.
 */
public interface GcmService extends android.os.IInterface {
    public static abstract class GcmServiceStub extends android.os.Binder implements GcmService {
        private static class GcmServiceProxy implements GcmService {
            private android.os.IBinder remote;

            GcmServiceProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * Blocking call: flag 0 waits for the reply parcel. readException rethrows any
             * exception the stub reported, before the result is read.
             */
            public String getToken() throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    // Both pooled parcels are recycled in finally, so they are returned even when
                    // transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void registerListener(String str, GcmListener gcmListener) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    obtain.writeString(str);
                    // A null listener goes over as a null binder, and the stub turns it back into
                    // null through asInterface.
                    android.os.IBinder iBinder = null;
                    if (gcmListener != null) {
                        iBinder = gcmListener.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void revokeToken(String str) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    obtain.writeString(str);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public GcmServiceStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGCM");
        }

        /**
         * Returns the local stub itself when the binder lives in this process, so calls skip
         * parceling. Any other binder is wrapped in a proxy, and a null binder yields null.
         */
        public static GcmService asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGCM");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof GcmService)) ? new GcmServiceProxy(iBinder) : (GcmService) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // enforceInterface rejects a parcel whose token is not this descriptor. The
                    // writeNoException header written before the result is what readException on
                    // the proxy consumes.
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    String token = getToken();
                    parcel2.writeNoException();
                    parcel2.writeString(token);
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    registerListener(parcel.readString(), GcmListener.GcmListenerStub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    revokeToken(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                // Descriptor query: the reply holds only the descriptor, with no enforceInterface
                // check and no exception header.
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.mirrors.services.IGCM");
                    return true;
                // Unknown codes are left to Binder's default handling.
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    void registerListener(String str, GcmListener gcmListener) throws RemoteException;

    void revokeToken(String str) throws RemoteException;

    String getToken() throws RemoteException;
}
