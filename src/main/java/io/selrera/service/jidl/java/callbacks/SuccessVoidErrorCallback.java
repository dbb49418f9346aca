/*
 * Signals success or failure, neither with any data, between RPC endpoints. Stub.asInterface wraps
 * an IBinder in a Proxy whose two methods each send an empty Parcel with flag 1, as method 0 for
 * onSuccess or method 1 for onError. A Stub subclass receives the number in onTransact, calls the
 * matching method and replies with an empty Parcel. TimelyProviderService takes this type in
 * setCallback.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;

public interface SuccessVoidErrorCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements SuccessVoidErrorCallback {

        public static SuccessVoidErrorCallback asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new SuccessVoidErrorCallback.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    onSuccess();
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    // Unlike the other success and error callbacks here, method 1 carries no int,
                    // so nothing is read; an error code written by a sender would be left unread.
                    onError();
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SuccessVoidErrorCallback {

            private final io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                remote.invoke(0, __in, 1);
            }

            @Override
            public void onError() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                remote.invoke(1, __in, 1);
            }
        }

    }
}
