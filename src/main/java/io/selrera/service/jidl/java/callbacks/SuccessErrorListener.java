/*
 * Reports success, or failure with an int code, back to a caller over the RPC binder layer. A
 * Proxy from Stub.asInterface sends method 0 with an empty Parcel or method 1 with one int, both
 * with flag 1, and reads no reply. A Stub subclass's onTransact unpacks these calls, calls its own
 * methods and answers with an empty Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;

/**
 * Same two-method shape and numbering as SpotifySuccessErrorCallback, but a separate type. It is the
 * listener type TelldusProviderService.setCallback takes.
 */
public interface SuccessErrorListener extends IInterface {

    void onSuccess() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements SuccessErrorListener {

        public static SuccessErrorListener asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            // A new Proxy is made for each call; the Stub of TelldusProviderService uses this to
            // wrap the binder it reads in case 4.
            return new SuccessErrorListener.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    onSuccess();
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    // Reads exactly one int, the value Proxy.onError wrote.
                    onError(in.readInt());
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SuccessErrorListener {

            /**
             * Final here, so a Proxy stays bound to one binder for its lifetime.
             */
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
            public void onError(int error) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeInt(error);
                remote.invoke(1, __in, 1);
            }
        }

    }
}
