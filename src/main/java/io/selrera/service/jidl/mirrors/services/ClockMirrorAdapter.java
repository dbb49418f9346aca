/*
 * Implements ClockApi over a Timestamped remote. It passes the timestamp through unchanged in both
 * directions and rethrows each RemoteException as a ServiceException, so callers see only the
 * service exception type.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.Timestamped;

public class ClockMirrorAdapter implements ClockMirror.ClockApi {
    private final Timestamped remote;

    public ClockMirrorAdapter(Timestamped remote) {
        this.remote = remote;
    }

    @Override
    public void setTimestamp(long time) throws ServiceException {
        try {
            remote.setTimestamp(time);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public long getTimestamp() throws ServiceException {
        try {
            return remote.getTimestamp();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
