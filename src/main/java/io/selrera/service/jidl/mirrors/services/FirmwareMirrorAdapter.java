/*
 * Implements FirmwareApi by returning the VersionProvider remote's version string unchanged and
 * rethrowing any RemoteException as a ServiceException.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.VersionProvider;

public class FirmwareMirrorAdapter implements FirmwareMirror.FirmwareApi {
    private final VersionProvider remote;

    public FirmwareMirrorAdapter(VersionProvider remote) {
        this.remote = remote;
    }

    @Override
    public String getVersion() throws ServiceException {
        try {
            return remote.getVersion();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
