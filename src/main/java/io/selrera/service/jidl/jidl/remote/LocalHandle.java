/*
 * Gives a typed handle over a binder but exposes no operations of its own. asInterface wraps the
 * binder in a Proxy whose asBinder returns it unchanged.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface LocalHandle extends IInterface {

    abstract class Stub extends Binder implements LocalHandle {

        /**
         * Builds a new Proxy on every call, with no check of what kind of binder it receives.
         */
        public static LocalHandle asInterface(IBinder iBinder) {
            return new Proxy(iBinder);
        }

        private static class Proxy implements LocalHandle {

            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

    }

}
