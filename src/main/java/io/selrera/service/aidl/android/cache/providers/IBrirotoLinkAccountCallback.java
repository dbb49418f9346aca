/*
 * Defines a one-way callback with two signals and no arguments: onSuccess under code 1 and onError
 * under code 2. Proxy sends only the interface token with FLAG_ONEWAY and returns at once.
 * Stub.onTransact checks the token and calls the matching subclass method without writing a reply.
 * IBrirotoLoginCallback uses the same codes for the same two methods, but as two-way calls.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrirotoLinkAccountCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IBrirotoLinkAccountCallback
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBrirotoLinkAccountCallback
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
             * Returns without waiting for the receiver, so the receiver's outcome and any
             * exception it throws are not seen here.
             */
            public void onError() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
                    // onTransact maps code 2 to onError; the order of methods in Proxy does not
                    // follow the codes.
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            public void onSuccess() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
                    // onTransact maps code 1 to onSuccess.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        
        /**
         * Returns null for a null binder; otherwise returns the object from queryLocalInterface if
         * it implements this interface, else a Proxy over the binder.
         */
        public static IBrirotoLinkAccountCallback asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
            if(iin == null || !(iin instanceof IBrirotoLinkAccountCallback))
            {
                return new Proxy(iBinder);
            }
            return (IBrirotoLinkAccountCallback) iin;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Handled codes return true without touching reply, because one-way calls send nothing
            // back.
            switch(code)
            {
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
                    onSuccess();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
                    onError();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void onError() throws RemoteException;
    
    void onSuccess() throws RemoteException;
}
