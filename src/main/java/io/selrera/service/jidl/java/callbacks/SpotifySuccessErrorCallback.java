/*
 * Reports a bare success, or a failure with an int error code, from one RPC endpoint to another.
 * Stub.asInterface turns an IBinder into a Proxy. The Proxy sends method 0 with an empty Parcel
 * for onSuccess, or method 1 with one int for onError, each with flag 1, and reads no reply. A
 * Stub subclass receives these in onTransact, calls its own onSuccess or onError and answers with
 * an empty Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;

public interface SpotifySuccessErrorCallback extends IInterface {

    void onSuccess() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements io.selrera.service.jidl.java.callbacks.SpotifySuccessErrorCallback {

        public static io.selrera.service.jidl.java.callbacks.SpotifySuccessErrorCallback asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new io.selrera.service.jidl.java.callbacks.SpotifySuccessErrorCallback.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    // Method 0 carries no payload, so nothing is read from in.
                    onSuccess();
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    // Reads the single int that Proxy.onError wrote; the code here does not
                    // interpret the value.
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

        private static class Proxy implements io.selrera.service.jidl.java.callbacks.SpotifySuccessErrorCallback {

            private io.selrera.rpc.jidl.IBinder remote;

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
                // An empty Parcel is still passed, matching case 0, which reads nothing.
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
