/*
 * Lets a client set up a cache provider on the other end of the rpc layer and register three kinds
 * of result callbacks with it. The client gets a proxy from CacheProviderServiceStub.asInterface.
 * Each proxy method writes its arguments into a new Parcel in a fixed order and invokes codes 0 to
 * 6. A server subclass of CacheProviderServiceStub implements the methods, and its onTransact
 * reads the arguments back in the same order. The register methods send their callback as a
 * binder, which the server rewraps in that callback type's proxy so it can report results later.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SlackProviderParceler.SlackSettings;

public interface CacheProviderService extends IInterface {
    void setDisabled(boolean disabled) throws RemoteException;
    void unauthorize() throws RemoteException;
    void setProviderConfig(SlackSettings settings) throws RemoteException;
    void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException;
    void registerItemCallback(String accountId, int limit, SlackProviderListCallback callback) throws RemoteException;
    void registerSecondItemCallback(String accountId, int limit, SlackProviderBatchCallback callback) throws RemoteException;
    void registerThirdItemCallback(String accountId, int limit, SlackProviderDataCallback callback) throws RemoteException;

abstract class CacheProviderServiceStub extends Binder implements CacheProviderService {
    static public CacheProviderService asInterface(IBinder remote) {
        return new CacheProviderServiceProxy(remote);
    }

    private static class CacheProviderServiceProxy implements CacheProviderService {
        private IBinder binder;

        public CacheProviderServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeBoolean(disabled);
            // Service calls in this file pass flag 0, while the callback interfaces in this
            // package pass 1. The value reaches the stub's onTransact as flags.
            binder.invoke(0, _parcel, 0);
        }
        @Override
        public void unauthorize() throws RemoteException {
            Parcel _parcel = new Parcel();

            // Nothing is written, because code 1 alone tells the stub to call unauthorize.
            binder.invoke(1, _parcel, 0);
        }
        @Override
        public void setProviderConfig(SlackSettings settings) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Pairs with readTypedObject and SlackSettings.CREATOR in case 2, which rebuilds the
            // settings on the receiving side.
            _parcel.writeTypedObject(settings);
            binder.invoke(2, _parcel, 0);
        }
        @Override
        public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
            Parcel _parcel = new Parcel();
            // The order clientId, clientSecret, accessToken must match the three reads in case 3.
            // Swapping two strings still parses but hands the wrong values to the receiver.
            _parcel.writeString(clientId);
            _parcel.writeString(clientSecret);
            _parcel.writeString(accessToken);
            binder.invoke(3, _parcel, 0);
        }
        @Override
        public void registerItemCallback(String accountId, int limit, SlackProviderListCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // The three register methods share the layout string, int, binder. They differ only in
            // code (4, 5, 6) and callback type. The stub decodes the binder with the callback type
            // tied to that code, so the code chosen here decides which callback type the server
            // sees.
            _parcel.writeString(accountId);
            _parcel.writeInt(limit);
            // The receiver reads this with readBinder and wraps it in a SlackProviderListCallback
            // proxy, so the server's calls on the callback travel back over the rpc layer.
            _parcel.writeInterface(callback);
            binder.invoke(4, _parcel, 0);
        }
        @Override
        public void registerSecondItemCallback(String accountId, int limit, SlackProviderBatchCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(accountId);
            _parcel.writeInt(limit);
            _parcel.writeInterface(callback);
            binder.invoke(5, _parcel, 0);
        }
        @Override
        public void registerThirdItemCallback(String accountId, int limit, SlackProviderDataCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(accountId);
            _parcel.writeInt(limit);
            _parcel.writeInterface(callback);
            binder.invoke(6, _parcel, 0);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Dispatch keys off the code alone. Each case reads exactly what the proxy wrote for that
        // code and returns an empty reply Parcel, and unknown codes go to Binder.onTransact.
        switch(code) {
            case 0: {
                setDisabled(parcel.readBoolean());
                return new Parcel();
            }
            case 1: {
                unauthorize();
                return new Parcel();
            }
            case 2: {
                setProviderConfig(parcel.<SlackSettings>readTypedObject(SlackSettings.CREATOR));
                return new Parcel();
            }
            case 3: {
                // Java evaluates arguments left to right, so the three reads fill clientId,
                // clientSecret and accessToken in the order they were written.
                authorize(parcel.readString(), parcel.readString(), parcel.readString());
                return new Parcel();
            }
            case 4: {
                // Reads accountId, limit and the callback binder in that order. The binder becomes
                // a proxy before the call, so the implementation receives a callable
                // SlackProviderListCallback.
                registerItemCallback(parcel.readString(), parcel.readInt(), SlackProviderListCallback.SlackProviderListCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 5: {
                registerSecondItemCallback(parcel.readString(), parcel.readInt(), SlackProviderBatchCallback.SlackProviderBatchCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 6: {
                registerThirdItemCallback(parcel.readString(), parcel.readInt(), SlackProviderDataCallback.SlackProviderDataCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
