/*
 * Defines the Binder contract for one provider's remote control, along with both halves of its
 * marshalling. An implementation extends Stub, whose onTransact unpacks each incoming transaction
 * and calls the matching abstract method. Proxy is what asInterface hands out for a binder that
 * lives in another process; it packs each call into a Parcel and sends it as a numbered
 * transaction. The two halves share the descriptor string and the transaction codes 1 to 7, and
 * Proxy must write each argument in exactly the order Stub reads it. Callback arguments travel as
 * binders, so results come back later through calls on those callbacks, not through the reply.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: SpotifyWebConnectProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ISpotifyWebConnectProvider extends IInterface {
    void authorize(String a, String b, String c, String d) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsHolder settings) throws RemoteException;

    void setRefreshCallback(SpotifyWebConnectProviderRefreshCallback refreshCallback) throws RemoteException;

    void connect(String query, int searchType, SpotifySearchMediaCallback callback) throws RemoteException;

    void getDevices(SpotifyWebConnectProviderGetDevicesCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISpotifyWebConnectProvider {
        /**
         * Interface token written at the head of every request and checked by enforceInterface.
         * The serving process and the calling process must use the identical string, or every call
         * other than INTERFACE_TRANSACTION is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.SpotifyWebConnectProvider2";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on it returns
            // the object itself within the same process and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISpotifyWebConnectProvider asInterface(IBinder obj) {
            // A null binder gives null. A local binder gives the implementation itself, so calls
            // run directly with no parceling. Any other binder gets a new Proxy on every call.
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISpotifyWebConnectProvider ? (ISpotifyWebConnectProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any case runs, so a caller can learn
            // which interface this binder serves without sending an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes 1 to 7 follow the declaration order of the abstract methods and must match the
            // numbers Proxy passes to transact. Renumbering one side alone sends calls to the
            // wrong method.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _a = data.readString();
                    String _b = data.readString();
                    String _c = data.readString();
                    String _d = data.readString();
                    authorize(_a, _b, _c, _d);
                    // Marks success in the reply. If the implementation throws, this line is
                    // skipped and the exception leaves onTransact, where Binder's dispatch can
                    // write it into the reply for the caller's readException to rethrow.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: Proxy writes 1 for true and 0 for false, and any
                    // nonzero value reads as true. For example, setDisabled(true) arrives as 1 and
                    // becomes true here.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    unauthorize();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a settings object follows. A value of 0 means
                    // null and that nothing else was written; any other value means the holder's
                    // CREATOR reads its fields from the rest of the parcel.
                    io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsHolder _settings = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsHolder) io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsHolder.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder. asInterface turns a null binder into null
                    // and a binder from the caller's process into a Proxy, so later calls on the
                    // callback travel back to the caller.
                    SpotifyWebConnectProviderRefreshCallback _refreshCallback = SpotifyWebConnectProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    setRefreshCallback(_refreshCallback);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _query = data.readString();
                    int _searchType = data.readInt();
                    // Arguments are read in the order Proxy wrote them: query, then search type,
                    // then the callback binder.
                    SpotifySearchMediaCallback _callback = SpotifySearchMediaCallback.Stub.asInterface(data.readStrongBinder());
                    connect(_query, _searchType, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    SpotifyWebConnectProviderGetDevicesCallback _callback = SpotifyWebConnectProviderGetDevicesCallback.Stub.asInterface(data.readStrongBinder());
                    getDevices(_callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which covers framework
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpotifyWebConnectProvider {
            /**
             * The only state a Proxy holds; every method sends its transaction through this
             * binder.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(String a, String b, String c, String d) throws RemoteException {
                // Both parcels come from the framework's pool and are handed back in finally, even
                // when transact or readException throws. Neither may be touched after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(a);
                    _data.writeString(b);
                    _data.writeString(c);
                    _data.writeString(d);
                    // Flag 0 makes the call synchronous: the calling thread blocks until the
                    // remote onTransact returns. readException then rethrows any exception the
                    // remote side reported, and a dead remote process surfaces as a
                    // RemoteException.
                    remote.transact(1, _data, _reply, 0);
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
                    // Encodes the boolean as 1 or 0, matching the nonzero test in case 2.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(2, _data, _reply, 0);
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
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.SpotifyWebConnectProviderParceler.SettingsHolder settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag before the body so the stub can produce null
                    // without reading further. The holder's writeToParcel must write exactly what
                    // its CREATOR reads back.
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRefreshCallback(SpotifyWebConnectProviderRefreshCallback refreshCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, or a null binder when no callback is given; the
                    // stub turns the null back into null.
                    _data.writeStrongBinder(refreshCallback != null ? refreshCallback.asBinder() : null);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(String query, int searchType, SpotifySearchMediaCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    _data.writeInt(searchType);
                    // Written after the string and the int, to match the read order in case 6.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDevices(SpotifyWebConnectProviderGetDevicesCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Nothing but the exception header comes back in the reply, so any device
                    // result can reach the caller only through the callback.
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class SpotifyWebConnectProviderStub extends Stub {
    }
}
