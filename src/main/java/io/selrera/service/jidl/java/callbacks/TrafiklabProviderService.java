/*
 * Lets one endpoint disable a provider, push a settings parcel, and subscribe a callback for a
 * device and key on another endpoint over the RPC binder layer. Each Proxy method packs its
 * arguments into a new Parcel and invokes with flag 0. Stub.onTransact decodes them in the same
 * order and calls the subclass's implementation. The numbers used are 0, 2 and 3; number 1 is
 * handled by neither side and falls to the base Binder like any other unknown number.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.TrafiklabProviderParceler;

public interface TrafiklabProviderService extends IInterface {

    void setConfig(TrafiklabProviderParceler.TrafiklabSettingsParcel config) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void subscribe(String deviceId, String key, TrafiklabItemsCallback callback) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements TrafiklabProviderService {

        public static TrafiklabProviderService asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new TrafiklabProviderService.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            switch (method) {
                case 0: {
                    setDisabled(in.readBoolean());
                    return new io.selrera.rpc.Parcel();
                }
                case 2: {
                    // Rebuilds the settings with TrafiklabSettingsParcel.CREATOR from what
                    // Proxy.setConfig wrote.
                    setConfig(in.readTypedObject(TrafiklabProviderParceler.TrafiklabSettingsParcel.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                // Reads deviceId, then key, then the callback binder, the order Proxy.subscribe
                // writes them. The binder becomes a TrafiklabItemsCallback Proxy, so the service
                // can send Stop lists back through it.
                case 3: {
                    // after subscribing, reply with an empty parcel
                    subscribe(in.readString(), in.readString(), TrafiklabItemsCallback.Stub.asInterface(in.readBinder()));
                    return new io.selrera.rpc.Parcel();
                }
                default: break;
            }
            // Any unlisted number reaches this line. Methods 0, 2 and 3 return before it.
            return super.onTransact(method, in, flags);
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TrafiklabProviderService {

            /**
             * Set once by the constructor; every call goes through it.
             */
            private io.selrera.rpc.jidl.IBinder remote;

            public Proxy(final io.selrera.rpc.jidl.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public io.selrera.rpc.jidl.IBinder asBinder() {
                return remote;
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeBoolean(disabled);
                // Flag 0 is used for all three calls here.
                remote.invoke(0, __in, 0);
            }

            @Override
            public void setConfig(TrafiklabProviderParceler.TrafiklabSettingsParcel config) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedObject(config);
                remote.invoke(2, __in, 0);
            }

            @Override
            public void subscribe(String deviceId, String key, TrafiklabItemsCallback callback) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeString(deviceId);
                __in.writeString(key);
                // Written last, after the two strings, as an interface so that case 3 can take it
                // back with readBinder.
                __in.writeInterface(callback);
                remote.invoke(3, __in, 0);
            }
        }

    }
}
