/*
 * Turns an internet check into a callback registration. checkInternetConnection registers a
 * Callback stub with the CallbackRegistry and returns. The outcome arrives later as onSuccess, or
 * as an int that is mapped to an ErrorCode constant. A RemoteException from register becomes a
 * ServiceException, but exceptions thrown inside the callbacks fall outside that try.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.Callback;
import io.selrera.service.jidl.jidl.remote.CallbackRegistry;
import io.selrera.service.mirrors.services.NetworkMirror;

public class NetworkMirrorImpl implements NetworkMirror.Backend {

    private final CallbackRegistry network;

    public NetworkMirrorImpl(CallbackRegistry network) {
        super();
        this.network = network;
    }

    @Override
    public void checkInternetConnection(final NetworkMirror.CheckInternetConnectionCallback callback) throws ServiceException {
        try {
            this.network.register(new Callback.Stub(){
                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }

                // A code outside the range of ErrorCode.values() throws
                // ArrayIndexOutOfBoundsException here. For example, 0 selects the first declared
                // ErrorCode.
                @Override
                public void onError(int errorCode) throws RemoteException {
                    // The error code is the ordinal of ErrorCode.
                    callback.onError(NetworkMirror.CheckInternetConnectionCallback.ErrorCode.values()[errorCode]);
                }
            });
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

}
