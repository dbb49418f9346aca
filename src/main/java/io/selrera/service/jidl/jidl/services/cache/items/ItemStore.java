/*
 * Client proxy for the item store, shaped like the action store. Code 0 registers a Notifier, code
 * 1 returns the current item, and code 2 looks one up by selector. Results come back as
 * ButtonFieldPatchParcel, read with its CREATOR. Each call builds a fresh request Parcel and
 * passes flags 0.
 */
package io.selrera.service.jidl.jidl.services.cache.items;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.cache.buttons.ButtonFieldPatchParcel;
import io.selrera.service.jidl.jidl.parcels.cache.buttons.SelectorParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;

public interface ItemStore extends IInterface {
	void registerNotifier(Notifier notifier) throws RemoteException;
	ButtonFieldPatchParcel getItem() throws RemoteException;
	ButtonFieldPatchParcel findItem(SelectorParcel.SelectorPatchParcel sp) throws RemoteException;

	abstract class Stub extends Binder implements ItemStore {
		public static ItemStore asInterface(IBinder obj) {
			return new ItemStore.Stub.Proxy(obj);
		}

		private static class Proxy implements ItemStore {
			private io.selrera.rpc.jidl.IBinder binder;

			public Proxy(io.selrera.rpc.jidl.IBinder binder) {
				this.binder = binder;
			}

			@Override
			public void registerNotifier(Notifier notifier) throws RemoteException {
				Parcel request = new Parcel();
				request.writeInterface(notifier);
				// registerNotifier returns nothing, so any reply Parcel from code 0 is dropped.
				binder.invoke(0, request, 0);
			}

			@Override
			public ButtonFieldPatchParcel getItem() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(1, request, 0);
				// getItem sends no arguments, and the whole answer is the typed object in the
				// reply.
				return reply.readTypedObject(ButtonFieldPatchParcel.CREATOR);
			}

			@Override
			public ButtonFieldPatchParcel findItem(SelectorParcel.SelectorPatchParcel sp) throws RemoteException {
				Parcel request = new Parcel();
				// The selector is written as a typed object, which the server must read with
				// SelectorParcel.SelectorPatchParcel's CREATOR before answering code 2.
				request.writeTypedObject(sp);
				Parcel reply = binder.invoke(2, request, 0);
				// The lookup result uses the same type as getItem, so both replies are read the
				// same way.
				return reply.readTypedObject(ButtonFieldPatchParcel.CREATOR);
			}



			public IBinder asBinder() {
				return binder;
			}
		}
	}
}
