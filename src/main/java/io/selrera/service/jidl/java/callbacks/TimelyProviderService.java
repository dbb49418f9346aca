/*
 * Lets one endpoint control a provider on another over the RPC binder layer: disable it, clear or
 * set its authorization with four strings, push a settings parcel and register a callback. Each
 * Proxy method writes its arguments into a new Parcel and invokes a fixed number with flag 0. The
 * Stub's onTransact reads them back in the same order, calls the subclass's implementation and
 * replies with an empty Parcel. The callback registered through setCallback is a
 * SuccessVoidErrorCallback, so whatever it reports carries no error code.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.TimelyProviderParceler;

public interface TimelyProviderService extends IInterface {

    void setConfig(TimelyProviderParceler.TimelySettingsParcel config) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void authorize(String clientId, String clientSecret, String token, String refreshToken) throws RemoteException;

    void setCallback(SuccessVoidErrorCallback callback) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements TimelyProviderService {

        public static TimelyProviderService asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new TimelyProviderService.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            // The mapping is 0 setDisabled, 1 unauthorize, 2 setConfig, 3 authorize and 4
            // setCallback. It must match the Proxy's invoke numbers.
            switch (method) {
                case 0: {
                    // Reads the single boolean written by Proxy.setDisabled.
                    setDisabled(in.readBoolean());
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    unauthorize();
                    return new io.selrera.rpc.Parcel();
                }
                case 2: {
                    // Rebuilds the settings with TimelySettingsParcel.CREATOR from what
                    // Proxy.setConfig wrote with writeTypedObject.
                    setConfig(in.readTypedObject(TimelyProviderParceler.TimelySettingsParcel.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 3: {
                    // The four reads run left to right and match the write order in
                    // Proxy.authorize: clientId, clientSecret, token, refreshToken.
                    authorize(in.readString(), in.readString(), in.readString(), in.readString());
                    return new io.selrera.rpc.Parcel();
                }
                case 4: {
                    // Turns the received binder into a SuccessVoidErrorCallback Proxy, so the
                    // service's calls on it go back over the binder to the endpoint that
                    // registered it.
                    setCallback(SuccessVoidErrorCallback.Stub.asInterface(in.readBinder()));
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TimelyProviderService {

            /**
             * Set once by the constructor; every method invokes through it.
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
                // Flag 0 is used for every call here, whereas the callback types invoke with 1.
                remote.invoke(0, __in, 0);
            }

            @Override
            public void unauthorize() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // Sends an empty Parcel; case 1 reads nothing before it calls unauthorize.
                remote.invoke(1, __in, 0);
            }

            @Override
            public void setConfig(TimelyProviderParceler.TimelySettingsParcel config) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedObject(config);
                remote.invoke(2, __in, 0);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token, String refreshToken) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // The order clientId, clientSecret, token, refreshToken is part of the wire format
                // for method 3.
                __in.writeString(clientId);
                __in.writeString(clientSecret);
                __in.writeString(token);
                __in.writeString(refreshToken);
                remote.invoke(3, __in, 0);
            }

            @Override
            public void setCallback(SuccessVoidErrorCallback callback) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // Passed as an interface so that case 4 can read it with readBinder.
                __in.writeInterface(callback);
                remote.invoke(4, __in, 0);
            }
        }

    }
}
