/*
 * Client-side proxy with one query, getVersion, which sends an empty request through the wrapped
 * binder as command 0 and returns the string read from the reply. The private Proxy constructor
 * leaves Stub.asInterface as the way to obtain one, and no result is cached, so each call is a
 * fresh round trip.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface VersionProvider extends IInterface {
    abstract class Stub extends Binder implements VersionProvider {
        public static VersionProvider asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements VersionProvider {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(0, data, 0);
                return reply.readString();
            }
        }
    }

    String getVersion() throws RemoteException;
}
