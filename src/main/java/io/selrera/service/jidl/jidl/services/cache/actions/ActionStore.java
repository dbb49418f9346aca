/*
 * Client proxy for the action store. Code 0 registers a Notifier binder for change callbacks. Code
 * 1 fetches the current action item, and code 2 sends a ChangeParcel and asks for the matching
 * result. Both reads rebuild a StringArrayParcel through its CREATOR, and each call builds a fresh
 * request Parcel with flags 0.
 */
package io.selrera.service.jidl.jidl.services.cache.actions;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.jidl.parcels.cache.actions.FieldSetParcel;
import io.selrera.service.jidl.jidl.parcels.cache.actions.StringArrayParcel;
import io.selrera.service.jidl.jidl.services.cache.Notifier;

public interface ActionStore extends IInterface {
	void registerNotifier(Notifier notifier) throws RemoteException;
	StringArrayParcel getActionItem() throws RemoteException;
	StringArrayParcel findAction(FieldSetParcel.ChangeParcel change) throws RemoteException;

	abstract class Stub extends Binder implements ActionStore {
		public static ActionStore asInterface(IBinder obj) {
			// No local check is made, so even an in-process store is reached through invoke.
			return new ActionStore.Stub.Proxy(obj);
		}

		private static class Proxy implements ActionStore {
			private io.selrera.rpc.jidl.IBinder binder;

			public Proxy(io.selrera.rpc.jidl.IBinder binder) {
				this.binder = binder;
			}

			@Override
			public void registerNotifier(Notifier notifier) throws RemoteException {
				Parcel request = new Parcel();
				// The notifier travels as a binder, and the store can later call its onChanged.
				// The reply to code 0 is ignored.
				request.writeInterface(notifier);
				binder.invoke(0, request, 0);
			}

			@Override
			public StringArrayParcel getActionItem() throws RemoteException {
				Parcel request = new Parcel();
				Parcel reply = binder.invoke(1, request, 0);
				return reply.readTypedObject(StringArrayParcel.CREATOR);
			}

			@Override
			public StringArrayParcel findAction(FieldSetParcel.ChangeParcel change) throws RemoteException {
				Parcel request = new Parcel();
				// The change is written as a typed object, so the receiving side must read it with
				// FieldSetParcel.ChangeParcel's CREATOR.
				request.writeTypedObject(change);
				Parcel reply = binder.invoke(2, request, 0);
				return reply.readTypedObject(StringArrayParcel.CREATOR);
			}



			public IBinder asBinder() {
				return binder;
			}
		}
	}
}
