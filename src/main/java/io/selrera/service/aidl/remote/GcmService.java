/*
 * Binder contract for a GCM-style token service: a client fetches the token, registers a named
 * GcmListener for pushed messages and tokens, and revokes by key. The service side implements
 * GcmServiceStub, which unpacks calls in onTransact. GcmServiceProxy, returned by asInterface for
 * a binder in another process, packs them. The codes are 1 getToken, 2 registerListener and 3
 * revokeToken, and both ends must keep them in step. Unlike GcmListener, every call here is
 * two-way and blocks until the service replies.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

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

            public String getToken() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    // Flags 0 makes this a blocking call that waits for the stub to fill _reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception recorded in the reply, so it must come
                    // before reading the result; the stub writes writeNoException first to fill
                    // that slot.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels come from the pool via obtain and are returned here even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerListener(String key, GcmListener gcmListener) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    _data.writeString(key);
                    // A null listener is sent as a null binder, and the stub's asInterface turns
                    // it back into null.
                    android.os.IBinder iBinder = null;
                    if (gcmListener != null) {
                        iBinder = gcmListener.asBinder();
                    }
                    // The listener travels as a binder reference, not a copy, so calls the service
                    // makes on it reach the client's stub.
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void revokeToken(String key) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCM");
                    _data.writeString(key);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public GcmServiceStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGCM");
        }

        public static GcmService asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGCM");
            return (iin == null || !(iin instanceof GcmService)) ? new GcmServiceProxy(iBinder) : (GcmService) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    String token = getToken();
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    // The read binder becomes the caller's own stub if the listener is in this
                    // process, or a GcmListenerProxy otherwise.
                    registerListener(data.readString(), GcmListener.GcmListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCM");
                    revokeToken(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Lets a caller ask which descriptor this binder implements.
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IGCM");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void registerListener(String key, GcmListener gcmListener) throws RemoteException;

    void revokeToken(String key) throws RemoteException;

    String getToken() throws RemoteException;
}
