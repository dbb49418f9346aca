/*
 * Client side of a Wi-Fi control service. asInterface wraps a binder in a Proxy. Each method packs
 * its arguments into a fresh parcel in parameter order, calls invoke with its own fixed
 * transaction code, and decodes the reply only for methods that return a value. Callback
 * registrations pass a Stub through writeInterface, so the service can call back into the client.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.wifi.WiFiNetworkParcel;
import io.selrera.service.jidl.jidl.parcels.wifi.WiFiStatusParcel;

public interface WifiController extends IInterface {
    void registerItemsCallback(ItemsCallback callback) throws RemoteException;

    void registerResultCallback(WiFiNetworkParcel item, ResultCallback callback) throws RemoteException;

    void registerStateCallback(String address, WifiStateCallback callback) throws RemoteException;

    void setPayload(byte[] payload) throws RemoteException;

    String getNetworkName() throws RemoteException;

    WiFiStatusParcel getDetails() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void connect(String address) throws RemoteException;

    abstract class Stub extends Binder implements WifiController {

        /**
         * Returns a new Proxy on each call and uses the binder as given.
         */
        public static WifiController asInterface(IBinder iBinder) {
            return new Proxy(iBinder);
        }

        private static class Proxy implements WifiController {

            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public WiFiStatusParcel getDetails() throws RemoteException {
                // Code 7 takes no arguments. The reply is one typed object rebuilt through
                // WiFiStatusParcel.CREATOR.
                return remote.invoke(7, new Parcel(), 0).readTypedObject(WiFiStatusParcel.CREATOR);
            }

            @Override
            public void registerStateCallback(String address, WifiStateCallback wifiStateCallback) throws RemoteException {
                Parcel p = new Parcel();
                // The address is written before the callback, so the reader of code 1 has to take
                // them in this order.
                p.writeString(address);
                p.writeInterface(wifiStateCallback);
                remote.invoke(1, p, 0);
            }

            @Override
            public void connect(String address) throws RemoteException {
                Parcel p = new Parcel();
                p.writeString(address);
                // Code 2 carries only the address string, and its reply is ignored.
                remote.invoke(2, p, 0);
            }

            @Override
            public void registerItemsCallback(ItemsCallback callback) throws RemoteException {
                Parcel p = new Parcel();
                p.writeInterface(callback);
                remote.invoke(3, p, 0);
            }

            @Override
            public void registerResultCallback(WiFiNetworkParcel network, ResultCallback callback) throws RemoteException {
                Parcel p = new Parcel();
                // Code 9 sends the network parcel first and then the callback reference.
                p.writeTypedObject(network);
                p.writeInterface(callback);
                remote.invoke(9, p, 0);
            }

            @Override
            public void setPayload(byte[] payload) throws RemoteException {
                Parcel p = new Parcel();
                // Sends the length and then one byte per write. A 3-byte payload becomes the int 3
                // followed by three byte values under code 5. A null payload throws
                // NullPointerException before invoke is reached.
                p.writeInt(payload.length);
                for(int i = 0; i < payload.length; i++) p.writeByte(payload[i]);
                remote.invoke(5, p, 0);
            }

            @Override
            public boolean isConnected() throws RemoteException {
                // Codes 10 and 11 send empty requests and read a boolean and a string,
                // respectively, from the reply.
                return remote.invoke(10, new Parcel(), 0).readBoolean();
            }

            @Override
            public String getNetworkName() throws RemoteException {
                return remote.invoke(11, new Parcel(), 0).readString();
            }

        }

    }

}
