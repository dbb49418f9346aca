package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.AndroidTVProviderParceler.SettingsParcel;

/**
 * Binder contract for the Android TV provider. The transaction codes do not follow declaration
 * order: startScan 1, startPairing 2, removeDevice 3, setDiscoveryEnabled 4, addDevice 5. Proxy
 * and onTransact must keep this exact mapping.
 */
public interface IAndroidTVProvider extends IInterface
{
    public static abstract class Stub extends Binder implements IAndroidTVProvider
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAndroidTVProvider
        {
            private IBinder mRemote;
            
            Proxy(IBinder binder)
            {
                this.mRemote = binder;
            }
            
            public IBinder asBinder()
            {
                return this.mRemote;
            }
            
            public void addDevice(SettingsParcel settingsParcel) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // A 1 or 0 presence flag lets a null SettingsParcel cross the boundary. On the
                    // server, a 0 flag becomes a null argument to addDevice.
                    if(settingsParcel != null)
                    {
                        obtain.writeInt(1);
                        settingsParcel.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void removeDevice(String str) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    obtain.writeString(str);
                    this.mRemote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void setDiscoveryEnabled(boolean z) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    obtain.writeInt((!z ? 0 : 1));
                    this.mRemote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            /**
             * The callback crosses as a binder reference, not a copy. The server calls back into
             * this object for as long as it holds the reference.
             */
            public void startPairing(String str, IAndroidTVScanCallback iAndroidTVScanCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // The string is written before the binder, and onTransact reads them in the
                    // same order. Swapping the order on only one side misparses the parcel.
                    obtain.writeString(str);
                    if(iAndroidTVScanCallback != null)
                    {
                        iBinder = iAndroidTVScanCallback.asBinder();
                    }
                    // A null callback is written as a null binder, and asInterface turns it back
                    // into null on the server.
                    obtain.writeStrongBinder(iBinder);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void startScan(IAndroidTVScanCallback iAndroidTVScanCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    if(iAndroidTVScanCallback != null)
                    {
                        iBinder = iAndroidTVScanCallback.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
        }
        
        /**
         * Returns null for a null binder and the local object itself when it lives in this
         * process. Anything else is wrapped in a Proxy.
         */
        public static IAndroidTVProvider asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
            if(queryLocalInterface == null || !(queryLocalInterface instanceof IAndroidTVProvider))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVProvider) queryLocalInterface;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException
        {
            boolean z = false;
            SettingsParcel settingsParcel;
            switch(i)
            {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // When the client sent no callback, asInterface yields null, so startScan
                    // receives null.
                    startScan(IAndroidTVScanCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // Reads the string before the binder, in the same order that
                    // Proxy.startPairing writes them.
                    startPairing(parcel.readString(), IAndroidTVScanCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    removeDevice(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    if(parcel.readInt() != 0)
                    {
                        z = true;
                    }
                    setDiscoveryEnabled(z);
                    parcel2.writeNoException();
                    return true;
                case 5:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    if(parcel.readInt() != 0)
                    {
                        settingsParcel = SettingsParcel.CREATOR.createFromParcel(parcel);
                    } else {
                        settingsParcel = null;
                    }
                    addDevice(settingsParcel);
                    parcel2.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
    
    void addDevice(SettingsParcel settingsParcel) throws RemoteException;
    
    void removeDevice(String str) throws RemoteException;
    
    void setDiscoveryEnabled(boolean z) throws RemoteException;
    
    void startPairing(String str, IAndroidTVScanCallback iAndroidTVScanCallback) throws RemoteException;
    
    void startScan(IAndroidTVScanCallback iAndroidTVScanCallback) throws RemoteException;
}
