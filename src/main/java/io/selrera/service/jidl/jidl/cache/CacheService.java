/*
 * Client-side binding for a remote cache service. Each call packs its arguments into a fresh
 * Parcel and sends it through the wrapped IBinder under a fixed command number. The two getters
 * then decode a PageData from the reply. Stub.asInterface builds the Proxy, which holds the binder
 * and no other state. Command numbers 0, 1 and 2, together with the order in which arguments are
 * written, form the wire contract, so the receiving side must read the same codes in the same
 * order.
 */
package io.selrera.service.jidl.jidl.cache;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.services.cache.Notifier;
import io.selrera.service.jidl.jidl.parcels.cache.patch.TaskPatchParcel;

public interface CacheService extends IInterface {
    abstract class Stub extends Binder implements CacheService {
        /**
         * Wraps the given binder in a new Proxy on every call, with no lookup or check of what the
         * binder is.
         */
        public static CacheService asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements CacheService {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerNotifier(Notifier notifier) throws RemoteException {
                Parcel data = new Parcel();
                // The notifier is written as an interface reference rather than as data, and the
                // reply of command 0 is not read.
                data.writeInterface(notifier);
                remote.invoke(0, data, 0);
            }

            @Override
            public io.selrera.service.jidl.jidl.parcels.cache.patch.PageData getSummary() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(1, data, 0);
                // Decoding goes through PageData.CREATOR, so the reply to command 1 has to hold
                // one typed PageData.
                return reply.readTypedObject(io.selrera.service.jidl.jidl.parcels.cache.patch.PageData.CREATOR);
            }

            @Override
            public io.selrera.service.jidl.jidl.parcels.cache.patch.PageData getPage(TaskPatchParcel.TaskSelectorParcel selector) throws RemoteException {
                Parcel data = new Parcel();
                data.writeTypedObject(selector);
                Parcel reply = remote.invoke(2, data, 0);
                return reply.readTypedObject(io.selrera.service.jidl.jidl.parcels.cache.patch.PageData.CREATOR);
            }
        }
    }

    void registerNotifier(Notifier notifier) throws RemoteException;

    io.selrera.service.jidl.jidl.parcels.cache.patch.PageData getSummary() throws RemoteException;

    io.selrera.service.jidl.jidl.parcels.cache.patch.PageData getPage(TaskPatchParcel.TaskSelectorParcel selector) throws RemoteException;
}
