/*
 * Lets one endpoint disable a provider on another, clear or set its authorization with four
 * strings, and push a settings parcel, over the RPC binder layer. Stub.asInterface wraps an
 * IBinder in a Proxy whose methods each pack their arguments into a new Parcel and invoke a fixed
 * number with flag 0. A Stub subclass implements the four methods. Its onTransact reads the
 * arguments back in write order, calls the matching method and replies with an empty Parcel.
 * Unlike the other provider services here that have authorize, it has no setCallback.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.TwitterProviderParceler;

public interface TwitterProviderService extends IInterface {

    void setConfig(TwitterProviderParceler.TwitterSettingsParcel config) throws RemoteException;

    void unauthorize() throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws RemoteException;

    abstract class Stub extends io.selrera.rpc.jidl.Binder implements TwitterProviderService {

        public static TwitterProviderService asInterface(final io.selrera.rpc.jidl.IBinder binder) {
            // Returns a new Proxy around the binder each time it is called.
            return new TwitterProviderService.Stub.Proxy(binder);
        }

        @Override
        protected io.selrera.rpc.Parcel onTransact(int method, io.selrera.rpc.Parcel in, int flags) throws io.selrera.rpc.RemoteException {
            // The mapping is 0 setDisabled, 1 unauthorize, 2 setConfig and 3 authorize. Any other
            // number, including 4, goes to the base Binder.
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
                    // Uses TwitterSettingsParcel.CREATOR to rebuild the object that
                    // Proxy.setConfig wrote with writeTypedObject.
                    setConfig(in.readTypedObject(TwitterProviderParceler.TwitterSettingsParcel.CREATOR));
                    return new io.selrera.rpc.Parcel();
                }
                case 3: {
                    // The four strings are read left to right as clientId, clientSecret, token,
                    // tokenSecret.
                    authorize(in.readString(), in.readString(), in.readString(), in.readString());
                    return new io.selrera.rpc.Parcel();
                }
                default: return super.onTransact(method, in, flags);
            }
        }

        @Override
        public io.selrera.rpc.jidl.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TwitterProviderService {

            /**
             * Set once in the constructor; every method invokes through it.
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
                // Flag 0 is used here and in every other call of this Proxy.
                remote.invoke(0, __in, 0);
            }

            @Override
            public void unauthorize() throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // There are no arguments, so an empty Parcel goes out and case 1 reads nothing.
                remote.invoke(1, __in, 0);
            }

            @Override
            public void setConfig(TwitterProviderParceler.TwitterSettingsParcel config) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                __in.writeTypedObject(config);
                remote.invoke(2, __in, 0);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String token, String tokenSecret) throws RemoteException {
                final io.selrera.rpc.Parcel __in = new io.selrera.rpc.Parcel();
                // The order clientId, clientSecret, token, tokenSecret must match the reads in
                // case 3.
                __in.writeString(clientId);
                __in.writeString(clientSecret);
                __in.writeString(token);
                __in.writeString(tokenSecret);
                remote.invoke(3, __in, 0);
            }
        }

    }
}
