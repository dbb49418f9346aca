package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback passed to startScan and startPairing. Its single method sends an
 * IAndroidTVPairingCodeCallback binder to the other side.
 */
public interface IAndroidTVScanCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IAndroidTVScanCallback
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAndroidTVScanCallback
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
            
            public void setPairingCallback(IAndroidTVPairingCodeCallback iAndroidTVPairingCodeCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    if(iAndroidTVPairingCodeCallback != null)
                    {
                        iBinder = iAndroidTVPairingCodeCallback.asBinder();
                    }
                    // A null pairing callback is sent as a null binder and reaches
                    // setPairingCallback as null.
                    obtain.writeStrongBinder(iBinder);
                    // FLAG_ONEWAY: no reply parcel is passed. The call returns without waiting for
                    // setPairingCallback to run, and exceptions on the receiving side are not
                    // reported back.
                    this.mRemote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
        }
        
        public static IAndroidTVScanCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
            if(queryLocalInterface == null || !(queryLocalInterface instanceof IAndroidTVScanCallback))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVScanCallback) queryLocalInterface;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException
        {
            switch(i)
            {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    // No reply is written, because the proxy sends this call one-way without a
                    // reply parcel.
                    setPairingCallback(IAndroidTVPairingCodeCallback.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
    
    void setPairingCallback(IAndroidTVPairingCodeCallback iAndroidTVPairingCodeCallback) throws RemoteException;
}
