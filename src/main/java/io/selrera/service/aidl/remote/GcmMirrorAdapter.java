/*
 * Adapts a GcmService binder to GCMMirror.Registrar. The register method wraps the caller's
 * MessageListener in a GcmListenerStub and hands it to the service. Any RemoteException from that
 * call becomes a ServiceException.
 */
package io.selrera.service.aidl.remote;

import android.os.Bundle;
import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.android.mirrors.services.GCMMirror;

public class GcmMirrorAdapter implements GCMMirror.Registrar {
    private final GcmService service;

    public GcmMirrorAdapter(GcmService gcmService) {
        this.service = gcmService;
    }

    @Override
    public void register(String name, final GCMMirror.MessageListener messageListener) throws ServiceException {
        try {
            this.service.registerListener(name, new GcmListener.GcmListenerStub() {
                @Override
                public void onMessageReceived(String senderId, Bundle bundle) throws RemoteException {
                    // Messages pass straight through; the bundle is null when the sending side
                    // passed none.
                    messageListener.onMessageReceived(senderId, bundle);
                }

                @Override
                public void onTokenRefreshed(String token) throws RemoteException {
                    // Token refreshes are forwarded under the MessageListener's onToken name.
                    messageListener.onToken(token);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
