/*
 * Lets a Wink provider report the outcome of a refresh back to the client that passed this
 * callback to refresh. Stub, on the receiving side, maps code 1 to onSuccess and code 2 to
 * onError. Proxy sends those same codes as one-way transactions that carry only the interface
 * token, so the sender does not wait and no reply is written.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WinkProviderRefreshCallback extends IInterface {
	public static abstract class Stub extends Binder implements WinkProviderRefreshCallback {
		
		public Stub() {
			attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
		}
		
		/**
		 * Returns null for null, the local object when the binder is in this process, and
		 * otherwise a Proxy.
		 */
		public static WinkProviderRefreshCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
			if (iin != null && iin instanceof WinkProviderRefreshCallback) {
				return (WinkProviderRefreshCallback) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
					return true;
				case 1: {
					// The token check still runs even though there are no arguments, so a parcel
					// built for another interface is rejected.
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
					onSuccess();
					return true;
				}
				case 2: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
					onError();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements WinkProviderRefreshCallback {
			private IBinder binder;
			
			Proxy(IBinder binder) {
				this.binder = binder;
			}
			
			@Override
			public IBinder asBinder() {
				return binder;
			}
			
			@Override
			public void onSuccess() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
					// Sent one-way with a null reply: this returns without waiting for onSuccess
					// to run on the receiving side.
					binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
			@Override
			public void onError() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProviderRefreshCallback");
					binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
	
	void onSuccess() throws RemoteException;
	
	void onError() throws RemoteException;
}
