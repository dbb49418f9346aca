/*
 * Carries three calls to a Trafiklab provider across processes over Binder. A caller gets an
 * ITrafiklabProvider from Stub.asInterface: the local Stub itself when the binder lives in this
 * process, or otherwise a Proxy. The Proxy writes each call's arguments into a Parcel, sends it
 * under a numeric code and waits for the reply. On the serving side, Stub.onTransact reads the
 * same fields in the same order and invokes the matching abstract method, which a subclass
 * supplies. Every call is two-way, so the caller blocks until the handler returns, and any
 * exception the handler recorded is rethrown in the caller.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a provider's remote control: TrafiklabProviderParceler serves it in parcelRemote
 * and calls it from the remote provider that unparcelRemoteProvider returns.
 */
public interface ITrafiklabProvider extends IInterface {
    /**
     * Neither side in this file parses the coordinates; they are passed as strings. A null
     * callback is sent as a null binder and reaches the handler as null.
     */
    void searchSites(String latitude, String longitude, TrafiklabSearchSitesCallback callback) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void setConfig(io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabSettingsParcel settings) throws RemoteException;

    abstract class Stub extends Binder implements ITrafiklabProvider {
        /**
         * Proxy writes this token and onTransact enforces it, so both processes must use the same
         * string. If they differ, enforceInterface throws on every call.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.java.cache.providers.TrafiklabProvider2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrafiklabProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process gives back the Stub directly, so its calls skip
            // parceling. Any other binder is wrapped in a new Proxy on each call.
            return iin instanceof ITrafiklabProvider ? (ITrafiklabProvider) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered before the switch and without enforceInterface, so a peer can
            // ask for the descriptor without sending a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The codes are literals and must match the numbers Proxy passes to transact: 1 is
            // searchSites, 2 is setDisabled and 3 is setConfig.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _latitude = data.readString();
                    String _longitude = data.readString();
                    TrafiklabSearchSitesCallback _callback = TrafiklabSearchSitesCallback.Stub.asInterface(data.readStrongBinder());
                    searchSites(_latitude, _longitude, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as true, though Proxy only ever sends 1 or 0.
                    boolean _disabled = data.readInt() != 0;
                    setDisabled(_disabled);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 yields null without calling CREATOR; a nonzero marker means the
                    // settings fields follow and CREATOR reads them.
                    io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabSettingsParcel _settings = data.readInt() != 0 ? (io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabSettingsParcel) io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabSettingsParcel.CREATOR.createFromParcel(data) : null;
                    setConfig(_settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder, which handles its own system codes and reports
            // the rest as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrafiklabProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void searchSites(String latitude, String longitude, TrafiklabSearchSitesCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(latitude);
                    _data.writeString(longitude);
                    // The fields go latitude, longitude, then the callback binder, the order
                    // onTransact reads them in.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    // This rethrows any exception the handler recorded in the reply. The finally
                    // block still recycles both parcels when it does.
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
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(io.selrera.service.aidl.java.aidl.cache.providers.TrafiklabProviderParceler.TrafiklabSettingsParcel settings) throws RemoteException {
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
