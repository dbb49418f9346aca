package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.service.aidl.aidl.grabber.GrabberParcels.GrabberParcel;

/**
 * Callback contract for grabber updates, with code 1 as its only call.
 */
public interface GrabberUpdateListener extends android.os.IInterface {
    public static abstract class GrabberUpdateListenerStub extends android.os.Binder implements GrabberUpdateListener {
        private static class GrabberUpdateListenerProxy implements GrabberUpdateListener {
            private android.os.IBinder remote;

            GrabberUpdateListenerProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * One-way call: flag 1 returns without waiting and has no reply parcel, so an
             * exception in the receiver is not reported here. Flag 0 in writeToParcel marks the
             * parcel as an argument, not a return value.
             */
            public void onGrabberUpdated(String str, GrabberParcel grabberParcel) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    obtain.writeString(str);
                    // The 1/0 marker lets a null parcel travel. The stub checks it before calling
                    // CREATOR.
                    if (grabberParcel != null) {
                        obtain.writeInt(1);
                        grabberParcel.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public GrabberUpdateListenerStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
        }

        public static GrabberUpdateListener asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof GrabberUpdateListener)) ? new GrabberUpdateListenerProxy(iBinder) : (GrabberUpdateListener) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    // Fields are read in write order: string, marker, parcel. No reply is written
                    // for a one-way call.
                    onGrabberUpdated(parcel.readString(), parcel.readInt() != 0 ? GrabberParcel.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    void onGrabberUpdated(String str, GrabberParcel grabberParcel) throws RemoteException;
}
