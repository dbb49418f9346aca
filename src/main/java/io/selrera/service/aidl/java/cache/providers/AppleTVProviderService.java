/*
 * Declares the control channel for a provider: start a scan, refresh a target, remove a device,
 * enable or disable, and push settings. A Stub dispatches incoming transactions and a Proxy sends
 * them. All five Proxy methods block (flag 0) and call readException, so a failure on the serving
 * side reaches the caller as an exception. The results of scan and refresh arrive later through
 * the one-way callback binder passed with the call. Transaction codes 1 to 5 follow declaration
 * order, and each Proxy method writes its arguments in the order its onTransact case reads them.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: AppleTVProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface AppleTVProviderService extends IInterface {
    void scan(AppleTVProviderAdvertiseCallback callback) throws RemoteException;

    void refresh(String target, AppleTVProviderRefreshCallback callback) throws RemoteException;

    void removeDevice(String device) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.AppleTVProviderParceler.AppleTVSettingsParcel settings) throws RemoteException;

    abstract class Stub extends Binder implements AppleTVProviderService {
        /**
         * enforceInterface in each case rejects calls carrying another token, so callers and this
         * Stub must agree on this string.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.AppleTVProviderService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppleTVProviderService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null binder gives null; a local Stub is returned as itself, and a remote binder
            // gets a Proxy.
            return iin instanceof AppleTVProviderService ? (AppleTVProviderService) iin : new Proxy(obj);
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
                    // The callback arrives as a raw binder. asInterface gives a one-way proxy when
                    // the caller is in another process, so the implementation can report results
                    // after this call returns; a null binder yields a null callback.
                    AppleTVProviderAdvertiseCallback _callback = AppleTVProviderAdvertiseCallback.Stub.asInterface(data.readStrongBinder());
                    scan(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _target = data.readString();
                    // The target string is read before the callback binder because the Proxy
                    // writes them in that order; swapping either side would misread both.
                    AppleTVProviderRefreshCallback _callback = AppleTVProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refresh(_target, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _device = data.readString();
                    removeDevice(_device);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // The presence flag written by the Proxy's setSettings decides whether
                    // settings are built from the remaining bytes or passed as null.
                    io.selrera.service.aidl.java.aidl.cache.providers.AppleTVProviderParceler.AppleTVSettingsParcel _settings = data.readInt() != 0 ? io.selrera.service.aidl.java.aidl.cache.providers.AppleTVProviderParceler.AppleTVSettingsParcel.CREATOR.createFromParcel(data) : null;
                    setSettings(_settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 5 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AppleTVProviderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void scan(AppleTVProviderAdvertiseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder is sent; the callback object stays in this process and
                    // receives the one-way results.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh(String target, AppleTVProviderRefreshCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(target);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes the caller wait for the reply, but only until the Stub returns
                    // from refresh; the outcome comes later through the callback.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeDevice(String device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(device);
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
                    // Encodes the boolean as 1 or 0 to match the readInt check in case 4.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSettings(io.selrera.service.aidl.java.aidl.cache.providers.AppleTVProviderParceler.AppleTVSettingsParcel settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A 1 followed by the settings, or a lone 0, lets a null settings object cross
                    // the binder.
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled in finally, reply first, whether the
                    // transaction returns or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
