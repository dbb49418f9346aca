/*
 * Holds both ends of a one-method name query. The Proxy sends an empty request as command 0 and
 * reads one string from the reply. Stub.onTransact answers that same command by writing the result
 * of getName. Because both halves sit together, the command number and the single-string reply
 * format are kept in step here.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface NameProvider extends IInterface {
    abstract class Stub extends Binder implements NameProvider {
        public static NameProvider asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The hub's side of command 0: replies with the one string that the Proxy reads.
         */
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Any other code is left to Binder's default handling instead of being answered with a
            // name.
            if (code != 0)
                return super.onTransact(code, data, flags);
            Parcel reply = new Parcel();
            reply.writeString(getName());
            return reply;
        }

        private static class Proxy implements NameProvider {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(0, data, 0);
                return reply.readString();
            }
        }
    }

    String getName() throws RemoteException;
}
