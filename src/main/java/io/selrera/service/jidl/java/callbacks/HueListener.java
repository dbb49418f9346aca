/*
 * Lets a scan report back to its caller over the binder layer. connect passes two strings, onStop
 * carries nothing and onError passes an int code. A Proxy built by asInterface encodes each call
 * into a fresh Parcel with call ids 0, 1 and 2 and third invoke argument 1. A Stub subclass on the
 * receiving side decodes by id in onTransact. The listener reaches the service through
 * PhilipsHueService.startScan, which sends it as a binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface HueListener extends IInterface {

    void connect(java.lang.String id, java.lang.String username) throws RemoteException;

    void onStop() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements HueListener {
        public static HueListener asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            switch (callId) {

                case 0:
                    // Java evaluates the two readString calls left to right, so the first string
                    // becomes id and the second username, matching the write order in connect.
                    // Swapping either side would silently swap the values.
                    connect(parcel.readString(), parcel.readString());
                    return new Parcel();

                case 1:
                    onStop();
                    return new Parcel();

                case 2:
                    onError(parcel.readInt());
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements HueListener {
            private IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void connect(java.lang.String id, java.lang.String username) throws RemoteException {
                Parcel parcel = new Parcel();
                // id must be written before username because Stub.onTransact reads the two strings
                // by position.
                parcel.writeString(id);
                parcel.writeString(username);
                binder.invoke(0, parcel, 1);
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel parcel = new Parcel();
                binder.invoke(1, parcel, 1);
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInt(errorCode);
                binder.invoke(2, parcel, 1);
            }
        }
    }
}
