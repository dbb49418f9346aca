package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that delivers a pairing code. Its only call is one-way, so the sender never waits for
 * onPairingCode to run and never learns whether it succeeded.
 */
public interface IAndroidTVPairingCodeCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IAndroidTVPairingCodeCallback
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAndroidTVPairingCodeCallback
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
            
            public void onPairingCode(String str) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    obtain.writeString(str);
                    // Flag 1 is FLAG_ONEWAY. No reply parcel is passed, transact returns without
                    // waiting for the receiver, and exceptions thrown by the receiver never reach
                    // this caller.
                    this.mRemote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
        }
        
        public static IAndroidTVPairingCodeCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
            if(queryLocalInterface == null || !(queryLocalInterface instanceof IAndroidTVPairingCodeCallback))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVPairingCodeCallback) queryLocalInterface;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException
        {
            switch(i)
            {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    // Nothing is written to the reply, because a one-way caller supplies none.
                    onPairingCode(parcel.readString());
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
    
    void onPairingCode(String str) throws RemoteException;
}
