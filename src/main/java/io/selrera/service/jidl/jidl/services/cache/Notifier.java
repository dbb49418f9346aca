/*
 * Change callback that a store calls when its contents change. The Stub runs onChanged for code 2
 * and replies with an empty Parcel, and any other code goes to Binder's default handling.
 */
package io.selrera.service.jidl.jidl.services.cache;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface Notifier extends IInterface {
	void onChanged() throws RemoteException;

	abstract class Stub extends Binder implements Notifier {
		@Override
		protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
			// Transaction code 2 carries the change notification.
			switch(code) {
				case 2: {
					onChanged();
					// An empty reply tells the caller the notification was handled, and it carries
					// no data.
					return new Parcel();
				}
			}
			return super.onTransact(code, data, flags);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, and there is no Proxy here, so a Notifier is implemented
			// locally and sent to the stores through registerNotifier.
			return this;
		}
	}
}
