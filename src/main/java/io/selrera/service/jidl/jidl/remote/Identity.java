/*
 * Client-side proxy for two read-only string queries. getModel sends an empty request as command 0
 * and getSerial sends one as command 1, and each returns the single string read from the reply.
 * The Proxy holds only the binder, and its private constructor leaves Stub.asInterface as the way
 * to build it.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface Identity extends IInterface {
    abstract class Stub extends Binder implements Identity {
        public static Identity asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements Identity {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getModel() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(0, data, 0);
                return reply.readString();
            }

            @Override
            public String getSerial() throws RemoteException {
                // Each call makes a fresh round trip; nothing is cached between calls.
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(1, data, 0);
                return reply.readString();
            }
        }
    }

    String getModel() throws RemoteException;

    String getSerial() throws RemoteException;
}
