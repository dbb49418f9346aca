/*
 * Client side of a controller service. asInterface wraps a binder in a Proxy. Each Proxy method
 * builds a request parcel, calls invoke with a fixed code from 0 to 6, and then either decodes the
 * reply or ignores it. Listener methods send a callback Stub written with writeInterface, so the
 * service can later call back into it through that callback's onTransact. The Proxy holds only the
 * final binder field, so calls need no particular order.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.wifi.EthernetStateParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.UpdateStatusParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.WifiStateParcel;

public interface ServiceController extends IInterface {
    String getVersion() throws RemoteException;
    void addProgressListener(ProgressCallback progressCallback) throws RemoteException;
    WifiStateParcel getState() throws RemoteException;
    void addEntriesListener(EntriesCallback callback) throws RemoteException;
    void registerCallback(UpdateStatusParcel parcel, StatusCallback callback) throws RemoteException;
    EthernetStateParcel getConfig() throws RemoteException;
    void addCompletionListener(CompletionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ServiceController {

        /**
         * Makes a new Proxy on each call. The binder is neither checked nor cached.
         */
        public static ServiceController asInterface(IBinder iBinder) {
            return new Proxy(iBinder);
        }

        private static class Proxy implements ServiceController {

            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                // Code 0 sends an empty request and reads the first value of the reply as a
                // string.
                return remote.invoke(0, new Parcel(), 0).readString();
            }

            @Override
            public void addProgressListener(ProgressCallback progressCallback) throws RemoteException {
                Parcel parcel = new Parcel();
                // The callback travels as an interface reference, and the reply to code 1 is
                // discarded. Codes 3 and 6 send their listeners the same way.
                parcel.writeInterface(progressCallback);
                remote.invoke(1, parcel, 0);
            }

            @Override
            public WifiStateParcel getState() throws RemoteException  {
                // The reply is decoded as one typed object through WifiStateParcel.CREATOR.
                // getConfig does the same under code 5 with EthernetStateParcel.CREATOR.
                return remote.invoke(2, new Parcel(), 0).readTypedObject(WifiStateParcel.CREATOR);
            }

            @Override
            public void addEntriesListener(EntriesCallback callback) throws RemoteException{
                Parcel parcel = new Parcel();
                parcel.writeInterface(callback);
                remote.invoke(3, parcel, 0);
            }

            @Override
            public void registerCallback(UpdateStatusParcel parcel, StatusCallback callback) throws RemoteException {
                Parcel p = new Parcel();
                // Order matters here: the status parcel is written before the callback, and
                // whatever reads code 4 must take them in that same order.
                p.writeTypedObject(parcel);
                p.writeInterface(callback);
                remote.invoke(4, p, 0);
            }

            @Override
            public EthernetStateParcel getConfig() throws RemoteException {
                return remote.invoke(5, new Parcel(), 0).readTypedObject(EthernetStateParcel.CREATOR);
            }

            @Override
            public void addCompletionListener(CompletionCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInterface(callback);
                remote.invoke(6, parcel, 0);
            }

        }

    }

}
