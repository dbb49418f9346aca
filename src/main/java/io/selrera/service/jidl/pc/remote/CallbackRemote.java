/*
 * Remote form of a two-event result callback: the stub's onTransact runs onSuccess for transaction
 * code 0 and onError for code 1, and the proxy sends those codes with an empty parcel. asInterface
 * always wraps the binder in a new proxy and does not check for a local stub.
 */
package io.selrera.service.jidl.pc.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface CallbackRemote extends IInterface {
	void onSuccess() throws RemoteException;
	void onError() throws RemoteException;
	abstract class CallbackStub extends Binder implements CallbackRemote {
 		public static CallbackRemote asInterface(IBinder b) {
 			return new CallbackProxy(b);
 		}
 		@Override
 		protected Parcel onTransact(int tia, Parcel parcel, int flags) throws RemoteException {
 			switch (tia) {
 				case 0:
 					onSuccess();
 					return new Parcel();
				case 1:
 					onError();
 					return new Parcel();
			}
 			// Any other code falls through to Binder's own handling.
 			return super.onTransact(tia, parcel, flags);
 		}
 		@Override
 		public IBinder asBinder() {
 			return this;
 		}
 		private static class CallbackProxy implements CallbackRemote {
 			private final IBinder b;
 			public CallbackProxy(IBinder b) {
 				this.b = b;
 			}
 			@Override
 			public IBinder asBinder() {
				return b;
 			}
			@Override
			public void onSuccess() throws RemoteException {
 				// Neither event carries arguments, so the data parcel is sent empty.
 				Parcel data = new Parcel();
 				b.invoke(0, data, 1);
			}
			@Override
			public void onError() throws RemoteException {
 				Parcel data = new Parcel();
 				b.invoke(1, data, 1);
			}
 		}
	}
}
