/*
 * Mirrors a provider control interface over Binder with five calls. Here the upload call takes a
 * refresh token and authorization takes three strings. Stub.asInterface hands callers either the
 * local object or a Proxy. The Proxy marshals each call into a parcel tagged with the interface
 * token and a transaction code. Stub.onTransact decodes the parcel by that code and invokes the
 * subclass's method. Both sides must agree on the descriptor, the codes and the argument order,
 * because nothing else in the parcel says which field is which.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: RunkeeperProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface IRunkeeperProvider extends IInterface {
    /**
     * Passing null is allowed; the Proxy then writes only a 0 flag and the serving side receives
     * null.
     */
    void setSettings(io.selrera.service.aidl.android.aidl.cache.providers.RunkeeperProviderParceler.SettingsParcel settings) throws RemoteException;

    /**
     * The refresh token is sent as a plain string, and the callback is sent as a binder the
     * serving side can use to reach the caller.
     */
    void startUpload(String refreshToken, RunkeeperUploadCallback callback) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    /**
     * Three strings, written and read back in this order.
     */
    void authorize(String clientId, String clientSecret, String idToken) throws RemoteException;

    /**
     * Serving half. A subclass supplies the five methods, and the constructor registers this
     * object under DESCRIPTOR so that same-process lookups return it directly.
     */
    abstract class Stub extends Binder implements IRunkeeperProvider {
        /**
         * Interface token that Proxy writes and onTransact enforces; a caller built with a
         * different string has its transactions rejected by enforceInterface.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.RunkeeperProvider2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder whose local interface is already an
         * IRunkeeperProvider is used directly; any other is wrapped in a Proxy.
         */
        public static IRunkeeperProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IRunkeeperProvider ? (IRunkeeperProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query from a peer before any argument decoding.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag yields null. Any other value is followed by the settings fields,
                    // which CREATOR reads starting at the current parcel position.
                    io.selrera.service.aidl.android.aidl.cache.providers.RunkeeperProviderParceler.SettingsParcel _settings = data.readInt() != 0 ? (io.selrera.service.aidl.android.aidl.cache.providers.RunkeeperProviderParceler.SettingsParcel) io.selrera.service.aidl.android.aidl.cache.providers.RunkeeperProviderParceler.SettingsParcel.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    // The Proxy's readException expects this header at the front of the reply.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _refreshToken = data.readString();
                    // The binder read here is the one the Proxy wrote from callback.asBinder(), or
                    // null if no callback was given.
                    RunkeeperUploadCallback _callback = RunkeeperUploadCallback.Stub.asInterface(data.readStrongBinder());
                    startUpload(_refreshToken, _callback);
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
                    // Decodes the Proxy's 1 or 0; any nonzero value counts as disabled.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _clientId = data.readString();
                    String _clientSecret = data.readString();
                    // Reads the third string last, matching the Proxy's write order of client id,
                    // secret, then token.
                    String _idToken = data.readString();
                    authorize(_clientId, _clientSecret, _idToken);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unhandled codes are left to Binder, which returns false for codes it does not
            // recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client half, held by code in another process. Every method writes the token, writes its
         * arguments, then makes a blocking transact with flags 0.
         */
        private static class Proxy implements IRunkeeperProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so the binder can be
                // parcelled again.
                return remote;
            }

            @Override
            public void setSettings(io.selrera.service.aidl.android.aidl.cache.providers.RunkeeperProviderParceler.SettingsParcel settings) throws RemoteException {
                // Parcels are pooled; the finally block recycles both on success and on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 1 selects the setSettings case on the serving side.
                    remote.transact(1, _data, _reply, 0);
                    // Surfaces any exception the serving side wrote to the reply as an exception
                    // here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUpload(String refreshToken, RunkeeperUploadCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refreshToken);
                    // Null-checks the callback before asking it for its binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes true as 1 and false as 0.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authorize(String clientId, String clientSecret, String idToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(clientSecret);
                    _data.writeString(idToken);
                    // Code 5 with three strings must match the authorize case, which reads exactly
                    // three.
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
