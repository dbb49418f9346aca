/*
 * Gives a client two synchronous calls into a provider service: switching it off or on, and
 * passing it a settings parcel or null. Stub.asInterface returns the service object itself within
 * its own process and a Proxy elsewhere. The Proxy writes the interface token and the argument,
 * transacts and waits, and readException rethrows anything the service recorded in the reply.
 * Stub.onTransact checks the token, decodes the argument and writes a no-exception header after
 * the implementation returns. The descriptor string names ISmartthingsProvider, and both ends must
 * use exactly that string.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.SmartthingsProviderParceler;

/**
 * Two synchronous calls: code 1 is setDisabled and code 2 is setConfig.
 */
public interface SmartthingsProvider extends IInterface {
        void setDisabled(boolean disabled) throws RemoteException;
        void setConfig(SmartthingsProviderParceler.SmartthingsSettingsParcel settings) throws RemoteException;
    public static abstract class Stub extends Binder implements SmartthingsProvider {
        public Stub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // returns it rather than a Proxy.
            this.attachInterface(this, "io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
        }
        public static SmartthingsProvider asInterface(IBinder obj) {
            // A null binder gives null.
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
            // Only a local ISmartthingsProvider object is returned directly; any other binder is
            // wrapped.
            return iInterface instanceof SmartthingsProvider ? (SmartthingsProvider) iInterface : new Proxy(obj);
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION
                case INTERFACE_TRANSACTION:
                    // The descriptor query is answered without a token check.
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
                    return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
                    // The flag arrives as an int written as 1 or 0. Any non-zero value counts as
                    // disabled.
                    this.setDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
                    // An int 0 means null was sent and setConfig receives null; any other value is
                    // followed by fields CREATOR reads into a new SmartthingsSettingsParcel.
                    SmartthingsProviderParceler.SmartthingsSettingsParcel settings = data.readInt() != 0 ? SmartthingsProviderParceler.SmartthingsSettingsParcel.CREATOR.createFromParcel(data) : null;
                    this.setConfig(settings);
                    // The Proxy's readException reads this header and returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes use Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
    public IBinder asBinder() {return (IBinder) this;}
        private static class Proxy implements SmartthingsProvider {
            /**
             * The binder both calls are sent through.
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
        public void setDisabled(boolean disabled) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                // Pooled parcels are recycled in finally, even when transact throws.
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
                    // true is sent as 1, false as 0.
                    data.writeInt(disabled ? 1 : 0);
                    // Synchronous: returns only after the service has run setDisabled.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        @Override
        public void setConfig(SmartthingsProviderParceler.SmartthingsSettingsParcel settings) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.ISmartthingsProvider");
                    // A presence marker precedes the body: null sends just 0, a parcel sends 1 and
                    // then its fields.
                    if(settings != null) {
                        data.writeInt(1);
                        settings.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Code 2 must match the setConfig case in onTransact.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
