/*
 * Sends events from a service back to its registered client. setTarget passes one string, and
 * onStop and onError carry nothing. A Proxy from asInterface sends call ids 0, 1 and 2 with third
 * invoke argument 1, and a Stub subclass reads them in onTransact. The client registers it through
 * SamsungMultiroomService.setCallback, which sends it as a binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface MultiroomCallback extends IInterface {

    void setTarget(java.lang.String id) throws RemoteException;

    void onStop() throws RemoteException;

    void onError() throws RemoteException;

    public static abstract class Stub extends Binder implements MultiroomCallback {
        public static MultiroomCallback asInterface(IBinder binder) {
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
                    // Reads exactly the one string the Proxy wrote in setTarget.
                    setTarget(parcel.readString());
                    return new Parcel();

                case 1:
                    onStop();
                    return new Parcel();

                case 2:
                    onError();
                    return new Parcel();

                default:
                    // Ids other than 0 to 2 go to Binder.onTransact.
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements MultiroomCallback {
            private IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void setTarget(java.lang.String id) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                binder.invoke(0, parcel, 1);
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel parcel = new Parcel();
                // onStop and onError both send empty Parcels, so only the call id tells them
                // apart.
                binder.invoke(1, parcel, 1);
            }

            @Override
            public void onError() throws RemoteException {
                Parcel parcel = new Parcel();
                binder.invoke(2, parcel, 1);
            }
        }
    }
}
