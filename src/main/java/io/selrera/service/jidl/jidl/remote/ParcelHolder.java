/*
 * Client-side proxy for a remote holder of one wifi ConfigParcel. getParcel sends an empty request
 * as command 0 and decodes the reply through ConfigParcel.CREATOR. setParcel writes the given
 * parcel as a typed object under command 1 and ignores any reply. The Proxy holds only the binder,
 * so successive calls see whatever the remote side stores in between.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ParcelHolder extends IInterface {
    abstract class Stub extends Binder implements ParcelHolder {
        public static ParcelHolder asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements ParcelHolder {
            private final IBinder remote;

            private Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel getParcel() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(0, data, 0);
                return reply.readTypedObject(io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel.CREATOR);
            }

            @Override
            public void setParcel(io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel configParcel) throws RemoteException {
                Parcel data = new Parcel();
                // writeTypedObject is the counterpart of the readTypedObject used in getParcel, so
                // the same ConfigParcel format travels in both directions.
                data.writeTypedObject(configParcel);
                remote.invoke(1, data, 0);
            }
        }
    }

    void setParcel(io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel configParcel) throws RemoteException;

    io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel getParcel() throws RemoteException;
}
