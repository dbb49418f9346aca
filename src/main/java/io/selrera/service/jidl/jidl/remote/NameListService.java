/*
 * Client side of a service that returns five string lists. asInterface wraps a binder in a Proxy.
 * Each Proxy method sends an empty request parcel under its own transaction code, 0 to 4, and
 * decodes the reply as a list of strings. The Proxy keeps only the binder, so calls share no other
 * state and can be made in any order.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.rpc.jidl.StringCreator;

import java.util.List;

public interface NameListService extends IInterface {
    List<String> getNames() throws RemoteException;
    List<String> getLabels() throws RemoteException;
    List<String> getTags() throws RemoteException;
    List<String> getKeys() throws RemoteException;
    List<String> getValues() throws RemoteException;

    abstract class Stub extends Binder implements NameListService {

        /**
         * Returns a fresh Proxy each time and caches nothing, so two calls give two Proxy objects
         * over the same binder.
         */
        public static NameListService asInterface(IBinder iBinder) {
            return new Proxy(iBinder);
        }

        private static class Proxy implements NameListService {

            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public List<String> getNames() throws RemoteException {
                // The reply parcel is read as a typed list, with StringCreator.INSTANCE rebuilding
                // each element as a String. The remote side must answer code 0 in that layout, and
                // the other four methods read their replies the same way.
                return remote.invoke(0, new Parcel(), 0).createTypedArrayList(StringCreator.INSTANCE);
            }

            @Override
            public List<String> getLabels() throws RemoteException {
                return remote.invoke(1, new Parcel(), 0).createTypedArrayList(StringCreator.INSTANCE);
            }

            @Override
            public List<String> getTags() throws RemoteException {
                return remote.invoke(2, new Parcel(), 0).createTypedArrayList(StringCreator.INSTANCE);
            }

            @Override
            public List<String> getKeys() throws RemoteException {
                return remote.invoke(3, new Parcel(), 0).createTypedArrayList(StringCreator.INSTANCE);
            }

            @Override
            public List<String> getValues() throws RemoteException {
                return remote.invoke(4, new Parcel(), 0).createTypedArrayList(StringCreator.INSTANCE);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

    }

}
