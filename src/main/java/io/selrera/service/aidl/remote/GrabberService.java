package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import java.util.Map;

import io.selrera.service.aidl.aidl.grabber.GrabberParcels.GrabberParcel;

/**
 * Binder contract for grabber sessions. Codes are 1 registerUpdateListener, 2 removeGrabber, 3
 * fetchGrabber, 4 getGrabbers and 5 putSetting. Proxy and stub must match, and this numbering
 * differs from declaration order.
 */
public interface GrabberService extends android.os.IInterface {
    public static abstract class GrabberServiceStub extends android.os.Binder implements GrabberService {
        private static class GrabberServiceProxy implements GrabberService {
            private android.os.IBinder remote;

            GrabberServiceProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public GrabberParcel fetchGrabber(String str) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    obtain.writeString(str);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    // The stub writes a 1/0 marker before the parcel, so a 0 here maps to null
                    // rather than to an empty GrabberParcel.
                    return obtain2.readInt() != 0 ? GrabberParcel.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public Map getGrabbers() throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                    // The map is untyped. Its contents are rebuilt with this class's loader, so
                    // every value must be a type writeMap can write and this loader can load.
                    return obtain2.readHashMap(getClass().getClassLoader());
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void putSetting(String str, String str2) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    obtain.writeString(str);
                    // Key then value; the stub reads the two strings in the same order.
                    obtain.writeString(str2);
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void registerUpdateListener(String str, GrabberUpdateListener grabberUpdateListener) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    obtain.writeString(str);
                    // A null listener is sent as a null binder and arrives at the stub as null.
                    android.os.IBinder iBinder = null;
                    if (grabberUpdateListener != null) {
                        iBinder = grabberUpdateListener.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void removeGrabber(String str) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabber");
                    obtain.writeString(str);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public GrabberServiceStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGrabber");
        }

        /**
         * Same-process binders return the stub directly; others get a proxy; null stays null.
         */
        public static GrabberService asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof GrabberService)) ? new GrabberServiceProxy(iBinder) : (GrabberService) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    registerUpdateListener(parcel.readString(), GrabberUpdateListener.GrabberUpdateListenerStub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    removeGrabber(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    GrabberParcel fetchGrabber = fetchGrabber(parcel.readString());
                    parcel2.writeNoException();
                    // writeNoException comes first so the proxy's readException consumes the
                    // header before the marker. Flag 1 marks the parcel as a return value.
                    if (fetchGrabber != null) {
                        parcel2.writeInt(1);
                        fetchGrabber.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                case 4:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    Map grabbers = getGrabbers();
                    parcel2.writeNoException();
                    // writeMap also accepts a null map, in which case the proxy's readHashMap
                    // returns null.
                    parcel2.writeMap(grabbers);
                    return true;
                case 5:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabber");
                    putSetting(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                // Descriptor query: the reply holds only the descriptor, with no interface check
                // or exception header.
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.mirrors.services.IGrabber");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    GrabberParcel fetchGrabber(String str) throws RemoteException;

    Map getGrabbers() throws RemoteException;

    void putSetting(String str, String str2) throws RemoteException;

    void registerUpdateListener(String str, GrabberUpdateListener grabberUpdateListener) throws RemoteException;

    void removeGrabber(String str) throws RemoteException;
}
