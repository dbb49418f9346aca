/*
 * Defines a seven-method binder interface and the code that carries its calls across processes.
 * Stub.asInterface yields either the local Stub or a Proxy around a remote binder. The Proxy
 * writes the interface token and each argument into a Parcel and calls transact with the method's
 * code. Stub.onTransact reads them back in the same order and dispatches to the abstract method.
 * Two methods pass callback objects as binders, which lets the serving side call back into the
 * caller later. All seven calls are synchronous, and a remote exception written into the reply is
 * rethrown to the caller.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: SpotifyProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ISpotifyProvider extends IInterface {
    /**
     * The five string arguments are sent and read positionally. Swapping two parameters in the
     * signature without changing both sides would hand one value to the wrong name.
     */
    void authorize(String listener, String state, String clientID, String redirectURL, String launcherActivity) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void checkInstalled() throws RemoteException;

    void registerPlaylistsCallback(ISpotifyUserPlaylistsCallback callback) throws RemoteException;

    void unauthorize() throws RemoteException;

    void searchTracks(String query, int offset, int limit, ISpotifySearchTracksCallback callback) throws RemoteException;

    void configure(io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.SettingsParcel parcel) throws RemoteException;

    abstract class Stub extends Binder implements ISpotifyProvider {
        /**
         * Written as the token of every proxy call and checked by enforceInterface. Both processes
         * must agree on it exactly.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.ISpotifyProvider";

        public Stub() {
            // Registers this object so that queryLocalInterface with DESCRIPTOR finds it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null input, the Stub itself for a binder in this process, and otherwise
         * a new Proxy that forwards every call through transact.
         */
        public static ISpotifyProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISpotifyProvider ? (ISpotifyProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies with DESCRIPTOR when the framework asks which interface this binder
            // implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case number is the code the matching Proxy method passes to transact: authorize
            // 1, setDisabled 2, checkInstalled 3, registerPlaylistsCallback 4, unauthorize 5,
            // searchTracks 6, configure 7. Declaration order in the interface matches these codes.
            switch (code) {
                case 1: {
                    // Throws a SecurityException if the token differs from DESCRIPTOR, so no
                    // argument is read from a foreign parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // The strings are read in the order the proxy wrote them: listener, state,
                    // clientID, redirectURL, launcherActivity. Reordering either side shifts every
                    // later value.
                    String _listener = data.readString();
                    String _state = data.readString();
                    String _clientID = data.readString();
                    String _redirectURL = data.readString();
                    String _launcherActivity = data.readString();
                    authorize(_listener, _state, _clientID, _redirectURL, _launcherActivity);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    checkInstalled();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Turns the received binder back into a callback. A null binder gives a null
                    // callback, and a binder from this same process gives the original Stub object
                    // rather than a Proxy.
                    ISpotifyUserPlaylistsCallback _callback = ISpotifyUserPlaylistsCallback.Stub.asInterface(data.readStrongBinder());
                    registerPlaylistsCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    unauthorize();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads query, offset, limit and then the callback binder, the same order as
                    // the Proxy writes them. Offset and limit arrive unchanged and are not
                    // range-checked here.
                    String _query = data.readString();
                    int _offset = data.readInt();
                    int _limit = data.readInt();
                    ISpotifySearchTracksCallback _callback = ISpotifySearchTracksCallback.Stub.asInterface(data.readStrongBinder());
                    searchTracks(_query, _offset, _limit, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence marker first: 0 passes null to configure, and any other
                    // value is followed by the SettingsParcel body.
                    io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.SettingsParcel _parcel = data.readInt() != 0 ? io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.SettingsParcel.CREATOR.createFromParcel(data) : null;
                    configure(_parcel);
                    // Only reached when the method returned normally. The proxy's readException
                    // reads this header.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpotifyProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(String listener, String state, String clientID, String redirectURL, String launcherActivity) throws RemoteException {
                // Parcels are taken from a pool and recycled in the finally block, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(listener);
                    _data.writeString(state);
                    _data.writeString(clientID);
                    _data.writeString(redirectURL);
                    _data.writeString(launcherActivity);
                    // Flag 0 makes the caller wait until the remote authorize has returned.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded, and otherwise returns
                    // normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends true as 1 and false as 0.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkInstalled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerPlaylistsCallback(ISpotifyUserPlaylistsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the serving process can call it later. A null
                    // callback is sent as a null binder and arrives as null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void searchTracks(String query, int offset, int limit, ISpotifySearchTracksCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    _data.writeInt(offset);
                    _data.writeInt(limit);
                    // The callback binder is written last, after query, offset and limit, matching
                    // the reads in case 6.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void configure(io.selrera.service.aidl.android.aidl.cache.providers.SpotifyProviderParceler.SettingsParcel parcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the parcel's contents, or only 0 when parcel is null, so the
                    // stub knows whether to create an object.
                    if (parcel != null) {
                        _data.writeInt(1);
                        parcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
