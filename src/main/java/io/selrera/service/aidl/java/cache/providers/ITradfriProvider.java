/*
 * Marshals six remote calls for one provider. The implementing side extends Stub, which routes
 * codes 1 to 6 to the matching method. Callers in other processes get a Proxy from asInterface,
 * and it writes each call into a parcel and waits for the reply. Three of the calls carry a
 * callback binder, so their outcomes arrive later as calls into the caller's process rather than
 * in the reply. The descriptor, the code order and each method's argument order must stay
 * identical on both sides.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: IKEATradfriProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ITradfriProvider extends IInterface {
    void setAction(IScanCallback aidlScanCallback) throws RemoteException;

    void authenticate(String gatewayMac, String code, IAuthenticateCallback aidlAuthCallback) throws RemoteException;

    void refresh(String gatewayMac, IRefreshCallback aidlRefreshCallback) throws RemoteException;

    void open(String deviceId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void setProvider(io.selrera.service.aidl.java.aidl.cache.providers.IKEATradfriProviderParceler.TradfriSettingsWrapper aidlSettings) throws RemoteException;

    abstract class Stub extends Binder implements ITradfriProvider {
        /**
         * Token that both the Proxy and the Stub must share; enforceInterface rejects requests
         * that carry any other value.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.ITradfriProvider";

        public Stub() {
            // Makes a same-process queryLocalInterface return this object, so asInterface does not
            // wrap it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITradfriProvider asInterface(IBinder obj) {
            // null maps to null, a local binder to the implementation itself, and anything else to
            // a new Proxy.
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITradfriProvider ? (ITradfriProvider) iin : new Proxy(obj);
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
            // Codes follow the declaration order: setAction is 1 and setProvider is 6. Proxy uses
            // the same numbers.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // setAction carries nothing but the callback binder; a null binder gives a
                    // null callback.
                    IScanCallback _aidlScanCallback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    setAction(_aidlScanCallback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings and then a binder, in the order the Proxy wrote them. A null
                    // string arrives as null.
                    String _gatewayMac = data.readString();
                    String _code = data.readString();
                    IAuthenticateCallback _aidlAuthCallback = IAuthenticateCallback.Stub.asInterface(data.readStrongBinder());
                    authenticate(_gatewayMac, _code, _aidlAuthCallback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _gatewayMac = data.readString();
                    // A string followed by a callback binder, matching the Proxy's write order for
                    // refresh.
                    IRefreshCallback _aidlRefreshCallback = IRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refresh(_gatewayMac, _aidlRefreshCallback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    open(_deviceId);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // The nonzero test turns the 1 or 0 written by Proxy back into a boolean.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 yields null settings with no further reads. Otherwise the
                    // wrapper's CREATOR rebuilds it from the following fields.
                    io.selrera.service.aidl.java.aidl.cache.providers.IKEATradfriProviderParceler.TradfriSettingsWrapper _aidlSettings = data.readInt() != 0 ? io.selrera.service.aidl.java.aidl.cache.providers.IKEATradfriProviderParceler.TradfriSettingsWrapper.CREATOR.createFromParcel(data) : null;
                    setProvider(_aidlSettings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 6 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITradfriProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setAction(IScanCallback aidlScanCallback) throws RemoteException {
                // Both parcels are pooled objects, returned in finally whether or not the
                // transaction succeeds.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(aidlScanCallback != null ? aidlScanCallback.asBinder() : null);
                    // Synchronous: the thread waits for the remote setAction to return before
                    // readException checks the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authenticate(String gatewayMac, String code, IAuthenticateCallback aidlAuthCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gatewayMac);
                    _data.writeString(code);
                    // The callback's binder goes last, after both strings, as case 2 reads it.
                    _data.writeStrongBinder(aidlAuthCallback != null ? aidlAuthCallback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh(String gatewayMac, IRefreshCallback aidlRefreshCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gatewayMac);
                    // A null callback is sent as a null binder, which the stub decodes back to
                    // null.
                    _data.writeStrongBinder(aidlRefreshCallback != null ? aidlRefreshCallback.asBinder() : null);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void open(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    // readException rethrows any exception the remote open reported; otherwise the
                    // call returns with nothing to read.
                    remote.transact(4, _data, _reply, 0);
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
                    // true is encoded as 1 and false as 0.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProvider(io.selrera.service.aidl.java.aidl.cache.providers.IKEATradfriProviderParceler.TradfriSettingsWrapper aidlSettings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag and then the wrapper's own fields, which its
                    // CREATOR must read back in the same layout.
                    if (aidlSettings != null) {
                        _data.writeInt(1);
                        aidlSettings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
