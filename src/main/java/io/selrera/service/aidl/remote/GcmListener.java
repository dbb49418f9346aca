package io.selrera.service.aidl.remote;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Callback contract the service calls back on. Codes are 1 onTokenRefreshed and 2
 * onMessageReceived, which is not declaration order, so keep proxy and stub in step.
 */
public interface GcmListener extends android.os.IInterface {
    public static abstract class GcmListenerStub extends android.os.Binder implements GcmListener {
        private static class GcmListenerProxy implements GcmListener {
            private android.os.IBinder remote;

            GcmListenerProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * One-way call: flag 1 returns without waiting and has no reply parcel. Nothing thrown
             * in the receiver reaches this caller, so there is no readException.
             */
            public void onMessageReceived(String str, Bundle bundle) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    obtain.writeString(str);
                    // A 1/0 marker precedes the bundle so that null survives the trip. The stub
                    // reads the marker before deciding to unparcel.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            public void onTokenRefreshed(String str) throws RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    obtain.writeString(str);
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public GcmListenerStub() {
            attachInterface(this, "io.selrera.service.aidl.mirrors.services.IGCMListener");
        }

        public static GcmListener asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof GcmListener)) ? new GcmListenerProxy(iBinder) : (GcmListener) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    onTokenRefreshed(parcel.readString());
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    // Arguments are read in the order the proxy wrote them: string, marker, then
                    // bundle. No reply is written because the call is one-way.
                    onMessageReceived(parcel.readString(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    void onMessageReceived(String str, Bundle bundle) throws RemoteException;

    void onTokenRefreshed(String str) throws RemoteException;
}
