/*
 * Exposes eight provider-control calls over binder as blocking two-way transactions. The proxy
 * side serialises arguments into a data parcel in a fixed order, sends transaction codes 1 to 8,
 * then waits and calls readException on the reply. The stub side reads the same fields in the same
 * order, invokes the abstract method, and writes an empty success reply. Three calls pass callback
 * interfaces as strong binders, so the receiver can later call back into the sender, and setConfig
 * passes a nullable settings parcelable behind a presence marker.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: UberProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface IUberProvider extends IInterface {
    void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException;

    void checkInstalled() throws RemoteException;

    void registerListener(UberCurrentRequestCallback callback) throws RemoteException;

    void registerCallback(UberCancelCurrentRequestCallback callback) throws RemoteException;

    void setLocation(double lat, double lon, UberGetProductsCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setConfig(io.selrera.service.aidl.android.aidl.cache.providers.UberProviderParceler.UberSettingsParcel settingsParcel) throws RemoteException;

    abstract class Stub extends Binder implements IUberProvider {
        /**
         * enforceInterface checks this token before any argument is read, so a peer built with a
         * different string fails every transaction.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.android.cache.providers.IUberProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A Stub attached in this process is returned as is, so
         * its methods run directly on the calling thread; a binder from elsewhere is wrapped in a
         * new Proxy.
         */
        public static IUberProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IUberProvider ? (IUberProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering it lets other
            // code check which interface this binder speaks.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // The four strings are read in the order Proxy.authorize writes them: client id,
                // client secret, access token, refresh token. The strings carry no labels, so
                // swapping the order on one side would silently hand the secret over as the id.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _clientId = data.readString();
                    String _clientSecret = data.readString();
                    String _accessToken = data.readString();
                    String _refreshToken = data.readString();
                    authorize(_clientId, _clientSecret, _accessToken, _refreshToken);
                    // writeNoException writes the success header that the proxy's readException
                    // expects; the caller's transact stays blocked until this reply is returned.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    checkInstalled();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder. asInterface turns it into a proxy that
                    // calls back into the sender's process, or into null if the sender passed no
                    // callback.
                    UberCurrentRequestCallback _callback = UberCurrentRequestCallback.UberCurrentRequestCallbackStub.asInterface(data.readStrongBinder());
                    registerListener(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    UberCancelCurrentRequestCallback _callback = UberCancelCurrentRequestCallback.UberCancelCurrentRequestCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(_callback);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // Latitude is read before longitude, matching the writeDouble order in
                    // Proxy.setLocation; for example, setLocation(51.5, -0.12, cb) sends 51.5,
                    // then -0.12, then cb's binder.
                    double _lat = data.readDouble();
                    double _lon = data.readDouble();
                    UberGetProductsCallback _callback = UberGetProductsCallback.UberGetProductsCallbackStub.asInterface(data.readStrongBinder());
                    setLocation(_lat, _lon, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: Proxy sends 1 or 0, and this test treats any
                    // nonzero value as true.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    unauthorize();
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence. A 0 yields null without reading further;
                    // anything else makes CREATOR read the settings fields that follow from the
                    // same parcel.
                    io.selrera.service.aidl.android.aidl.cache.providers.UberProviderParceler.UberSettingsParcel _settingsParcel = data.readInt() != 0 ? io.selrera.service.aidl.android.aidl.cache.providers.UberProviderParceler.UberSettingsParcel.CREATOR.createFromParcel(data) : null;
                    setConfig(_settingsParcel);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 8 fall to Binder's default handling instead of being dispatched
            // here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds only the remote binder and obtains fresh parcels inside each method, so no
         * per-call state survives between calls.
         */
        private static class Proxy implements IUberProvider {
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
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(clientSecret);
                    _data.writeString(accessToken);
                    _data.writeString(refreshToken);
                    // Flags 0 makes this a two-way call: the thread waits here until the stub has
                    // run authorize and written its reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply header. If none
                    // was recorded it returns, and the reply carries nothing else.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkInstalled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(UberCurrentRequestCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub side turns back
                    // into null through asInterface.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(UberCancelCurrentRequestCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLocation(double lat, double lon, UberGetProductsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDouble(lat);
                    _data.writeDouble(lon);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(5, _data, _reply, 0);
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
                    // true is sent as 1 and false as 0, the encoding the stub reads back with
                    // readInt() != 0.
                    _data.writeInt(disabled ? 1 : 0);
                    remote.transact(6, _data, _reply, 0);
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
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(io.selrera.service.aidl.android.aidl.cache.providers.UberProviderParceler.UberSettingsParcel settingsParcel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence marker lets a null settings object cross the boundary.
                    // writeToParcel with flags 0 appends the fields right after the marker, and
                    // the stub's CREATOR must read them in the same order.
                    if (settingsParcel != null) {
                        _data.writeInt(1);
                        settingsParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
