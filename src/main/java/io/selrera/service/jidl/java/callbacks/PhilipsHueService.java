/*
 * Remote interface through which a client toggles a service, sets its settings, authenticates with
 * a bridge id and username, starts a scan, refreshes one id and removes one. Three calls take a
 * callback object: authenticate with HueBridgeCallback, startScan with HueListener and refresh
 * with HueBridgeNameCallback. The Proxy sends each callback with writeInterface, and onTransact
 * rebuilds it with that interface's Stub.asInterface. Results therefore come back later through
 * the callback's own ids, not through the reply Parcel, which is always empty. Strings and binders
 * are read in the order the Proxy writes them.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.PhilipsHueProviderParceler;

/**
 * Call ids are 0 setDisabled, 1 setProvider, 2 authenticate, 3 startScan, 4 refresh and 5
 * removeBridge. The Proxy passes 0 as the third invoke argument, where the callback interfaces
 * pass 1.
 */
public interface PhilipsHueService extends IInterface {

    void setDisabled(boolean disabled) throws RemoteException;

    void setProvider(PhilipsHueProviderParceler.SettingsParcel settings) throws RemoteException;

    void authenticate(java.lang.String bridgeId, java.lang.String username, HueBridgeCallback callback) throws RemoteException;

    void startScan(HueListener listener) throws RemoteException;

    void refresh(java.lang.String id, HueBridgeNameCallback callback) throws RemoteException;

    void removeBridge(java.lang.String id) throws RemoteException;

    public static abstract class Stub extends Binder implements PhilipsHueService {
        public static PhilipsHueService asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            // Every handled id answers with a new empty Parcel. Other ids go to Binder.onTransact.
            switch (callId) {

                case 0:
                    setDisabled(parcel.readBoolean());
                    return new Parcel();

                case 1:
                    // Decoded with SettingsParcel.CREATOR to match writeTypedObject in the Proxy.
                    setProvider(parcel.readTypedObject(PhilipsHueProviderParceler.SettingsParcel.CREATOR));
                    return new Parcel();

                case 2:
                    // Arguments are evaluated left to right, so this reads bridgeId, then username,
                    // then the callback binder. This matches the Proxy's write order.
                    authenticate(parcel.readString(), parcel.readString(), HueBridgeCallback.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                case 3:
                    // The listener binder is wrapped in a new proxy, so connect, onStop and
                    // onError calls on it travel back to the client's HueListener Stub.
                    startScan(HueListener.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                case 4:
                    // The string is read before the callback binder, the same order refresh writes
                    // them in.
                    refresh(parcel.readString(), HueBridgeNameCallback.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                case 5:
                    removeBridge(parcel.readString());
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
        }

        private static class Proxy implements PhilipsHueService {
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
            public void setProvider(PhilipsHueProviderParceler.SettingsParcel settings) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeTypedObject(settings);
                binder.invoke(1, parcel, 0);
            }

            @Override
            public void authenticate(java.lang.String bridgeId, java.lang.String username, HueBridgeCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(bridgeId);
                parcel.writeString(username);
                // The callback goes last, after the two strings, because the Stub reads the binder
                // after both strings.
                parcel.writeInterface(callback);
                binder.invoke(2, parcel, 0);
            }

            @Override
            public void startScan(HueListener listener) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInterface(listener);
                binder.invoke(3, parcel, 0);
            }

            @Override
            public void refresh(java.lang.String id, HueBridgeNameCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                // The string must precede the binder here too. Reversing it would make the Stub
                // read a string where a binder was written.
                parcel.writeInterface(callback);
                binder.invoke(4, parcel, 0);
            }

            @Override
            public void removeBridge(java.lang.String id) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                // The Proxy discards whatever invoke returns, as every method in this Proxy does.
                binder.invoke(5, parcel, 0);
            }
        }
    }
}
