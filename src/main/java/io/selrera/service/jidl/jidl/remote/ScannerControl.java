/*
 * Client-side proxy for per-device control keyed by address strings. fetch sends the address as
 * command 0 and decodes a ProviderParcel from the reply. setActive, configure and remove send the
 * address, plus any extra values, as commands 7, 2 and 3 and read nothing back. Each call builds
 * its own Parcel and the Proxy keeps only the binder, so nothing links one call to the next on
 * this side.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ScannerControl extends IInterface {
    abstract class Stub extends Binder implements ScannerControl {
        public static ScannerControl asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements ScannerControl {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.service.jidl.jidl.parcels.mirrors.providers.ProviderParcel fetch(String bdAddr) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                Parcel reply = remote.invoke(0, data, 0);
                // The reply must hold a typed ProviderParcel, which is decoded through its
                // CREATOR.
                return reply.readTypedObject(io.selrera.service.jidl.jidl.parcels.mirrors.providers.ProviderParcel.CREATOR);
            }

            @Override
            public void setActive(String bdAddr, boolean active) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                data.writeBoolean(active);
                // setActive uses command 7 rather than the next number after fetch; the code, not
                // the method order, is what the receiver matches.
                remote.invoke(7, data, 0);
            }

            @Override
            public void configure(String bdAddr, String config, boolean oad) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                data.writeString(config);
                // Arguments go as address, config string, then the oad flag, and the receiving
                // side has to read them in that order.
                data.writeBoolean(oad);
                remote.invoke(2, data, 0);
            }

            @Override
            public void remove(String bdAddr) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(bdAddr);
                remote.invoke(3, data, 0);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    io.selrera.service.jidl.jidl.parcels.mirrors.providers.ProviderParcel fetch(String bdAddr) throws RemoteException;

    void setActive(String bdAddr, boolean active) throws RemoteException;

    void configure(String bdAddr, String config, boolean oad) throws RemoteException;

    void remove(String bdAddr) throws RemoteException;
}
