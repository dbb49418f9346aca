/*
 * Remote interface for a service that can be disabled, configured with a settings object, given
 * one general callback and per-device callbacks keyed by a string id, and told to remove a device
 * by id. The Proxy writes each call's arguments into a new Parcel and invokes the binder.
 * Stub.onTransact reads them back by id and calls the abstract methods that a service subclass
 * implements. Callbacks cross as binders and come back as MultiroomCallback or
 * SamsungDeviceCallback proxies, so events travel back through those interfaces rather than
 * through the reply Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SamsungMultiroomProviderParceler;

/**
 * Call ids are 0 setDisabled, 2 setProvider, 3 setCallback, 4 setDeviceCallback and 5 removeDevice.
 * Neither side uses id 1, so a call with that id reaches Binder.onTransact. The Proxy passes 0 as
 * the third invoke argument.
 */
public interface SamsungMultiroomService extends IInterface {

    void setDisabled(boolean disabled) throws RemoteException;

    void setProvider(SamsungMultiroomProviderParceler.SettingsParcel settings) throws RemoteException;

    void setCallback(MultiroomCallback callback) throws RemoteException;

    void setDeviceCallback(java.lang.String id, SamsungDeviceCallback callback) throws RemoteException;

    void removeDevice(java.lang.String id) throws RemoteException;

    public static abstract class Stub extends Binder implements SamsungMultiroomService {
        public static SamsungMultiroomService asInterface(IBinder binder) {
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected Parcel onTransact(int callId, Parcel parcel, int id) throws RemoteException {
            switch (callId) {

                case 0:
                    setDisabled(parcel.readBoolean());
                    return new Parcel();

                case 2:
                    // Decoded with SettingsParcel.CREATOR to pair with writeTypedObject in the
                    // Proxy.
                    setProvider(parcel.readTypedObject(SamsungMultiroomProviderParceler.SettingsParcel.CREATOR));
                    return new Parcel();

                case 3:
                    setCallback(MultiroomCallback.Stub.asInterface(parcel.readBinder()));
                    // break leaves the switch and reaches the shared return after it. That gives
                    // the same empty Parcel the other handled cases return directly.
                    break;

                case 4:
                    // The string id is read before the binder, which is the order
                    // setDeviceCallback writes them.
                    setDeviceCallback(parcel.readString(), SamsungDeviceCallback.Stub.asInterface(parcel.readBinder()));
                    return new Parcel();

                case 5:
                    removeDevice(parcel.readString());
                    return new Parcel();

                default:
                    return super.onTransact(callId, parcel, id);
            }
            return new Parcel();
        }

        private static class Proxy implements SamsungMultiroomService {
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
            public void setProvider(SamsungMultiroomProviderParceler.SettingsParcel settings) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeTypedObject(settings);
                binder.invoke(2, parcel, 0);
            }

            @Override
            public void setCallback(MultiroomCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInterface(callback);
                binder.invoke(3, parcel, 0);
            }

            @Override
            public void setDeviceCallback(java.lang.String id, SamsungDeviceCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                // The device id goes first and the callback binder second, matching the Stub's
                // read order.
                parcel.writeInterface(callback);
                binder.invoke(4, parcel, 0);
            }

            @Override
            public void removeDevice(java.lang.String id) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                // The Proxy discards what invoke returns, as every method here does.
                binder.invoke(5, parcel, 0);
            }
        }
    }
}
