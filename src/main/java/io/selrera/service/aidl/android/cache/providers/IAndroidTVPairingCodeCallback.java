/*
 * Defines a one-way callback that delivers a single pairing-code string across a binder.
 * Stub.asInterface gives the local stub or a Proxy. Proxy.onPairingCode sends the string under
 * code 1 with FLAG_ONEWAY, and Stub.onTransact reads it back and calls onPairingCode on the
 * subclass. IAndroidTVScanCallback.setPairingCallback passes instances of this interface as
 * binders.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
            
            /**
             * This call is one-way. transact returns without waiting for the receiver, no reply
             * parcel is used, and an exception in the receiver's handler does not reach the
             * caller.
             */
            public void onPairingCode(String pairingCode) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    _data.writeString(pairingCode);
                    // The reply argument is null because FLAG_ONEWAY calls get no reply.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
        }
        
        /**
         * A null binder gives null, a binder whose queryLocalInterface returns this interface
         * gives that object, and any other binder is wrapped in Proxy.
         */
        public static IAndroidTVPairingCodeCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
            if(iin == null || !(iin instanceof IAndroidTVPairingCodeCallback))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVPairingCodeCallback) iin;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch(code)
            {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    // No writeNoException here, because a one-way call has no reply to write into.
                    onPairingCode(data.readString());
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVPairingCodeCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void onPairingCode(String pairingCode) throws RemoteException;
}
