/*
 * Carries a list of Device parcels, or an int error code, across the RPC binder layer between two
 * endpoints. A caller holding an IBinder gets a Proxy from Stub.asInterface. Each Proxy call packs
 * its arguments into a new Parcel and invokes the remote with flag 1, using method 0 for onItems
 * or 1 for onError. On the receiving side, a subclass of Stub implements both methods. Its
 * onTransact unpacks the same Parcel layout, calls the matching method and replies with an empty
 * Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler;

import java.util.List;

public interface SpotifyItemsCallback extends IInterface {

    void onItems(List<SpotifyWebConnectProviderParceler.Device> items) throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements io.selrera.service.jidl.java.callbacks.SpotifyItemsCallback {

        /**
         * Wraps the binder in a new Proxy on every call, with no lookup of a local Stub.
         */
        public static io.selrera.service.jidl.java.callbacks.SpotifyItemsCallback asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new io.selrera.service.jidl.java.callbacks.SpotifyItemsCallback.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    // Rebuilds the list with Device.CREATOR, reading the layout that
                    // writeTypedList produced in Proxy.onItems; the two sides must stay in step or
                    // the list decodes wrongly.
                    onItems(in.createTypedArrayList(io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler.Device.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    onError(in.readInt());
                    return new io.selrera.rpc.Parcel();
                }
                // Numbers other than 0 and 1 go to the base Binder.
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements io.selrera.service.jidl.java.callbacks.SpotifyItemsCallback {

            private io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onItems(List<SpotifyWebConnectProviderParceler.Device> items) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedList(items);
                remote.invoke(0, __in, 1);
            }

            @Override
            public void onError(int error) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeInt(error);
                remote.invoke(1, __in, 1);
            }
        }

    }
}
