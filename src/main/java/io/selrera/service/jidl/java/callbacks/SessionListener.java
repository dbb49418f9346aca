/*
 * Lets a session report messages, errors and a stop event across the rpc binder layer. A sender
 * gets a proxy from Stub.asInterface; the proxy writes each call's argument into a Parcel and
 * invokes the binder under a fixed code. The receiver extends Stub, whose onTransact reads the
 * argument back and calls its own implementation.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface SessionListener extends IInterface {
	public void onMessage(String message) throws RemoteException;

	public void onError(int code) throws RemoteException;

	public void onStop() throws RemoteException;
	public abstract static class Stub extends Binder implements SessionListener {

		/**
		 * Returns a new proxy on every call, with no check for a local Stub.
		 */
		public static SessionListener asInterface(IBinder binder) {
			return new SessionListenerProxy(binder);
		}

		@Override
		protected Parcel onTransact(int action, Parcel data, int flags)
				throws RemoteException {
			// These codes must agree with the proxy: 0 is message, 1 is stop and 2 is error. Any
			// other code goes to Binder's default handling, and each handled case replies with an
			// empty Parcel.
			switch (action) {
				case 0:
					onMessage(data.readString());
					return new Parcel();
				case 1:
					onStop();
					return new Parcel();
				case 2:
					onError(data.readInt());
					return new Parcel();
			}
			return super.onTransact(action, data, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}


		// Forwards each call to the remote binder under its transaction code.
		private static class SessionListenerProxy implements SessionListener {

			private IBinder binder;

			public SessionListenerProxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return this.binder;
			}

			@Override
			public void onMessage(String message) throws RemoteException {
				Parcel data = new Parcel();
				data.writeString(message);
				binder.invoke(0, data, 1);
			}

			@Override
			public void onStop() throws RemoteException {
				Parcel data = new Parcel();
				binder.invoke(1, data, 1);
			}

			@Override
			public void onError(int code) throws RemoteException {
				Parcel data = new Parcel();
				data.writeInt(code);
				binder.invoke(2, data, 1);
			}

		}

	}
}
