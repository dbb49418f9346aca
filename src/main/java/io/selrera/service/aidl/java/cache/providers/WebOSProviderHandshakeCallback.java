/*
 * Lets a service report a handshake result back to the client that passed this callback. The
 * client subclasses Stub, and the service reaches it through the Proxy returned by asInterface.
 * Both methods are sent one-way, so the sender does not wait and no reply parcel exists; for that
 * reason the stub writes nothing back. Both sides must use the descriptor string registered by the
 * constructor.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebOSProviderHandshakeCallback extends IInterface {
	public static abstract class Stub extends Binder implements WebOSProviderHandshakeCallback {
		
		public Stub() {
			attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
		}
		
		/**
		 * Returns null for null, the local object when the binder is in this process, and
		 * otherwise a Proxy.
		 */
		public static WebOSProviderHandshakeCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
			if (iin != null && iin instanceof WebOSProviderHandshakeCallback) {
				return (WebOSProviderHandshakeCallback) iin;
			}
			return new Proxy(obj);
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Code 1 is onSuccess and code 2 is onError, matching the numbers the proxy sends.
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
					return true;
				case 1: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
					// No writeNoException here, because one-way callers receive no reply.
					this.onSuccess();
					return true;
				}
				case 2: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
					this.onError();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements WebOSProviderHandshakeCallback {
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
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
					// FLAG_ONEWAY with a null reply returns once the transaction is handed to the
					// binder driver. The caller does not wait for onSuccess to run, and exceptions
					// it throws in the receiver do not come back.
					binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
			@Override
			public void onError() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProviderHandshakeCallback");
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
