/*
 * Sits between EthernetMirror and the remote controller. Queries return the remote's answers
 * directly, while fetchStatus bridges callbacks by handing the remote a Listener.Stub that relays
 * events back into the caller's StatusCallback.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.EthernetController;
import io.selrera.service.jidl.jidl.remote.Listener;

/**
 * Adapts an EthernetController remote to EthernetApi, turning each RemoteException into a
 * ServiceException.
 */
public class EthernetMirrorAdapter implements EthernetMirror.EthernetApi {
    private final EthernetController remote;

    public EthernetMirrorAdapter(EthernetController remote) {
        this.remote = remote;
    }

    @Override
    public boolean isConnected() throws ServiceException {
        try {
            return remote.isConnected();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public String getIpAddress() throws ServiceException {
        try {
            // The remote's getAddress result is passed back unchanged, with no formatting or
            // checks applied here.
            return remote.getAddress();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void fetchStatus(String id, EthernetMirror.StatusCallback statusCallback) throws ServiceException {
        try {
            // The anonymous stub captures statusCallback, so the callback stays reachable for as
            // long as the remote holds this listener. Each onStateChanged call is relayed with its
            // three arguments unchanged.
            remote.connect(id, new Listener.Stub() {
                @Override
                public void onStateChanged(boolean state, String ip, String currentSSID) throws RemoteException {
                    statusCallback.onStatus(state, ip, currentSSID);
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void connect(String id) throws ServiceException {
        try {
            remote.disconnect(id);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
