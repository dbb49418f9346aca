/*
 * Remote form of a cache provider. Each proxy method writes its one argument into a new Parcel and
 * invokes the binder with that method's code. The stub's onTransact reads the argument back with
 * the matching reader and calls the abstract method, returning an empty Parcel. Settings travel as
 * a SettingsWrapper, and a callback travels as a binder that CallbackStub.asInterface turns into a
 * proxy.
 */
package io.selrera.service.jidl.pc.remote;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.pc.jidl.cache.providers.PlaySoundHubProviderParceler;

/**
 * Remote view of a cache provider. Each method has a fixed transaction code (setDisabled 0,
 * setSettings 2, setCallback 3, setLabel 5), and the stub and the proxy must use the same codes.
 */
public interface ProviderRemote extends IInterface {
	void setDisabled(boolean disabled) throws RemoteException;
	void setSettings(PlaySoundHubProviderParceler.SettingsWrapper settings) throws RemoteException;
	void setCallback(CallbackRemote callback) throws RemoteException;
	void setLabel(String label) throws RemoteException;
	abstract class ProviderStub extends Binder implements ProviderRemote {
 		public static ProviderRemote asInterface(IBinder b) {
 			return new ProviderProxy(b);
 		}
 		@Override
 		protected Parcel onTransact(int tia, Parcel parcel, int flags) throws RemoteException {
 			switch (tia) {
 				case 0:
 					setDisabled(
						parcel.readBoolean());
 					return new Parcel();
				case 2:
 					// The reader must match the proxy's writeTypedObject; SettingsWrapper.CREATOR
 					// rebuilds the settings without reading any payload.
 					setSettings(
						parcel.readTypedObject(PlaySoundHubProviderParceler.SettingsWrapper.CREATOR));
 					return new Parcel();
				case 3:
 					// The callback arrives as a raw binder and is wrapped in a CallbackProxy, so
 					// its onSuccess and onError calls travel back to the sending process.
 					setCallback(
						CallbackRemote.CallbackStub.asInterface(
							parcel.readBinder()));
 					return new Parcel();
				case 5:
 					setLabel(
						parcel.readString());
 					return new Parcel();
			}
 			return super.onTransact(tia, parcel, flags);
 		}
 		@Override
 		public IBinder asBinder() {
 			return this;
 		}
 		private static class ProviderProxy implements ProviderRemote {
 			private IBinder b;
 			public ProviderProxy(IBinder b) {
 				this.b = b;
 			}
 			@Override
 			public IBinder asBinder() {
				return b;
 			}
			@Override
			public void setDisabled(boolean disabled) throws RemoteException {
 				Parcel data = new Parcel();
				data.writeBoolean(disabled);
 				b.invoke(0, data, 0);
			}
			@Override
			public void setSettings(PlaySoundHubProviderParceler.SettingsWrapper settings) throws RemoteException {
 				Parcel data = new Parcel();
				data.writeTypedObject(settings);
 				b.invoke(2, data, 0);
			}
			@Override
			public void setCallback(CallbackRemote callback) throws RemoteException {
 				Parcel data = new Parcel();
				// Written with writeInterface and read with readBinder in case 3 of onTransact.
				data.writeInterface(callback);
 				b.invoke(3, data, 0);
			}
			@Override
			public void setLabel(String label) throws RemoteException {
 				Parcel data = new Parcel();
				data.writeString(label);
 				b.invoke(5, data, 0);
			}
 		}
	}
}
