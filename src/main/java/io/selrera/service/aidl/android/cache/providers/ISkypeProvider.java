/*
 * Defines a three-method binder interface and the marshalling for both ends of a process boundary.
 * Stub.asInterface gives callers either the Stub itself, when the binder is local, or a Proxy. The
 * Proxy packs the interface token and arguments into a Parcel and sends them with a transaction
 * code. Stub.onTransact unpacks them in the same order and calls the abstract method of that code.
 * Calls are synchronous, so the caller waits for the reply, and an exception recorded in it is
 * rethrown.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: SkypeProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ISkypeProvider extends IInterface {
    void checkInstalled() throws RemoteException;

    void setSettings(io.selrera.service.aidl.android.aidl.cache.providers.SkypeProviderParceler.ParcelableSkypeSettings settings) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    abstract class Stub extends Binder implements ISkypeProvider {
        /**
         * Sent as the token at the head of every call and verified on arrival. Changing it in only
         * one process makes every call fail verification.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.SkypeProvider2";

        public Stub() {
            // Attaching under DESCRIPTOR lets a same-process queryLocalInterface return this
            // object, so local callers bypass Parcel entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder owned by this process gives its Stub. Anything else
         * is wrapped in a new Proxy.
         */
        public static ISkypeProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISkypeProvider ? (ISkypeProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handles the framework's interface query by replying with DESCRIPTOR, ahead of the
            // method codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes 1, 2 and 3 must stay paired with the values the Proxy sends for
            // checkInstalled, setSettings and setDisabled.
            switch (code) {
                case 1: {
                    // Rejects a call whose token is not DESCRIPTOR by throwing a
                    // SecurityException, before reading arguments.
                    data.enforceInterface(DESCRIPTOR);
                    checkInstalled();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int before the settings is a presence marker: 0 yields null, and
                    // anything else is followed by the parcelable body.
                    io.selrera.service.aidl.android.aidl.cache.providers.SkypeProviderParceler.ParcelableSkypeSettings _settings = data.readInt() != 0 ? (io.selrera.service.aidl.android.aidl.cache.providers.SkypeProviderParceler.ParcelableSkypeSettings) io.selrera.service.aidl.android.aidl.cache.providers.SkypeProviderParceler.ParcelableSkypeSettings.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    // Reached only when the method returned without throwing. The header is what
                    // readException checks on the proxy side.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes the boolean from an int; for example 1 or any other nonzero value
                    // gives true.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code is passed to Binder's default handler.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISkypeProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkInstalled() throws RemoteException {
                // Pooled parcels are released in the finally block, whether or not the transaction
                // succeeds.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With flags 0 the call blocks until the remote side has finished.
                    remote.transact(1, _data, _reply, 0);
                    // Throws here if the remote method's failure was recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSettings(io.selrera.service.aidl.android.aidl.cache.providers.SkypeProviderParceler.ParcelableSkypeSettings settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null settings object is sent as the single int 0. Otherwise 1 is written,
                    // then the object's own fields.
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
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
                    // Encodes the boolean as 1 or 0 for case 3 of onTransact.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
