package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Same codes as IBrirotoLinkAccountCallback, onSuccess 1 and onError 2, but both calls here are
 * two-way. The caller blocks until the receiver's handler returns. An exception reported by the
 * receiver comes back through readException.
 */
public interface IBrirotoLoginCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IBrirotoLoginCallback
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBrirotoLoginCallback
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
            
            public void onError() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    // Flag 0 makes the call synchronous. The reply parcel must be read with
                    // readException before it is recycled.
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void onSuccess() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
        
        /**
         * Registers this object under the descriptor so that asInterface in the same process
         * returns it directly.
         */
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
        }
        
        /**
         * Returns null for a null binder and the local object when one is registered. Any other
         * binder is wrapped in a Proxy.
         */
        public static IBrirotoLoginCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
            if(queryLocalInterface == null || !(queryLocalInterface instanceof IBrirotoLoginCallback))
            {
                return new Proxy(iBinder);
            }
            return (IBrirotoLoginCallback) queryLocalInterface;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException
        {
            switch(i)
            {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    onSuccess();
                    // The no-exception marker is what lets the proxy's readException return
                    // normally.
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    onError();
                    parcel2.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
    
    void onError() throws RemoteException;
    
    void onSuccess() throws RemoteException;
}
