/*
 * Defines the remote LIFX LAN service and its two transport sides. The proxy returned by
 * asInterface writes each call's arguments into a new Parcel and invokes the binder with that
 * call's code and flag 0. The stub's onTransact switches on the code, reads the arguments back in
 * the same order, calls the subclass implementation and answers with an empty Parcel. Listener and
 * callback arguments are sent as binders and wrapped as StatusCallback or LifxLanCallback proxies
 * on arrival.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.LifxLanProviderParceler;

/**
 * Codes: 0 setDisabled, 2 addProvider, 3 addListener, 5 removeDevice, 6 bindCallback. Codes are per
 * interface; 5 here is not the same call as 5 in other services.
 */
public interface LifxLanService extends IInterface {
    void addListener(StatusCallback cb) throws RemoteException;

    void addProvider(LifxLanProviderParceler.LanSettingsParcel provider) throws RemoteException;

    /**
     * The id is written before the callback, and the stub reads them in that order.
     */
    void bindCallback(String id, LifxLanCallback cb) throws RemoteException;

    void removeDevice(String deviceId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    abstract class LifxLanServiceStub extends Binder implements LifxLanService {

        /**
         * Codes 1 and 4 are not handled and go to Binder.onTransact like any other unlisted code.
         */
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch(code) {
                case 0: {
                    setDisabled(data.readBoolean());
                    return new Parcel();
                }
                case 2: {
                    // The settings parcel is rebuilt through LanSettingsParcel.CREATOR, matching
                    // writeTypedObject in the proxy.
                    addProvider(data.readTypedObject(LifxLanProviderParceler.LanSettingsParcel.CREATOR));
                    return new Parcel();
                }
                case 3: {
                    // The listener arrives as a raw binder and is wrapped with
                    // StatusCallback.Stub.asInterface before the implementation sees it.
                    addListener(StatusCallback.Stub.asInterface(data.readBinder()));
                    return new Parcel();
                }
                case 5: {
                    removeDevice(data.readString());
                    return new Parcel();
                }
                case 6: {
                    bindCallback(data.readString(), LifxLanCallback.LifxLanCallbackStub.asInterface(data.readBinder()));
                    return new Parcel();
                }
            }
            return super.onTransact(code, data, flags);
        }

        /**
         * Creates a new proxy on each call, with no check for a local stub behind the binder.
         */
        public static LifxLanService asInterface(IBinder binder) {
            return new LifxLanServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class LifxLanServiceProxy implements LifxLanService {

            /**
             * Binder that every outgoing call goes through; it is also returned from asBinder.
             */
            private IBinder remote;

            public LifxLanServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeBoolean(disabled);
                remote.invoke(0, parcel, 0);
            }

            @Override
            public void addProvider(LifxLanProviderParceler.LanSettingsParcel provider) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeTypedObject(provider);
                remote.invoke(2, parcel, 0);
            }

            @Override
            public void addListener(StatusCallback cb) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInterface(cb);
                remote.invoke(3, parcel, 0);
            }

            @Override
            public void removeDevice(String deviceId) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(deviceId);
                remote.invoke(5, parcel, 0);
            }

            @Override
            public void bindCallback(String id, LifxLanCallback cb) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                // writeInterface pairs with readBinder in the stub; swapping this line with the
                // string write would make the stub read the wrong types.
                parcel.writeInterface(cb);
                remote.invoke(6, parcel, 0);
            }
        }
    }
}
