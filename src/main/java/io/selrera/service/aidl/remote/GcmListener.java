/*
 * Binder callback contract through which a GCM-style service pushes incoming messages and token
 * changes to a client. A client extends GcmListenerStub. The sending side holds whatever
 * asInterface returns: the stub itself in-process, or a GcmListenerProxy across processes. Both
 * ends must agree on the descriptor string and the codes, 1 for onTokenRefreshed and 2 for
 * onMessageReceived. Proxy calls are one-way, so the sender neither waits nor gets a remote
 * exception back.
 */
package io.selrera.service.aidl.remote;

import android.os.Bundle;
import android.os.RemoteException;

public interface GcmListener extends android.os.IInterface {
    public static abstract class GcmListenerStub extends android.os.Binder implements GcmListener {
        /**
         * Wraps a remote listener binder; each method packs its arguments into a fresh Parcel in
         * the order onTransact reads them.
         */
        private static class GcmListenerProxy implements GcmListener {
            private android.os.IBinder remote;

            GcmListenerProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public void onMessageReceived(String senderId, Bundle bundle) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    _data.writeString(senderId);
                    // A leading int 1 or 0 marks whether a Bundle follows, so a null bundle
                    // arrives as null on the stub side.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns once the call is queued, which is why
                    // the stub's cases 1 and 2 write nothing to reply.
                    this.remote.transact(2, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTokenRefreshed(String token) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    _data.writeString(token);
                    this.remote.transact(1, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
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
            // In the same process the binder is the stub itself, so it is returned directly and
            // calls skip parceling; otherwise it gets a proxy.
            android.os.IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
            return (iin == null || !(iin instanceof GcmListener)) ? new GcmListenerProxy(iBinder) : (GcmListener) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Checks the token written by writeInterfaceToken and fails the call when the
                    // descriptor differs.
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    onTokenRefreshed(data.readString());
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    onMessageReceived(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IGCMListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onMessageReceived(String senderId, Bundle bundle) throws RemoteException;

    void onTokenRefreshed(String token) throws RemoteException;
}
