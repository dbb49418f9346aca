/*
 * One-way binder callback that the grabber service uses to push a session update for a serial to a
 * client. A client subclasses GrabberUpdateListenerStub and registers it. The service holds
 * whatever asInterface gives back, a GrabberUpdateListenerProxy across processes. Its
 * onGrabberUpdated calls arrive as code 1 in the stub's onTransact. The session goes as a presence
 * flag followed by the GrabberParcel, so null survives the trip.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.service.aidl.aidl.grabber.GrabberParcels.GrabberParcel;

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

            public void onGrabberUpdated(String serial, GrabberParcel grabberParcel) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    _data.writeString(serial);
                    if (grabberParcel != null) {
                        _data.writeInt(1);
                        // Flag 0 rather than the return-value flag, since the parcel is an
                        // argument here.
                        grabberParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns without waiting for the client, so a
                    // slow listener does not hold up the service and no exception comes back.
                    this.remote.transact(1, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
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
            android.os.IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
            return (iin == null || !(iin instanceof GrabberUpdateListener)) ? new GrabberUpdateListenerProxy(iBinder) : (GrabberUpdateListener) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    // Reads the serial, then the presence flag, then the parcel, in the proxy's
                    // write order; nothing is written to reply because one-way calls have none.
                    onGrabberUpdated(data.readString(), data.readInt() != 0 ? GrabberParcel.CREATOR.createFromParcel(data) : null);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IGrabberUpdateListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onGrabberUpdated(String serial, GrabberParcel grabberParcel) throws RemoteException;
}
