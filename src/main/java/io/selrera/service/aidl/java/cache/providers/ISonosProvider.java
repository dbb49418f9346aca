/*
 * Carries six synchronous calls from a client to a provider service: registering a scan listener,
 * subscribing to refreshes for one id, renaming or forgetting an id, switching the provider off or
 * on, and pushing settings. Stub.asInterface hands back the service object itself inside its own
 * process and a Proxy elsewhere. Each Proxy method writes the interface token and its arguments,
 * transacts under its code and waits, while Stub.onTransact checks the token, reads the arguments
 * in the same order and calls the implementation. The listener and the refresh callback cross as
 * binders, so the service receives references that call back into the client. Because codes are
 * not in declaration order, a code change has to be made in the Proxy method and its onTransact
 * case together.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SonosProviderParceler;

/**
 * Transaction codes do not follow declaration order: setListener 1, changeName 2, forget 3,
 * subscribe 4, setDisabled 5, setConfig 6.
 */
public interface ISonosProvider extends IInterface {
        void setListener(SonosProviderScanCallback listener) throws RemoteException;
        void setConfig(SonosProviderParceler.SettingsParcel settings) throws RemoteException;
        void subscribe(String id, SonosProviderRefreshCallback callback) throws RemoteException;
        void changeName(String id, String name) throws RemoteException;
        void setDisabled(boolean disabled) throws RemoteException;
        void forget(String id) throws RemoteException;
    public static abstract class Stub extends Binder implements ISonosProvider {
        public Stub() {
            // Registering under the descriptor is what lets asInterface in the same process find
            // this object instead of building a Proxy.
            this.attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISonosProvider");
        }
        public static ISonosProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
            // Only an object whose local interface is an ISonosProvider is returned directly;
            // every other non-null binder gets a Proxy.
            return iInterface instanceof ISonosProvider ? (ISonosProvider) iInterface : new Proxy(obj);
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    // The descriptor query needs no token check, since the framework sends it
                    // without one.
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    return true;
            }
            switch (code) {
                case 1: {
                    // Rejects a parcel whose leading token names another interface before any
                    // argument is read.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // A null binder from the Proxy becomes a null listener here, so setListener
                    // receives null in that case.
                    this.setListener(io.selrera.service.aidl.java.cache.providers.SonosProviderScanCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // Reads id then name, the order changeName writes them; swapping either side
                    // would swap the two values without any error.
                    this.changeName(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // The single id string is the whole payload after the token.
                    this.forget(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // Reads the id first, then the callback binder, matching the write order in
                    // subscribe.
                    this.subscribe(data.readString(), io.selrera.service.aidl.java.cache.providers.SonosProviderRefreshCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // Any non-zero int counts as disabled; the Proxy writes only 1 or 0.
                    this.setDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // An int 0 means the caller passed null and setConfig receives null; any other
                    // value is followed by the fields that CREATOR reads into a new
                    // SettingsParcel.
                    SonosProviderParceler.SettingsParcel settings = data.readInt() != 0 ? (SonosProviderParceler.SettingsParcel) SonosProviderParceler.SettingsParcel.CREATOR.createFromParcel(data) : null;
                    this.setConfig(settings);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
    public IBinder asBinder() {return (IBinder) this;}
        private static class Proxy implements ISonosProvider {
            /**
             * The remote binder all six calls go through.
             */
            private IBinder remote;
            Proxy(IBinder obj) {
                this.remote = obj;
            }
        @Override
        public IBinder asBinder() {
                return this.remote;
            }
        @Override
        public void setListener(SonosProviderScanCallback listener) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                // Pooled parcels are returned in finally, so they are recycled even if transact or
                // readException throws.
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    IBinder binder;
                    // A null listener is sent as a null binder instead of failing on asBinder.
                    if(listener != null) binder = listener.asBinder(); else binder = null;
                    data.writeStrongBinder(binder);
                    // Code 1 selects the setListener case in onTransact.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void changeName(String id, String name) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    data.writeString(id);
                    data.writeString(name);
                    // Synchronous: returns only after the service has run changeName and written
                    // its reply.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows here any exception the service recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void forget(String id) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    data.writeString(id);
                    // Code 3 is forget; a mismatch with onTransact would run another method on the
                    // same bytes.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void subscribe(String id, SonosProviderRefreshCallback callback) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    data.writeString(id);
                    IBinder binder;
                    if(callback != null) binder = callback.asBinder(); else binder = null;
                    // The callback's binder is written after the id, the order the Stub reads
                    // them.
                    data.writeStrongBinder(binder);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    // true goes out as 1, false as 0.
                    data.writeInt(disabled ? 1 : 0);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void setConfig(SonosProviderParceler.SettingsParcel settings) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISonosProvider");
                    if(settings != null) {
                        data.writeInt(1);
                        // Flags 0 asks for plain serialization of the settings fields after the
                        // presence marker 1.
                        settings.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Code 6, not 2, is setConfig in this interface.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
