/*
 * Defines the binder contract for a device provider: scan, pair, add and remove devices, and turn
 * the provider off or on. Stub.asInterface picks the local stub or a Proxy. Proxy methods marshal
 * their arguments, transact and block for the reply, and Stub.onTransact unmarshals them and
 * dispatches to the subclass. startScan and startPairing carry an IAndroidTVScanCallback as a
 * binder, so the receiver gets a handle it can call, and that callback can in turn be given an
 * IAndroidTVPairingCodeCallback.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.AndroidTVProviderParceler.SettingsParcel;

/**
 * Binder contract for the Android TV provider. The transaction codes do not follow declaration
 * order: startScan 1, startPairing 2, removeDevice 3, setDisabled 4, addDevice 5. Proxy
 * and onTransact must keep this exact mapping.
 */
public interface IAndroidTVProvider extends IInterface
{
    /**
     * This is the receiving side; a subclass implements the five methods.
     */
    public static abstract class Stub extends Binder implements IAndroidTVProvider
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAndroidTVProvider
        {
            /**
             * Binder of the remote stub; every transaction in this proxy goes through it.
             */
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
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // A leading int marks presence: 1 followed by the settings, or 0 alone, which
                    // case 5 turns back into a null argument.
                    if(settingsParcel != null)
                    {
                        _data.writeInt(1);
                        settingsParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(5, _data, _reply, 0);
                    // Rethrows an exception that the receiver reported; the finally block still
                    // recycles both parcels.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void removeDevice(String deviceId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    _data.writeString(deviceId);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void setDisabled(boolean disabled) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // The boolean travels as an int, 1 for true and 0 for false.
                    _data.writeInt((!disabled ? 0 : 1));
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            /**
             * Writes the model name first and the callback binder second; case 2 of onTransact
             * reads them in that order, so changing either side alone would misread the parcel.
             */
            public void startPairing(String modelName, IAndroidTVScanCallback scanCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    _data.writeString(modelName);
                    // A null callback is sent as a null binder, which readStrongBinder returns as
                    // null and asInterface maps back to a null callback.
                    if(scanCallback != null)
                    {
                        // asBinder gives the stub itself for a local callback or the wrapped
                        // binder for a Proxy, so a callback that came from another process is
                        // passed on as its original binder rather than wrapped again.
                        iBinder = scanCallback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void startScan(IAndroidTVScanCallback scanCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    if(scanCallback != null)
                    {
                        iBinder = scanCallback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
        }
        
        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds an
         * IAndroidTVProvider, and otherwise a new Proxy.
         */
        public static IAndroidTVProvider asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
            if(iin == null || !(iin instanceof IAndroidTVProvider))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVProvider) iin;
        }
        
        /**
         * Each case checks the token, reads the arguments in Proxy's order, calls the subclass and
         * then writes the no-exception header that Proxy's readException expects first in the
         * reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean disabled = false;
            SettingsParcel settingsParcel;
            switch(code)
            {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // Turns the incoming binder into an IAndroidTVScanCallback: the local stub if
                    // it lives in this process, otherwise a Proxy, or null if the caller sent
                    // none.
                    startScan(IAndroidTVScanCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    startPairing(data.readString(), IAndroidTVScanCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    removeDevice(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // Any nonzero int means disabled; 0 keeps the default of false.
                    if(data.readInt() != 0)
                    {
                        disabled = true;
                    }
                    setDisabled(disabled);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    // Both branches assign settingsParcel, so addDevice gets either the rebuilt
                    // settings or null.
                    if(data.readInt() != 0)
                    {
                        settingsParcel = SettingsParcel.CREATOR.createFromParcel(data);
                    } else {
                        settingsParcel = null;
                    }
                    addDevice(settingsParcel);
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVProvider");
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the platform's own
                    // codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void addDevice(SettingsParcel settingsParcel) throws RemoteException;
    
    void removeDevice(String deviceId) throws RemoteException;
    
    void setDisabled(boolean disabled) throws RemoteException;
    
    /**
     * scanCallback may be null; both ends carry it as a null binder.
     */
    void startPairing(String modelName, IAndroidTVScanCallback scanCallback) throws RemoteException;
    
    void startScan(IAndroidTVScanCallback scanCallback) throws RemoteException;
}
