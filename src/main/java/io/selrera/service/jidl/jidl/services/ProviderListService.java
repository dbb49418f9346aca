/*
 * Fetches the list of providers over rpc as TypedBinderParcel entries. The Stub answers
 * transaction code 0 by writing listProviders() as a typed list. The Proxy sends an empty request
 * under code 0 and rebuilds the list with createTypedArrayList, so both sides must keep the same
 * code and list format.
 */
package io.selrera.service.jidl.jidl.services;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.TypedBinderParcel;

import java.util.List;

public interface ProviderListService extends IInterface {
	List<TypedBinderParcel> listProviders() throws RemoteException;

	abstract class Stub extends Binder implements ProviderListService {
		/**
		 * A new Proxy is returned for every binder, even a local Stub, so each call goes through
		 * invoke.
		 */
		public static ProviderListService asInterface(IBinder obj) {
			return new ProviderListService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * The hub's side of code 0: replies with the typed list that the Proxy reads.
		 */
		@Override
		protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
			// Codes other than 0 fall through to Binder's default handling.
			if (code != 0)
				return super.onTransact(code, data, flags);
			Parcel reply = new Parcel();
			reply.writeTypedList(listProviders());
			return reply;
		}

		private static class Proxy implements ProviderListService {
			private io.selrera.rpc.jidl.IBinder binder;

			public Proxy(io.selrera.rpc.jidl.IBinder binder) {
				this.binder = binder;
			}

			@Override
			public List<TypedBinderParcel> listProviders() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(0, request, 0);
				// Entries are rebuilt with TypedBinderParcel.CREATOR, matching writeTypedList on
				// the Stub side.
				return reply.createTypedArrayList(TypedBinderParcel.CREATOR);
			}



			public IBinder asBinder() {
				return binder;
			}
		}
	}
}
