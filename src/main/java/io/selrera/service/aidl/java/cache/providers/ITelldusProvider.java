/*
 * Carries five provider calls across processes. Stub is extended by the serving implementation; it
 * reads each transaction by its code, 1 to 5, and calls the matching method. Proxy is returned by
 * asInterface for a binder from another process; it writes the arguments and sends the transaction
 * synchronously. The two halves agree only through the descriptor, the code numbers and the
 * argument order, so any change to one of these must be made on both sides at once. The refresh
 * callback is passed as a binder, so later calls on it run back in the process that registered it.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: TelldusProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ITelldusProvider extends IInterface {
    void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException;

    void registerRefreshCallback(TelldusProviderRefreshCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.TelldusProviderParceler.TelldusSettingsParcel settings) throws RemoteException;

    abstract class Stub extends Binder implements ITelldusProvider {
        /**
         * Compared with the token at the start of each request; the serving side and the calling
         * side must carry the same string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.TelldusProvider2";

        public Stub() {
            // Lets a same-process lookup through queryLocalInterface find this object directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITelldusProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            // A binder from the same process yields the implementation itself. Only a binder from
            // elsewhere is wrapped in a Proxy, and a null binder gives null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITelldusProvider ? (ITelldusProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The code layout differs from ISpotifyWebConnectProvider: here 2 is
            // registerRefreshCallback and 3 is setDisabled. Each number must be matched against
            // this interface's own Proxy.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Four strings are read in the order Proxy writes them. A null string written
                    // by the caller reads back as null.
                    String _consumerKey = data.readString();
                    String _consumerSecret = data.readString();
                    String _token = data.readString();
                    String _tokenSecret = data.readString();
                    authorize(_consumerKey, _consumerSecret, _token, _tokenSecret);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback; otherwise the caller's callback is
                    // reached through a Proxy.
                    TelldusProviderRefreshCallback _callback = TelldusProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    registerRefreshCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true; Proxy only ever sends 1 or 0.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    unauthorize();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 means null settings with nothing after it. A nonzero flag means
                    // CREATOR reads the fields that writeToParcel wrote.
                    io.selrera.service.aidl.java.aidl.cache.providers.TelldusProviderParceler.TelldusSettingsParcel _settings = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.TelldusProviderParceler.TelldusSettingsParcel) io.selrera.service.aidl.java.aidl.cache.providers.TelldusProviderParceler.TelldusSettingsParcel.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling, which reports them as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITelldusProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException {
                // Pooled parcels; the finally block returns both to the pool even if the
                // transaction fails.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(consumerKey);
                    _data.writeString(consumerSecret);
                    _data.writeString(token);
                    _data.writeString(tokenSecret);
                    // Synchronous call: this thread waits for the remote authorize to finish.
                    // readException rethrows an exception the remote side wrote, or returns
                    // normally after writeNoException.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerRefreshCallback(TelldusProviderRefreshCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // What crosses the process boundary is the callback's binder, not the callback
                    // object itself. Null is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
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
                    // true is sent as 1 and false as 0, which the nonzero test in case 3 reverses.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(3, _data, _reply, 0);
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
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.TelldusProviderParceler.TelldusSettingsParcel settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag first and then the body, the layout that case 5
                    // expects.
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
