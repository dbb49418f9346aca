/*
 * Remote control surface for one provider. It can be switched off, given a settings object,
 * authorized with four strings or unauthorized, and handed a callback. A client turns an IBinder
 * into a Proxy with asInterface, and each Proxy method writes its arguments into a new Parcel and
 * invokes the binder with its call id. The service implements the abstract methods in a Stub
 * subclass, whose onTransact reads the arguments back in write order and dispatches by id. The
 * callback crosses as a binder and is rebuilt as a LifxCallback proxy, so results travel back
 * through that interface's own ids.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.LifxProviderParceler;

/**
 * Call ids are 0 setDisabled, 1 unauthorize, 2 setProvider, 3 authorize and 4 setCallback. The
 * Proxy passes 0 as the third invoke argument, where the callback interfaces in this package pass
 * 1.
 */
public interface LifxService extends IInterface {

    void setDisabled(boolean disabled) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setProvider(LifxProviderParceler.SettingsParcel settings) throws RemoteException;

    void authorize(java.lang.String clientId, java.lang.String clientSecret, java.lang.String accessToken, java.lang.String refreshToken) throws RemoteException;

    void setCallback(LifxCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements LifxService {
        public static LifxService asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            // Each handled id returns a new empty Parcel because every method is void. Ids outside
            // 0 to 4 are passed to Binder.onTransact.
            switch (callId) {

                case 0:
                    setDisabled(parcel.readBoolean());
                    return new Parcel();

                case 1:
                    unauthorize();
                    return new Parcel();

                case 2:
                    // The settings object is rebuilt through its CREATOR, pairing with
                    // writeTypedObject in the Proxy. Changing the typed-object call on one side
                    // without the other breaks decoding.
                    setProvider(parcel.readTypedObject(LifxProviderParceler.SettingsParcel.CREATOR));
                    return new Parcel();

                case 3:
                    // Java evaluates arguments left to right, so the four strings are read in the
                    // order the Proxy writes them: clientId, clientSecret, accessToken, refreshToken.
                    authorize(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                    return new Parcel();

                case 4:
                    // The received binder is wrapped in a new LifxCallback proxy, so the service's
                    // onSuccess or onError calls go back over invoke to the client's Stub.
                    setCallback(LifxCallback.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements LifxService {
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
            public void setProvider(LifxProviderParceler.SettingsParcel settings) throws RemoteException {
                Parcel parcel = new Parcel();
                // Written as a typed object so the Stub can rebuild it through
                // SettingsParcel.CREATOR.
                parcel.writeTypedObject(settings);
                binder.invoke(2, parcel, 0);
            }

            @Override
            public void authorize(java.lang.String clientId, java.lang.String clientSecret, java.lang.String accessToken, java.lang.String refreshToken) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(clientId);
                parcel.writeString(clientSecret);
                parcel.writeString(accessToken);
                parcel.writeString(refreshToken);
                binder.invoke(3, parcel, 0);
            }

            @Override
            public void setCallback(LifxCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                // The callback is sent as a binder rather than as data, and the Stub turns it back
                // into a proxy after readBinder.
                parcel.writeInterface(callback);
                binder.invoke(4, parcel, 0);
            }
        }
    }
}
