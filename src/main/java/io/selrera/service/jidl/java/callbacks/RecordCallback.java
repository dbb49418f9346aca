/*
 * Reports the outcome of a RecordingService.play request back to its caller across the binder. The
 * proxy sends each result with flag 1, and the stub decodes the code, reads the optional int and
 * calls the subclass implementation. RecordingService's stub builds this proxy around the binder
 * it reads from its call parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

/**
 * Passed to RecordingService.play. Code 0 is onSuccess with no payload, and code 1 is
 * onError with one int.
 */
public interface RecordCallback extends IInterface {

    void onError(int reason) throws RemoteException;

    void onSuccess() throws RemoteException;

    abstract class Stub extends Binder implements RecordCallback {

        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Any code other than 0 or 1 is passed to Binder.onTransact.
            switch(code) {
                case 0: {
                    onSuccess();
                    return new Parcel();
                }
                case 1: {
                    onError(data.readInt());
                    return new Parcel();
                }
            }
            return super.onTransact(code, data, flags);
        }

        /**
         * Wraps any binder in a new proxy; the proxy constructor is private, so this is the only
         * way to get one.
         */
        public static RecordCallback asInterface(IBinder binder) {
            return new RecordCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RecordCallbackProxy implements RecordCallback {

            private final IBinder remote;

            private RecordCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                // A fresh empty Parcel is enough because onSuccess carries no arguments.
                remote.invoke(0, new Parcel(), 1);
            }

            @Override
            public void onError(int reason) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInt(reason);
                // Flag 1 matches the other callback proxies in this document; the service proxies
                // here pass 0.
                remote.invoke(1, parcel, 1);
            }
        }
    }
}
