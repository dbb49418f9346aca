/*
 * Client-side proxy with a single call, register, which writes the Callback as an interface
 * reference and sends it through the wrapped binder as command 0 without reading a reply. The
 * Proxy constructor is private, so Stub.asInterface is the way to obtain one.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface CallbackRegistry extends IInterface {
    abstract class Stub extends Binder implements CallbackRegistry {
        public static CallbackRegistry asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements CallbackRegistry {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(Callback callback) throws RemoteException {
                Parcel data = new Parcel();
                data.writeInterface(callback);
                remote.invoke(0, data, 0);
            }
        }
    }

    void register(Callback callback) throws RemoteException;
}
