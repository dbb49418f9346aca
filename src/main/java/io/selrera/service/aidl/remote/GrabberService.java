/*
 * Binder plumbing for grabber sessions identified by a serial string. The service side extends
 * GrabberServiceStub. Clients reach it through asInterface, which returns the stub itself
 * in-process or a GrabberServiceProxy across processes. Each proxy method writes the descriptor
 * token and its arguments and makes a blocking transact. It then reads the exception slot and any
 * result in the order the stub's onTransact wrote them. Sessions travel as GrabberParcel,
 * listeners as binder references, and the session map as a generic Parcel map.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import java.util.Map;

import io.selrera.service.aidl.aidl.grabber.GrabberParcels.GrabberParcel;

/**
 * Binder contract for grabber sessions. Codes are 1 registerUpdateListener, 2 removeGrabber, 3
 * fetchGrabber, 4 getGrabbers and 5 sendMessage. Proxy and stub must match, and this numbering
 * differs from declaration order.
 */
public interface GrabberService extends android.os.IInterface {
    public static abstract class GrabberServiceStub extends android.os.Binder implements GrabberService {
        private static class GrabberServiceProxy implements GrabberService {
            /**
             * The service's binder; every transact of this proxy goes through it.
             */
            private android.os.IBinder remote;

            GrabberServiceProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public GrabberParcel fetchGrabber(String serial) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    _data.writeString(serial);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The int before the parcel tells whether a session follows, so a missing
                    // session comes back as null.
                    return _reply.readInt() != 0 ? GrabberParcel.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Raw Map: the contract carries no key or value types, so callers cast the entries.
             */
            public Map getGrabbers() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // The proxy's own class loader rebuilds the values in the map, so app-defined
                    // Parcelable types such as GrabberParcel can be resolved.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendMessage(String serial, String message) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    _data.writeString(serial);
                    // Serial then message; the stub reads the two strings in the same order.
                    _data.writeString(message);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerUpdateListener(String serial, GrabberUpdateListener grabberUpdateListener) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    _data.writeString(serial);
                    // A null listener is sent as a null binder; the stub side turns it back into
                    // null through asInterface.
                    android.os.IBinder iBinder = null;
                    if (grabberUpdateListener != null) {
                        iBinder = grabberUpdateListener.asBinder();
                    }
                    // A strong binder hands the service a live reference, so its later
                    // onGrabberUpdated calls reach this client's stub.
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeGrabber(String serial) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    _data.writeString(serial);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public GrabberServiceStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGrabber");
        }

        public static GrabberService asInterface(android.os.IBinder iBinder) {
            // A null binder yields a null service rather than a proxy around nothing.
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
            return (iin == null || !(iin instanceof GrabberService)) ? new GrabberServiceProxy(iBinder) : (GrabberService) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    // The binder is turned back into a GrabberUpdateListener: the caller's own
                    // stub in-process, or a one-way proxy otherwise.
                    registerUpdateListener(data.readString(), GrabberUpdateListener.GrabberUpdateListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    removeGrabber(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    GrabberParcel grabber = fetchGrabber(data.readString());
                    // The exception slot goes first because the proxy calls readException before
                    // reading the presence flag and the parcel.
                    reply.writeNoException();
                    if (grabber != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the parcel
                        // as written for a method result.
                        grabber.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    Map grabbers = getGrabbers();
                    reply.writeNoException();
                    // writeMap writes the size, then each key and value; a null map is written
                    // with size -1, and the proxy's readHashMap yields null.
                    reply.writeMap(grabbers);
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    // Java evaluates arguments left to right, so the first readString is the
                    // serial and the second the message, matching the proxy's write order.
                    sendMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IGrabber");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Returns null when the service has no session for the serial; that null crosses as the 0
     * presence flag.
     */
    GrabberParcel fetchGrabber(String serial) throws RemoteException;

    Map getGrabbers() throws RemoteException;

    void sendMessage(String serial, String message) throws RemoteException;

    void registerUpdateListener(String serial, GrabberUpdateListener grabberUpdateListener) throws RemoteException;

    void removeGrabber(String serial) throws RemoteException;
}
