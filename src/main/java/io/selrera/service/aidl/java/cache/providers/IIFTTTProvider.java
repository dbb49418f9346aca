/*
 * Exposes a provider's tag and settings operations over binder as blocking two-way calls.
 * refreshTags, addTag and deleteTag each carry a callback object alongside their arguments. The
 * reply to those three calls holds only the exception status, so any result must come back through
 * the callback the caller supplied. setDisabled and setConfig pass a boolean and a nullable
 * SettingsParcel. Each Proxy method writes the token and arguments, transacts with its code and
 * reads the status. The Stub's onTransact mirrors that order; codes 1 to 5 follow declaration
 * order.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: IFTTTProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface IIFTTTProvider extends IInterface {
    void refreshTags(IFTTTProviderRefreshTagsCallback callback) throws RemoteException;

    void addTag(String name, IFTTTProviderAddTagCallback callback) throws RemoteException;

    void deleteTag(int id, IFTTTProviderDeleteTagCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void setConfig(io.selrera.service.aidl.java.aidl.cache.providers.IFTTTProviderParceler.SettingsParcel config) throws RemoteException;

    abstract class Stub extends Binder implements IIFTTTProvider {
        /**
         * Each Proxy call writes this string and each case enforces it, and asInterface looks up
         * local objects by it, so both processes must use exactly this value.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.IFTTTProvider2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local Stub for a binder in this process, and a Proxy
         * otherwise.
         */
        public static IIFTTTProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IIFTTTProvider ? (IIFTTTProvider) iin : new Proxy(obj);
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
            // Each case verifies the token, rebuilds arguments in the order the Proxy wrote them,
            // calls the implementation, then writes the no-exception status for readException on
            // the caller's side.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is rebuilt by the callback's own
                    // asInterface. A null binder becomes a null callback. A binder from this
                    // process becomes the caller's own object. Otherwise it becomes a Proxy that
                    // sends one-way transactions back.
                    IFTTTProviderRefreshTagsCallback _callback = IFTTTProviderRefreshTagsCallback.Stub.asInterface(data.readStrongBinder());
                    refreshTags(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The name precedes the callback binder, matching the Proxy's addTag write
                    // order.
                    String _name = data.readString();
                    IFTTTProviderAddTagCallback _callback = IFTTTProviderAddTagCallback.Stub.asInterface(data.readStrongBinder());
                    addTag(_name, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // The tag id int is read before the callback binder, the same order in which
                    // deleteTag writes them.
                    int _id = data.readInt();
                    IFTTTProviderDeleteTagCallback _callback = IFTTTProviderDeleteTagCallback.Stub.asInterface(data.readStrongBinder());
                    deleteTag(_id, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero int reads as true; the Proxy writes 1 or 0.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 1 marker means a SettingsParcel follows and its CREATOR rebuilds it. With
                    // 0, nothing more is read and setConfig receives null.
                    io.selrera.service.aidl.java.aidl.cache.providers.IFTTTProviderParceler.SettingsParcel _config = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.IFTTTProviderParceler.SettingsParcel) io.selrera.service.aidl.java.aidl.cache.providers.IFTTTProviderParceler.SettingsParcel.CREATOR.createFromParcel(data) : null;
                    setConfig(_config);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIFTTTProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshTags(IFTTTProviderRefreshTagsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the serving process can call back into this
                    // one. A null callback goes as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    // Throws if the Stub's reply records an exception instead of the no-exception
                    // marker.
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are recycled even when the transaction or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addTag(String name, IFTTTProviderAddTagCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteTag(int id, IFTTTProviderDeleteTagCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(io.selrera.service.aidl.java.aidl.cache.providers.IFTTTProviderParceler.SettingsParcel config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence int must precede the contents, since case 5 decides from it
                    // whether to read a SettingsParcel.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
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
