/*
 * Lets one process control a provider in another process over binder: starting a scan, refreshing
 * through a gateway, removing a device, enabling or disabling it, and pushing settings.
 * Stub.asInterface returns either the local Stub or a Proxy. The Proxy writes the interface token
 * and the arguments into a Parcel, makes a blocking numbered transaction, and rethrows any
 * exception found in the reply. On the serving side, onTransact verifies the token, reads the
 * arguments in the same order and calls the subclass's method. Scan and refresh results do not
 * come back in the reply; they come through the callback binders passed in, which the server can
 * call.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: LifxLanProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ILifxRemoteProvider extends IInterface {
    /**
     * The scan callback travels as a binder, so the server can report found devices back into the
     * caller's process.
     */
    void startScan(ILifxScanCallback aidlScanCallback) throws RemoteException;

    /**
     * The gateway MAC string is written before the callback binder, and the server must read them
     * back in that order.
     */
    void refresh(String gatewayMac, ILifxRefreshCallback aidlRefreshCallback) throws RemoteException;

    void removeDevice(String deviceId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.LifxLanProviderParceler.LifxSettingsWrapper settingsWrapper) throws RemoteException;

    abstract class Stub extends Binder implements ILifxRemoteProvider {
        /**
         * Every transaction carries this token first; enforceInterface rejects calls whose token
         * differs.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.ILifxRemoteProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILifxRemoteProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process resolves to the Stub itself; a binder from another
            // process is wrapped in a new Proxy.
            return iin instanceof ILifxRemoteProvider ? (ILifxRemoteProvider) iin : new Proxy(obj);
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
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields null when the caller sent no callback, and
                    // asInterface then returns null as well.
                    ILifxScanCallback _aidlScanCallback = ILifxScanCallback.Stub.asInterface(data.readStrongBinder());
                    startScan(_aidlScanCallback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read before the callback binder, in the same order that Proxy.refresh wrote
                    // them.
                    String _gatewayMac = data.readString();
                    ILifxRefreshCallback _aidlRefreshCallback = ILifxRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refresh(_gatewayMac, _aidlRefreshCallback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    removeDevice(_deviceId);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero value counts as true; the Proxy only ever writes 1 or 0.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 marker yields null. Otherwise CREATOR rebuilds the wrapper from the
                    // bytes that follow.
                    io.selrera.service.aidl.java.aidl.cache.providers.LifxLanProviderParceler.LifxSettingsWrapper _settingsWrapper = data.readInt() != 0 ? io.selrera.service.aidl.java.aidl.cache.providers.LifxLanProviderParceler.LifxSettingsWrapper.CREATOR.createFromParcel(data) : null;
                    setSettings(_settingsWrapper);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code is left to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILifxRemoteProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startScan(ILifxScanCallback aidlScanCallback) throws RemoteException {
                // The pooled parcels are returned in finally, whether the call succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(aidlScanCallback != null ? aidlScanCallback.asBinder() : null);
                    // Blocking call with flags 0: the caller waits while startScan runs on the
                    // server.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception carried in the reply. A reply written by
                    // writeNoException passes quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh(String gatewayMac, ILifxRefreshCallback aidlRefreshCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gatewayMac);
                    // Writes the callback's binder, or a null binder when no callback is given.
                    _data.writeStrongBinder(aidlRefreshCallback != null ? aidlRefreshCallback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeDevice(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // deviceId may be null, because Parcel strings carry null through to
                    // removeDevice.
                    _data.writeString(deviceId);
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
                    // Encodes the flag as 1 or 0 for the readInt in case 4.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.LifxLanProviderParceler.LifxSettingsWrapper settingsWrapper) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence marker lets a null wrapper cross without calling writeToParcel
                    // on it.
                    if (settingsWrapper != null) {
                        _data.writeInt(1);
                        settingsWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 5 pairs with the case that parses the wrapper on the serving side.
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
