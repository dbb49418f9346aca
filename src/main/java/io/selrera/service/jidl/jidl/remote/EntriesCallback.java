/*
 * Delivers lists of update entries back to a caller over the RPC binder. A Stub subclass
 * implements onEntries and onError, and onTransact decodes each incoming transaction and calls the
 * matching one.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.wifi.UpdateDetailsParcel;

import java.util.List;

public interface EntriesCallback extends IInterface {
    void onEntries(List<UpdateDetailsParcel> entries) throws RemoteException;
    void onError() throws RemoteException;

    abstract class Stub extends Binder implements EntriesCallback {
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch (code) {
                case 0:
                    // The parcel holds a typed list. UpdateDetailsParcel.CREATOR rebuilds it
                    // element by element, and the whole list is then passed to onEntries. Code 1
                    // carries nothing, and other codes go to Binder's onTransact.
                    onEntries(data.createTypedArrayList(UpdateDetailsParcel.CREATOR));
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
