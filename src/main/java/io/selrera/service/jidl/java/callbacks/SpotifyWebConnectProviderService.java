/*
 * Drives a web-connect provider through the rpc layer: setting its enabled flag and settings,
 * authorizing with client credentials and tokens, refreshing, unauthorizing, searching media and
 * listing devices. Callers obtain a proxy from Stub.asInterface. Each method writes its arguments
 * into a new Parcel and invokes the code listed on the interface, with flag 0. A server subclasses
 * Stub, and onTransact reads each argument back in write order before calling the matching method.
 * Three of the methods pass a callback as a binder, which the server turns back into a proxy of
 * that callback type to send replies.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsParcel;

/**
 * Codes don't follow declaration order. setDisabled is 0, unauthorize is 1, setProviderConfig is 2,
 * authorize is 3, refresh is 4, searchMedia is 5 and
 * getDevices is 6.
 */
public interface SpotifyWebConnectProviderService extends IInterface {
    void setDisabled(boolean disabled) throws RemoteException;
    void setProviderConfig(SettingsParcel settings) throws RemoteException;
    void authorize(String clientId, String clientSecret, String token, String refreshToken) throws RemoteException;
    void refresh(SpotifySuccessErrorCallback callback) throws RemoteException;
    void unauthorize() throws RemoteException;
    void searchMedia(String query, int limit, SpotifyThreeListsCallback callback) throws RemoteException;
    void getDevices(SpotifyItemsCallback callback) throws RemoteException;

abstract class Stub extends Binder implements SpotifyWebConnectProviderService {
    static public SpotifyWebConnectProviderService asInterface(IBinder remote) {
        return new SpotifyWebConnectProviderServiceProxy(remote);
    }

    private static class SpotifyWebConnectProviderServiceProxy implements SpotifyWebConnectProviderService {
        private IBinder binder;

        public SpotifyWebConnectProviderServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeBoolean(disabled);
            // setDisabled and setProviderConfig use codes 0 and 2, the same pairing
            // SonosProviderService uses.
            binder.invoke(0, _parcel, 0);
        }
        @Override
        public void setProviderConfig(SettingsParcel settings) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeTypedObject(settings);
            // Case 2 rebuilds the settings with SettingsParcel.CREATOR. This SettingsParcel comes
            // from SpotifyWebConnectProviderParceler and is not the same-named type used by
            // SonosProviderService.
            binder.invoke(2, _parcel, 0);
        }
        @Override
        public void authorize(String clientId, String clientSecret, String token, String refreshToken) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Four strings in the order clientId, clientSecret, token, refreshToken. Case 3 reads
            // four strings in that order, so a swap on either side goes unnoticed.
            _parcel.writeString(clientId);
            _parcel.writeString(clientSecret);
            _parcel.writeString(token);
            _parcel.writeString(refreshToken);
            binder.invoke(3, _parcel, 0);
        }
        @Override
        public void refresh(SpotifySuccessErrorCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Case 4 turns this binder back into a proxy with
            // SpotifySuccessErrorCallback.Stub.asInterface.
            _parcel.writeInterface(callback);
            binder.invoke(4, _parcel, 0);
        }
        @Override
        public void unauthorize() throws RemoteException {
            Parcel _parcel = new Parcel();

            // Nothing is written, so code 1 alone selects unauthorize.
            binder.invoke(1, _parcel, 0);
        }
        @Override
        public void searchMedia(String query, int limit, SpotifyThreeListsCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Case 5 reads query, limit and callback back as readString, readInt and readBinder,
            // so the three writes must keep this order.
            _parcel.writeString(query);
            _parcel.writeInt(limit);
            _parcel.writeInterface(callback);
            binder.invoke(5, _parcel, 0);
        }
        @Override
        public void getDevices(SpotifyItemsCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Case 6 reads only a binder, which becomes a SpotifyItemsCallback proxy through
            // SpotifyItemsCallback.Stub.asInterface.
            _parcel.writeInterface(callback);
            binder.invoke(6, _parcel, 0);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Cases are matched by code, not by position, so case 1 placed after case 4 still
        // dispatches correctly. Unknown codes go to Binder.onTransact, and known ones reply with
        // an empty Parcel.
        switch(code) {
            case 0: {
                setDisabled(parcel.readBoolean());
                return new Parcel();
            }
            case 2: {
                setProviderConfig(parcel.<SettingsParcel>readTypedObject(SettingsParcel.CREATOR));
                return new Parcel();
            }
            case 3: {
                // Java evaluates these four reads left to right, filling clientId, clientSecret,
                // token and refreshToken in order.
                authorize(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                return new Parcel();
            }
            case 4: {
                refresh(SpotifySuccessErrorCallback.Stub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 1: {
                unauthorize();
                return new Parcel();
            }
            case 5: {
                // The server gets a SpotifyThreeListsCallback proxy built from the third value
                // read, after query and limit.
                searchMedia(parcel.readString(), parcel.readInt(), SpotifyThreeListsCallback.Stub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 6: {
                getDevices(SpotifyItemsCallback.Stub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
