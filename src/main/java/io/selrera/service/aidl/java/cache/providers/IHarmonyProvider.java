/*
 * Exposes a provider's control operations over binder as blocking two-way calls. Besides
 * authorize, setDisabled, unauthorize and setProvider, it lets a caller register an
 * IHarmonyRefreshCallback. That callback travels as a binder object, so the serving side can later
 * call back into the registrant's process. Each Proxy method writes the interface token and
 * arguments, transacts with a code and reads the reply status. The Stub's onTransact reads the
 * fields back in the same order and calls the implementation. Codes 1 to 5 follow declaration
 * order and must be identical on both ends.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: HarmonyProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface IHarmonyProvider extends IInterface {
    void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException;

    void setRefreshCallback(IHarmonyRefreshCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setProvider(io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel abstractSettingsParcel) throws RemoteException;

    abstract class Stub extends Binder implements IHarmonyProvider {
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IHarmonyProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder belongs to this process,
         * and a marshalling Proxy for any other binder.
         */
        public static IHarmonyProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IHarmonyProvider ? (IHarmonyProvider) iin : new Proxy(obj);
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
            // Every case checks the interface token first, reads its arguments in the Proxy's
            // write order, and ends with writeNoException so the caller's readException finds a
            // clean status. Unknown codes go to Binder's default handling.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // clientId, clientSecret and accessToken are read in write order. Being the
                    // same type, a reordering on one side only would silently swap the values.
                    String _clientId = data.readString();
                    String _clientSecret = data.readString();
                    String _accessToken = data.readString();
                    authorize(_clientId, _clientSecret, _accessToken);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is turned back into a callback by
                    // IHarmonyRefreshCallback.Stub.asInterface. A null binder gives a null
                    // callback. A binder from this process gives the caller's own object.
                    // Otherwise it gives a Proxy whose calls are one-way transactions to the
                    // registrant.
                    IHarmonyRefreshCallback _callback = IHarmonyRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    setRefreshCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true; the Proxy sends 1 or 0.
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
                    // The int before the settings tells whether a HarmonySettingsParcel follows.
                    // With 0, nothing else is read and setProvider receives null.
                    io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel _abstractSettingsParcel = data.readInt() != 0 ? io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel.CREATOR.createFromParcel(data) : null;
                    setProvider(_abstractSettingsParcel);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHarmonyProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(clientSecret);
                    _data.writeString(accessToken);
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the Stub recorded in the reply instead of the
                    // no-exception marker.
                    _reply.readException();
                } finally {
                    // Recycling in finally keeps both pooled Parcels from leaking when the
                    // transaction fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRefreshCallback(IHarmonyRefreshCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the callback's binder rather than the object, so the other process
                    // can call it. A null callback is sent as a null binder and arrives as null.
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
            public void setProvider(io.selrera.service.aidl.java.aidl.cache.providers.HarmonyProviderParceler.HarmonySettingsParcel abstractSettingsParcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the settings contents, or just 0 for null, matching the
                    // presence check in case 5.
                    if (abstractSettingsParcel != null) {
                        _data.writeInt(1);
                        abstractSettingsParcel.writeToParcel(_data, 0);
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

    /** The same stub under the name that some callers use. */
    abstract class HarmonyProviderStub extends Stub {
    }
}
