/*
 * Marshals five provider calls between processes. Stub, extended by the implementation that serves
 * them, dispatches each incoming code, 1 to 5, to its method. Proxy, which asInterface returns for
 * a binder from another process, turns each call into a blocking transaction. Codes, argument
 * order and the descriptor string are the whole contract between the two halves, and they must
 * change together. The layout matches ITelldusProvider's, and the refresh callback likewise
 * crosses as a binder, so the serving side can call back into the registering process later.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: TimelyProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ITimelyProvider extends IInterface {
    void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException;

    void registerRefreshCallback(TimelyProviderRefreshCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.TimelyProviderParceler.TimelySettingsParcel settings) throws RemoteException;

    abstract class Stub extends Binder implements ITimelyProvider {
        /**
         * Must be identical on both sides of the connection. enforceInterface throws if an
         * incoming request carries a different token.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.TimelyProvider2";

        public Stub() {
            // Registration that lets asInterface hand back this object itself, instead of a Proxy,
            // for a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITimelyProvider asInterface(IBinder obj) {
            // Returns null for null, the local implementation when queryLocalInterface finds one,
            // and otherwise a fresh Proxy around the binder.
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITimelyProvider ? (ITimelyProvider) iin : new Proxy(obj);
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
            // Each case reads only the fields its Proxy method wrote, in the same order. Reading
            // one field too many or too few shifts every later value.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _clientId = data.readString();
                    String _clientSecret = data.readString();
                    String _accessToken = data.readString();
                    String _refreshToken = data.readString();
                    authorize(_clientId, _clientSecret, _accessToken, _refreshToken);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder becomes a Proxy here when it comes from another process,
                    // so calls on it go back to the registering process.
                    TimelyProviderRefreshCallback _callback = TimelyProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    registerRefreshCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes 1 or 0 as true or false; any nonzero value counts as true.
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
                    // Reads the presence flag first; on 0 the settings argument is null and
                    // CREATOR is never called.
                    io.selrera.service.aidl.java.aidl.cache.providers.TimelyProviderParceler.TimelySettingsParcel _settings = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.TimelyProviderParceler.TimelySettingsParcel) io.selrera.service.aidl.java.aidl.cache.providers.TimelyProviderParceler.TimelySettingsParcel.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 5 are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITimelyProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                // Obtained from the pool and recycled in finally, on both the normal path and the
                // failing path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(clientSecret);
                    _data.writeString(accessToken);
                    _data.writeString(refreshToken);
                    // Blocks until the remote method returns, because flag 0 requests a two-way
                    // call. Remote failures come back through readException.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerRefreshCallback(TimelyProviderRefreshCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder is written, or null when the callback is null, matching case
                    // 2's readStrongBinder.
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
            public void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.TimelyProviderParceler.TimelySettingsParcel settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null settings are sent as a single 0; otherwise a 1 is followed by the
                    // settings' own fields.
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
