/*
 * Backs APIMirror by reading the API token from a NameProvider remote: getApiToken returns
 * whatever getName reports, and any RemoteException reaches callers as a ServiceException.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.NameProvider;
import io.selrera.service.mirrors.services.APIMirror;

public class ApiMirrorAdapter implements APIMirror.Backend {
    private final NameProvider remote;

    public ApiMirrorAdapter(NameProvider remote) {
        this.remote = remote;
    }

    @Override
    public String getApiToken() throws ServiceException {
        try {
            return remote.getName();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
