package io.selrera.service.aidl.remote.mirrors;

import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.aidl.remote.IApi;
import io.selrera.service.mirrors.services.APIMirror;

/**
 * Backend for APIMirror over the service's IApi binder: the API token is what the service's
 * getVersion answers.
 */
public class ApiAdapter implements APIMirror.Backend {
    private final IApi api;

    public ApiAdapter(IApi api) {
        this.api = api;
    }

    @Override
    public String getApiToken() throws ServiceException {
        try {
            return api.getVersion();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
