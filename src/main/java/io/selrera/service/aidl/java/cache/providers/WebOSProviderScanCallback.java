/*
 * Lets a service stream scan events back to the client that passed this callback: onDeviceFound
 * carries a device id, while onStop and onError carry only the interface token. The client
 * subclasses Stub; the service calls through the Proxy obtained from asInterface. Codes 1, 2 and 3
 * map to onDeviceFound, onStop and onError. Every call is one-way, so the sender never waits, and
 * events reach the receiver without any acknowledgement.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WebOSProviderScanCallback extends IInterface {
	public static abstract class Stub extends Binder implements WebOSProviderScanCallback {
		public Stub() {
			attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
		}
		
		/**
		 * Returns null for null, the local object when the binder is in this process, and
		 * otherwise a Proxy.
		 */
		public static WebOSProviderScanCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
			if (iin != null && iin instanceof WebOSProviderScanCallback) {
				return (WebOSProviderScanCallback) iin;
			}
			return new Proxy(obj);
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					return true;
				case 1: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					final String deviceId;
					// The id is read exactly as written, so a null id sent by the service arrives
					// as null.
					deviceId = data.readString();
					onDeviceFound(deviceId);
					// Returns without writing a reply, because the call was sent one-way.
					return true;
				}
				case 2: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					onStop();
					return true;
				}
				case 3: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					onError();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements WebOSProviderScanCallback {
			private IBinder binder;
			
			Proxy(IBinder binder) {
				this.binder = binder;
			}
			
			@Override
			public IBinder asBinder() {
				return binder;
			}
			
			@Override
			public void onDeviceFound(String deviceId) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					// The token goes first and the id second, the order in which the stub reads
					// them.
					data.writeString(deviceId);
					// Returns without waiting for the receiver, so exceptions thrown in
					// onDeviceFound on the other side are not seen here.
					binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
			@Override
			public void onStop() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
			
			@Override
			public void onError() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProviderScanCallback");
					binder.transact(3, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
	
	void onDeviceFound(String deviceId) throws RemoteException;
	
	void onStop() throws RemoteException;
	
	void onError() throws RemoteException;

}
