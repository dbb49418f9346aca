/*
 * Sends status text from a service to a client over the binder layer. sendMessage carries one
 * string, onStop carries nothing and onError carries an int code. A Proxy from asInterface sends
 * call ids 0, 1 and 2 with third invoke argument 1, and a Stub subclass decodes them in onTransact
 * and runs its own methods. The code puts no limit on how many sendMessage calls come before
 * onStop or onError.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface StatusCallback extends IInterface {

    void sendMessage(java.lang.String message) throws RemoteException;

    void onStop() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements StatusCallback {
        public static StatusCallback asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            // Ids other than 0 to 2 fall to Binder.onTransact. Each handled id gets an empty reply
            // Parcel.
            switch (callId) {

                case 0:
                    sendMessage(parcel.readString());
                    return new Parcel();

                case 1:
                    onStop();
                    return new Parcel();

                case 2:
                    // Reads the one int written by the Proxy's onError. Id 2 must stay aligned
                    // with that method on both sides.
                    onError(parcel.readInt());
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements StatusCallback {
            private IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void sendMessage(java.lang.String message) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(message);
                binder.invoke(0, parcel, 1);
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel parcel = new Parcel();
                // The Parcel is empty, so the call id alone identifies onStop.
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
