/*
 * Client proxy for the provider store, shaped like the item and action stores. Code 0 registers a
 * Notifier, code 1 returns a provider, and code 2 returns the provider chosen by a
 * StateSelectorParcel. Both replies are rebuilt as ProviderDataParcel through its CREATOR. Every
 * call builds a new request Parcel and uses flags 0.
 */
package io.selrera.service.jidl.jidl.services.cache.providerservice;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderDataParcel;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderStateParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;

public interface ProviderStore extends IInterface {
	void registerNotifier(Notifier notifier) throws RemoteException;
	ProviderDataParcel getProvider() throws RemoteException;
	ProviderDataParcel findProvider(ProviderStateParcel.StateSelectorParcel stateSelector) throws RemoteException;

	abstract class Stub extends Binder implements ProviderStore {
		public static ProviderStore asInterface(IBinder obj) {
			return new ProviderStore.Stub.Proxy(obj);
		}

		private static class Proxy implements ProviderStore {
			private io.selrera.rpc.jidl.IBinder binder;

			public Proxy(io.selrera.rpc.jidl.IBinder binder) {
				this.binder = binder;
			}

			@Override
			public void registerNotifier(Notifier notifier) throws RemoteException {
				Parcel request = new Parcel();
				request.writeInterface(notifier);
				// The Notifier is written as an interface so the store can call back through it.
				// Any reply from code 0 is dropped.
				binder.invoke(0, request, 0);
			}

			@Override
			public ProviderDataParcel getProvider() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(1, request, 0);
				// Code 1 carries an empty request, so the reply holds the whole result.
				return reply.readTypedObject(ProviderDataParcel.CREATOR);
			}

			@Override
			public ProviderDataParcel findProvider(ProviderStateParcel.StateSelectorParcel stateSelector) throws RemoteException {
				Parcel request = new Parcel();
				// The state selector is written as a typed object, so the server must read it with
				// ProviderStateParcel.StateSelectorParcel's CREATOR.
				request.writeTypedObject(stateSelector);
				Parcel reply = binder.invoke(2, request, 0);
				// findProvider and getProvider share a reply format, so both are read with
				// ProviderDataParcel.CREATOR.
				return reply.readTypedObject(ProviderDataParcel.CREATOR);
			}



			public IBinder asBinder() {
				// asBinder hands back the binder this proxy was built on, not a new object.
				return binder;
			}
		}
	}
}
