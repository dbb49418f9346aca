/*
 * Client-side proxy for one remote long value. setTimestamp writes it as command 0 and ignores the
 * reply, and getTimestamp sends an empty request as command 1 and reads one long back. The proxy
 * passes the long through unchanged, with no unit conversion on this side.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface Timestamped extends IInterface {
    abstract class Stub extends Binder implements Timestamped {
        public static Timestamped asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements Timestamped {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setTimestamp(long timestamp) throws RemoteException {
                Parcel data = new Parcel();
                // The full 64-bit value is written, so nothing is truncated on this side.
                data.writeLong(timestamp);
                remote.invoke(0, data, 0);
            }

            @Override
            public long getTimestamp() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(1, data, 0);
                return reply.readLong();
            }
        }
    }

    void setTimestamp(long timestamp) throws RemoteException;

    long getTimestamp() throws RemoteException;
}
