/*
 * Defines a one-way callback through which a receiver is handed an IAndroidTVPairingCodeCallback.
 * Proxy.setPairingCallback sends that callback's binder under code 1 with FLAG_ONEWAY.
 * Stub.onTransact rebuilds it with IAndroidTVPairingCodeCallback.Stub.asInterface before calling
 * the subclass. IAndroidTVProvider passes objects of this type to startScan and startPairing.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
            
            /**
             * Does not wait for the receiver and gets no reply, so exceptions thrown in its
             * handler stay on the receiving side.
             */
            public void setPairingCallback(IAndroidTVPairingCodeCallback pairingCodeCallback) throws RemoteException
            {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    // A null callback is sent as a null binder and arrives as a null callback.
                    if(pairingCodeCallback != null)
                    {
                        // For a callback that is itself a Proxy this is the remote binder, so the
                        // receiver talks to the process that owns the callback.
                        iBinder = pairingCodeCallback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
        }
        
        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds this
         * interface, and otherwise a Proxy.
         */
        public static IAndroidTVScanCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
            if(iin == null || !(iin instanceof IAndroidTVScanCallback))
            {
                return new Proxy(iBinder);
            }
            return (IAndroidTVScanCallback) iin;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch(code)
            {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    // Reads the binder and converts it back into a callback object: the local
                    // stub, a Proxy, or null. No reply is written, because this code is sent
                    // one-way.
                    setPairingCallback(IAndroidTVPairingCodeCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IAndroidTVScanCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void setPairingCallback(IAndroidTVPairingCodeCallback pairingCodeCallback) throws RemoteException;
}
