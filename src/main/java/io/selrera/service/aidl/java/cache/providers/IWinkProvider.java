/*
 * Carries Wink provider calls between processes. asInterface hands out either the local object or
 * a Proxy. The Proxy writes the interface token and arguments and sends a blocking, numbered
 * transaction. Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the abstract method. Only refresh takes a callback binder; authorize sends four strings,
 * setDisabled sends a boolean as an int, setData sends an optional settings parcel, and
 * unauthorize sends nothing beyond the token.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.WinkProviderParceler;

/**
 * Binder contract for a Wink provider, registered under the IWinkProvider descriptor. The
 * transaction codes are 1 authorize, 2 refresh, 3 setDisabled, 4 unauthorize and 5 setData, and the
 * proxy and stub must keep these pairings.
 */
public interface IWinkProvider extends IInterface {
	/**
	 * Service-side base class. Its constructor registers the object, so asInterface in this
	 * process returns it directly instead of a Proxy.
	 */
	public static abstract class Stub extends Binder implements IWinkProvider {
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		public Stub() {
			attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IWinkProvider");
		}
		
		/**
		 * Returns null for a null binder, the registered local object for a binder in this
		 * process, and otherwise a new Proxy around the remote binder.
		 */
		public static IWinkProvider asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
			if (iin != null && iin instanceof IWinkProvider) {
				return (IWinkProvider) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					return true;
				case 1: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// The four strings are read in the order the proxy writes them. Because all
					// four share one type, swapping the order on either side would silently pass
					// values into the wrong parameters.
					String authCode = data.readString();
					String clientSecret = data.readString();
					String clientID = data.readString();
					String redirectURI = data.readString();
					authorize(authCode, clientSecret, clientID, redirectURI);
					reply.writeNoException();
					return true;
				}
				case 2: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// A null binder yields a null callback; a binder from another process is
					// wrapped in a callback Proxy.
					WinkProviderRefreshCallback _arg0 = WinkProviderRefreshCallback.Stub.asInterface(data.readStrongBinder());
					refresh(_arg0);
					reply.writeNoException();
					return true;
				}
				case 3: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					boolean _arg0;
					// Nonzero means true; the proxy writes 1 for true and 0 for false.
					_arg0 = (0 != data.readInt());
					this.setDisabled(_arg0);
					reply.writeNoException();
					return true;
				}
				case 4: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// This call carries no arguments, only the interface token checked above.
					unauthorize();
					reply.writeNoException();
					return true;
				}
				case 5: {
					data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					final WinkProviderParceler.WinkSettingsParcel _arg0;
					// 0 marks a null settings object; otherwise the settings fields follow and are
					// read by the parcel's CREATOR.
					if ((0 != data.readInt())) {
						_arg0 = WinkProviderParceler.WinkSettingsParcel.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					setData(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Client side: each call fills a pooled Parcel, sends it with flags 0 and blocks for the
		 * reply. readException then rethrows any exception the service wrote. Both parcels are
		 * recycled in finally, even on failure.
		 */
		private static class Proxy implements IWinkProvider {
			/**
			 * The remote binder that every transaction goes to; it is set once, by asInterface.
			 */
			private IBinder binder;
			
			Proxy(IBinder binder) {
				this.binder = binder;
			}
			
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void authorize(String code, String clientSecret, String clientID, String redirectURI) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					data.writeString(code);
					data.writeString(clientSecret);
					data.writeString(clientID);
					data.writeString(redirectURI);
					binder.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void refresh(WinkProviderRefreshCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// A null callback is sent as a null binder and arrives as null on the service
					// side.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					binder.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// true is sent as 1 and false as 0.
					data.writeInt(!disabled ? 0 : 1);
					binder.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unauthorize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					binder.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setData(WinkProviderParceler.WinkSettingsParcel databundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWinkProvider");
					// The presence flag comes first: 1 followed by the settings fields, or 0 alone
					// when databundle is null.
					if (databundle != null) {
						data.writeInt(1);
						databundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					binder.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	void authorize(String code, String clientSecret, String clientID, String redirectURI) throws RemoteException;
	
	void refresh(WinkProviderRefreshCallback callback) throws RemoteException;
	
	void setDisabled(boolean disabled) throws RemoteException;
	
	void unauthorize() throws RemoteException;
	
	void setData(WinkProviderParceler.WinkSettingsParcel data) throws RemoteException;
}
