/*
 * Defines a one-method binder callback that a cache owner calls to announce a change, with a Stub
 * for the receiving side and a Proxy for the caller. The Proxy writes the interface token and
 * sends transaction 1 with FLAG_ONEWAY, so the caller does not wait for the listener to run.
 * Stub.onTransact checks the token and passes code 1 to the subclass's onCacheChanged, writing
 * nothing back.
 */
package io.selrera.service.aidl.cachelistener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback that a remote cache calls when its content has changed.
 */
public interface CacheListener extends IInterface {
    void onCacheChanged() throws RemoteException;

    abstract class Stub extends Binder implements CacheListener {
        /**
         * Both sides must use this exact string, because enforceInterface on the receiving side
         * rejects any transaction whose token differs.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.cachelistener.CacheListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CacheListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in this process that was attached with this descriptor is returned as
            // itself, so calls skip parceling; any other binder is wrapped in a Proxy.
            return iin instanceof CacheListener ? (CacheListener) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onCacheChanged();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CacheListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCacheChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply parcel is null because a one-way transaction returns once the data
                    // is queued and never reads a reply.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
