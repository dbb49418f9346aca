/*
 * Lets one process operate a provider in another process over binder. The operations are
 * authenticating against a bridge, scanning, refreshing a bridge, removing a bridge, disabling,
 * and binding settings. Stub.asInterface yields the local Stub or a Proxy. The Proxy writes the
 * token and the arguments, makes a blocking numbered transaction, and rethrows any exception from
 * the reply. onTransact checks the token, reads the arguments in the same order and calls the
 * subclass's method. Results of authentication, scanning and refresh are not returned in the
 * reply; they come through the callback binders passed with those calls, which the server can call
 * back on.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: PhilipsHueProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface IPhilipsHueProvider extends IInterface {
    /**
     * Sent as transaction 1: bridgeId, then displayName, then the callback binder, in that order.
     */
    void authenticate(String bridgeId, String displayName, IPhilipsHueProviderAuthenticateCallback authenticateCallback) throws RemoteException;

    /**
     * Transaction 2 carries only the scan callback binder.
     */
    void startScan(IPhilipsHueProviderScanCallback scanCallback) throws RemoteException;

    /**
     * Transaction 3 writes the bridge id before the refresh callback binder.
     */
    void refresh(String bridgeId, IPhilipsHueProviderRefreshCallback refreshCallback) throws RemoteException;

    /**
     * Transaction 4 carries just the bridge id, which may be null.
     */
    void removeBridge(String bridgeId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    /**
     * Transaction 6 sends the settings with a presence marker, so null is allowed.
     */
    void bind(io.selrera.service.aidl.java.aidl.cache.providers.PhilipsHueProviderParceler.SettingsHolder data) throws RemoteException;

    abstract class Stub extends Binder implements IPhilipsHueProvider {
        /**
         * Token written by every Proxy call and checked by onTransact. Callers that use a
         * different string are rejected.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.PhilipsHueProvider2";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhilipsHueProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local binder gives the Stub itself and avoids parcelling; a remote binder is
            // wrapped in a new Proxy.
            return iin instanceof IPhilipsHueProvider ? (IPhilipsHueProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // The framework's interface-name query is answered with DESCRIPTOR before any
                // token check.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Throws when the token does not match, so authenticate is never called with
                    // misread arguments.
                    data.enforceInterface(DESCRIPTOR);
                    String _bridgeId = data.readString();
                    String _displayName = data.readString();
                    // A null binder from the caller becomes a null callback, since asInterface
                    // returns null for null.
                    IPhilipsHueProviderAuthenticateCallback _authenticateCallback = IPhilipsHueProviderAuthenticateCallback.Stub.asInterface(data.readStrongBinder());
                    authenticate(_bridgeId, _displayName, _authenticateCallback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    IPhilipsHueProviderScanCallback _scanCallback = IPhilipsHueProviderScanCallback.Stub.asInterface(data.readStrongBinder());
                    startScan(_scanCallback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the bridge id first and then the callback binder, mirroring
                    // Proxy.refresh.
                    String _bridgeId = data.readString();
                    IPhilipsHueProviderRefreshCallback _refreshCallback = IPhilipsHueProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
                    refresh(_bridgeId, _refreshCallback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _bridgeId = data.readString();
                    // The id read here may be null if the caller sent null.
                    removeBridge(_bridgeId);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is true; the Proxy writes 1 or 0.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // _data here is the settings object, not a parcel. It is null when the marker
                    // is 0, and otherwise CREATOR builds it from the bytes that follow.
                    io.selrera.service.aidl.java.aidl.cache.providers.PhilipsHueProviderParceler.SettingsHolder _data = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.PhilipsHueProviderParceler.SettingsHolder) io.selrera.service.aidl.java.aidl.cache.providers.PhilipsHueProviderParceler.SettingsHolder.CREATOR.createFromParcel(data) : null;
                    bind(_data);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 to 6 are left to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPhilipsHueProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authenticate(String bridgeId, String displayName, IPhilipsHueProviderAuthenticateCallback authenticateCallback) throws RemoteException {
                // Pooled parcels, both recycled in finally whatever the outcome of the call.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(bridgeId);
                    _data.writeString(displayName);
                    // A null callback is written as a null binder.
                    _data.writeStrongBinder(authenticateCallback != null ? authenticateCallback.asBinder() : null);
                    // Flags 0 blocks this thread until authenticate returns on the server.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the server wrote into the reply; otherwise it
                    // returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startScan(IPhilipsHueProviderScanCallback scanCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(scanCallback != null ? scanCallback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh(String bridgeId, IPhilipsHueProviderRefreshCallback refreshCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(bridgeId);
                    // The callback binder follows the bridge id, in the order that case 3 reads
                    // them.
                    _data.writeStrongBinder(refreshCallback != null ? refreshCallback.asBinder() : null);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeBridge(String bridgeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The bridge id is the only argument after the token.
                    _data.writeString(bridgeId);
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
                    // For example, true is sent as 1 and read back as true by case 5.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bind(io.selrera.service.aidl.java.aidl.cache.providers.PhilipsHueProviderParceler.SettingsHolder data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence marker is written first. A null settings object sends only 0
                    // and never has writeToParcel called on it.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 6 must match the case that parses the settings on the serving side.
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class PhilipsHueProviderStub extends Stub {
    }
}
