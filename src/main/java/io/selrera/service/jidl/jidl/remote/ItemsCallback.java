/*
 * Receives lists of Wi-Fi connection items over the RPC binder. A caller subclasses Stub, the
 * remote side sends transactions, and onTransact decodes them into onItems or onError calls.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.wifi.WiFiConnectionParcel;

import java.util.List;

public interface ItemsCallback extends IInterface {
    void onItems(List<WiFiConnectionParcel> items) throws RemoteException;
    void onError() throws RemoteException;

    abstract class Stub extends Binder implements ItemsCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch (code) {
                case 0:
                    // Code 0 carries a typed list rebuilt through WiFiConnectionParcel.CREATOR.
                    // Code 1 carries nothing, and any other code goes to Binder's onTransact.
                    onItems(data.createTypedArrayList(WiFiConnectionParcel.CREATOR));
                    return new Parcel();
                case 1:
                    onError();
                    return new Parcel();
            }
            return super.onTransact(code, data, flags);

        }
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
