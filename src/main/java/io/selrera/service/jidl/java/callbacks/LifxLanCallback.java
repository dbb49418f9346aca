/*
 * Carries completion results for a LIFX LAN operation across the binder. The proxy sends code 0
 * for onSuccess with an empty parcel or code 1 for onError with one int. The stub decodes those
 * codes and calls the matching abstract method. Both proxy calls pass flag 1 to invoke, while the
 * service calls in this document pass 0.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface LifxLanCallback extends IInterface {
    void onError(int error) throws RemoteException;

    void onSuccess() throws RemoteException;

    public abstract class LifxLanCallbackStub extends Binder implements LifxLanCallback {

        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Unknown codes fall through to Binder.onTransact; each handled code answers with an
            // empty Parcel.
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
         * Always returns a new proxy; LifxLanServiceStub uses this to wrap the binder it receives
         * in bindCallback.
         */
        public static LifxLanCallback asInterface(IBinder binder) {
            return new LifxLanCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class LifxLanCallbackProxy implements LifxLanCallback {

            private IBinder remote;

            public LifxLanCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel parcel = new Parcel();
                remote.invoke(0, parcel, 1);
            }

            @Override
            public void onError(int error) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInt(error);
                // The int is the only payload, and the stub reads it back with readInt under the
                // same code.
                remote.invoke(1, parcel, 1);
            }
        }
    }
}
