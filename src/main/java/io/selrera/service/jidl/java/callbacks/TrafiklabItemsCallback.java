/*
 * Delivers lists of Stop parcels, and a separate onFinished signal with no data, from one RPC
 * endpoint to another. A Proxy from Stub.asInterface writes the list into a new Parcel for method
 * 0, or sends an empty Parcel for method 1, both with flag 1 and with no reply read. A Stub
 * subclass's onTransact decodes each call, invokes its own onItems or onFinished and answers with
 * an empty Parcel. TrafiklabProviderService.subscribe takes this type.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.TrafiklabProviderParceler;

import java.util.List;

public interface TrafiklabItemsCallback extends IInterface {

    void onItems(List<TrafiklabProviderParceler.Stop> stops) throws RemoteException;

    void onFinished() throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements TrafiklabItemsCallback {

        public static TrafiklabItemsCallback asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new TrafiklabItemsCallback.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    // Rebuilds the list with Stop.CREATOR from the layout that writeTypedList
                    // produced in Proxy.onItems.
                    onItems(in.createTypedArrayList(TrafiklabProviderParceler.Stop.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    // Method 1 has no payload and, unlike the other callbacks here, no error code.
                    onFinished();
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TrafiklabItemsCallback {

            private io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onItems(List<TrafiklabProviderParceler.Stop> stops) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedList(stops);
                remote.invoke(0, __in, 1);
            }

            @Override
            public void onFinished() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                remote.invoke(1, __in, 1);
            }
        }

    }
}
