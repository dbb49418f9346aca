/*
 * Remote control surface for one provider. It can be switched off, given provider data, authorized
 * with four strings or unauthorized, and handed a LightifyCallback for results. The Proxy from
 * asInterface writes each call's arguments into a fresh Parcel and invokes the binder.
 * Stub.onTransact reads the arguments back by id, in the same order, and calls the abstract
 * methods that a service subclass implements. The reply Parcel is always empty, so outcomes come
 * back only through the registered callback's own invoke calls.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.LightifyProviderParceler;

/**
 * Call ids are 0 setDisabled, 1 unauthorize, 2 setProvider, 3 authorize and 4 setCallback. The
 * Proxy passes 0 as the third invoke argument, where the callback interfaces pass 1.
 */
public interface LightifyService extends IInterface {

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setProvider(LightifyProviderParceler.LightifyProviderData data) throws RemoteException;

    void authorize(java.lang.String clientId, java.lang.String clientSecret, java.lang.String code, java.lang.String redirectUri) throws RemoteException;

    void setCallback(LightifyCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements LightifyService {
        public static LightifyService asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            // Every handled id answers with a new empty Parcel. Ids outside 0 to 4 go to
            // Binder.onTransact.
            switch (callId) {

                case 0:
                    setDisabled(parcel.readBoolean());
                    return new Parcel();

                case 1:
                    unauthorize();
                    return new Parcel();

                case 2:
                    // Rebuilt through LightifyProviderData.CREATOR, which must pair with
                    // writeTypedObject in the Proxy's setProvider.
                    setProvider(parcel.readTypedObject(LightifyProviderParceler.LightifyProviderData.CREATOR));
                    return new Parcel();

                case 3:
                    // Arguments are evaluated left to right, so the strings are read as clientId,
                    // clientSecret, code, redirectUri. This is the Proxy's write order.
                    authorize(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                    return new Parcel();

                case 4:
                    // The binder read here is wrapped in a new LightifyCallback proxy, so
                    // onSuccess and onError calls made on it travel back to the client's Stub.
                    setCallback(LightifyCallback.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements LightifyService {
            private IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeBoolean(disabled);
                binder.invoke(0, parcel, 0);
            }

            @Override
            public void unauthorize() throws RemoteException {
                Parcel parcel = new Parcel();
                binder.invoke(1, parcel, 0);
            }

            @Override
            public void setProvider(LightifyProviderParceler.LightifyProviderData data) throws RemoteException {
                Parcel parcel = new Parcel();
                // Written as a typed object so the Stub can rebuild it with
                // LightifyProviderData.CREATOR.
                parcel.writeTypedObject(data);
                binder.invoke(2, parcel, 0);
            }

            @Override
            public void authorize(java.lang.String clientId, java.lang.String clientSecret, java.lang.String code, java.lang.String redirectUri) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(clientId);
                parcel.writeString(clientSecret);
                parcel.writeString(code);
                parcel.writeString(redirectUri);
                binder.invoke(3, parcel, 0);
            }

            @Override
            public void setCallback(LightifyCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                // The callback crosses as a binder, which the Stub reads with readBinder and
                // rewraps with asInterface.
                parcel.writeInterface(callback);
                binder.invoke(4, parcel, 0);
            }
        }
    }
}
