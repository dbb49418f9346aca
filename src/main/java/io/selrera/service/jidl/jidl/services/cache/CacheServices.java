/*
 * Gives a client the cache's four sub-stores, each reached over its own binder. Each getter sends
 * an empty request under its own transaction code: 0 for the item store, 1 for the provider store,
 * 2 for the query store and 3 for the action store. Each then wraps the binder in the reply with
 * the matching interface's asInterface.
 */
package io.selrera.service.jidl.jidl.services.cache;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.services.cache.actions.ActionStore;
import io.selrera.service.jidl.jidl.services.cache.items.ItemStore;
import io.selrera.service.jidl.jidl.services.cache.providerservice.ProviderStore;
import io.selrera.service.jidl.jidl.cache.CacheService;

public interface CacheServices extends IInterface {
	ItemStore getDataStore() throws RemoteException;
	ProviderStore getProviderStore() throws RemoteException;
	CacheService getQueryStore() throws RemoteException;
	ActionStore getActionStore() throws RemoteException;

	abstract class Stub extends Binder implements CacheServices {
		/**
		 * Every binder is wrapped in a new Proxy without checking whether it is local.
		 */
		public static CacheServices asInterface(IBinder obj) {
			return new CacheServices.Stub.Proxy(obj);
		}

		private static class Proxy implements CacheServices {
			private io.selrera.rpc.jidl.IBinder binder;

			public Proxy(io.selrera.rpc.jidl.IBinder binder) {
				this.binder = binder;
			}

			@Override
			public ItemStore getDataStore() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(0, request, 0);
				// The returned ItemStore talks over the binder taken from this reply, not over
				// this object's binder.
				return ItemStore.Stub.asInterface(reply.readBinder());
			}

			@Override
			public ProviderStore getProviderStore() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(1, request, 0);
				return ProviderStore.Stub.asInterface(reply.readBinder());
			}

			@Override
			public CacheService getQueryStore() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(2, request, 0);
				// The query store is typed as CacheService and is rebuilt through that interface's
				// own Stub.asInterface.
				return CacheService.Stub.asInterface(reply.readBinder());
			}

			@Override
			public ActionStore getActionStore() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(3, request, 0);
				// Code 3 must return an ActionStore binder, because the reply is read as one
				// without any check.
				return ActionStore.Stub.asInterface(reply.readBinder());
			}



			public IBinder asBinder() {
				return binder;
			}
		}
	}
}
