/*
 * Reports success or failure for one device back to the client that registered it with
 * SamsungMultiroomService.setDeviceCallback, with no payload either way. The Proxy invokes call id
 * 0 or 1 with an empty Parcel and third argument 1. A Stub subclass maps those ids back to its own
 * onSuccess and onError in onTransact.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface SamsungDeviceCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    public static abstract class Stub extends Binder implements SamsungDeviceCallback {
        public static SamsungDeviceCallback asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            // Only ids 0 and 1 are handled here. Others go to Binder.onTransact.
            switch (callId) {

                case 0:
                    onSuccess();
                    return new Parcel();

                case 1:
                    onError();
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements SamsungDeviceCallback {
            /**
             * asBinder returns this same binder, so the wrapped object can be handed on again.
             */
            private final IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel parcel = new Parcel();
                binder.invoke(0, parcel, 1);
            }

            @Override
            public void onError() throws RemoteException {
                Parcel parcel = new Parcel();
                binder.invoke(1, parcel, 1);
            }
        }
    }
}
