/*
 * Reports the result of a link-code request as one-way Binder calls that carry no arguments and
 * get no reply. Stub.asInterface returns the local object when queryLocalInterface finds one under
 * the descriptor, and otherwise wraps the binder in Proxy. Proxy sends onSuccess as code 1 and
 * onError as code 2 with IBinder.FLAG_ONEWAY. Stub.onTransact dispatches those codes to the
 * implementing methods. The caller does not wait for the receiver and gets no result back from it.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RequestLinkCodeCallback extends IInterface {
    public abstract static class Stub extends Binder implements RequestLinkCodeCallback {
        public static RequestLinkCodeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only an object registered under this descriptor in the same process is returned as
            // is; other binders are wrapped in Proxy.
            IInterface i = binder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
            if (i != null && (i instanceof RequestLinkCodeCallback)) {
                return (RequestLinkCodeCallback)i;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
                    // Nothing is written to reply, which matches Proxy: it sends this code one-way
                    // and reads no reply.
                    this.onSuccess();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
                    this.onError();
                    return true;
                }
                // Answers the framework's descriptor query; any other unknown code goes to
                // Binder.onTransact.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RequestLinkCodeCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
                    // Passing a null reply together with FLAG_ONEWAY queues the call and returns
                    // without waiting for onSuccess to run on the other side.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Only the request parcel is obtained here, so it is the only one returned to
                    // the pool.
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoRequestLinkCodeCallback");
                    // Uses the same one-way pattern as onSuccess; code 2 is what Stub.onTransact
                    // routes to onError.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }

    public void onSuccess() throws RemoteException;

    public void onError() throws RemoteException;
}
