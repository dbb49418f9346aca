/*
 * Lets one endpoint drive a provider on another over the RPC binder layer: turn it off or on,
 * clear or set its authorization, push a settings parcel and register a listener for results.
 * Stub.asInterface wraps an IBinder in a Proxy. Each Proxy method packs its arguments into a new
 * Parcel and invokes the number that Stub.onTransact maps back to the same method. A Stub subclass
 * implements the five methods, while onTransact only decodes, dispatches and replies with an empty
 * Parcel. The listener given to setCallback travels as a binder, so the service side receives a
 * SuccessErrorListener Proxy it can call back through.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.TelldusProviderParceler;

/**
 * Service interface for the Telldus provider. It covers disabling, settings, authorization with
 * four strings, and registering a result listener. Calls go out with flag 0.
 */
public interface TelldusProviderService extends IInterface {

    void setConfig(TelldusProviderParceler.TelldusSettingsParcel config) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException;

    void setCallback(io.selrera.service.jidl.java.callbacks.SuccessErrorListener callback) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements TelldusProviderService {

        public static TelldusProviderService asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            return new TelldusProviderService.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            // The mapping is 0 setDisabled, 1 unauthorize, 2 setConfig, 3 authorize and 4
            // setCallback. It does not follow declaration order, so any renumbering must change
            // both Stub and Proxy.
            switch (method) {
                case 0: {
                    // Reads the one boolean that Proxy.setDisabled wrote.
                    setDisabled(in.readBoolean());
                    return new io.selrera.rpc.Parcel();
                }
                case 1: {
                    unauthorize();
                    return new io.selrera.rpc.Parcel();
                }
                case 2: {
                    // readTypedObject pairs with writeTypedObject in Proxy.setConfig, using the
                    // settings parcel's CREATOR to rebuild the object.
                    setConfig(in.readTypedObject(TelldusProviderParceler.TelldusSettingsParcel.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 3: {
                    // Arguments are evaluated left to right, so the four strings come back in the
                    // order written: consumerKey, consumerSecret, token, tokenSecret.
                    authorize(in.readString(), in.readString(), in.readString(), in.readString());
                    return new io.selrera.rpc.Parcel();
                }
                case 4: {
                    // The binder read here is wrapped in a new SuccessErrorListener Proxy, so
                    // calls on it go back to whichever endpoint wrote it with writeInterface.
                    setCallback(io.selrera.service.jidl.java.callbacks.SuccessErrorListener.Stub.asInterface(in.readBinder()));
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TelldusProviderService {

            /**
             * Set once in the constructor; every method sends through it.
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
                // The callback interfaces in this package invoke with flag 1 instead of 0.
                remote.invoke(0, __in, 0);
            }

            @Override
            public void unauthorize() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // There are no arguments, so the Parcel goes out empty and case 1 reads nothing.
                remote.invoke(1, __in, 0);
            }

            @Override
            public void setConfig(TelldusProviderParceler.TelldusSettingsParcel config) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedObject(config);
                remote.invoke(2, __in, 0);
            }

            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // The four strings go in the order consumerKey, consumerSecret, token,
                // tokenSecret. Case 3 reads them by position, so two swapped arguments here would
                // reach authorize swapped.
                __in.writeString(consumerKey);
                __in.writeString(consumerSecret);
                __in.writeString(token);
                __in.writeString(tokenSecret);
                remote.invoke(3, __in, 0);
            }

            @Override
            public void setCallback(io.selrera.service.jidl.java.callbacks.SuccessErrorListener callback) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // Writes the listener as an interface; case 4 reads it with readBinder and wraps
                // it again.
                __in.writeInterface(callback);
                remote.invoke(4, __in, 0);
            }
        }

    }
}
