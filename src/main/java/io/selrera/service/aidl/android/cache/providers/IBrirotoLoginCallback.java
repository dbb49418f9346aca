/*
 * Defines a two-method callback, onSuccess and onError, with no arguments. Stub.asInterface
 * returns the local stub or a Proxy. Each Proxy method sends the interface token under its code
 * and waits for the reply. Stub.onTransact checks the token, calls the subclass method and writes
 * the no-exception header that Proxy reads back.
 */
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
    /**
     * Subclasses implement onSuccess and onError; the constructor registers the descriptor so that
     * asInterface can return the stub directly to callers in the same process.
     */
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
            
            /**
             * Both parcels are recycled in the finally block, including when transact or
             * readException throws.
             */
            public void onError() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    // onTransact maps code 2 to onError; a reply parcel is passed because this
                    // call is not FLAG_ONEWAY.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void onSuccess() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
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
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
        }
        
        /**
         * Returns null for a null binder, the stub when queryLocalInterface finds this interface,
         * and otherwise a new Proxy.
         */
        public static IBrirotoLoginCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
            if(iin == null || !(iin instanceof IBrirotoLoginCallback))
            {
                return new Proxy(iBinder);
            }
            return (IBrirotoLoginCallback) iin;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch(code)
            {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    // If onSuccess throws, the method leaves before writeNoException, so no
                    // success header is written.
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    onError();
                    // The header written here is what lets the caller's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback");
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the platform's own
                    // codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void onError() throws RemoteException;
    
    void onSuccess() throws RemoteException;
}
