/*
 * Backs ExecutorMirror with a ScannerControl remote. Each backend operation maps onto one remote
 * call (fetch, setActive, configure, remove), and each RemoteException is converted into a
 * ServiceException.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.ScannerControl;
import io.selrera.service.mirrors.executors.ExecutorEntry;
import io.selrera.service.mirrors.services.ExecutorMirror;

public class ExecutorMirrorAdapter implements ExecutorMirror.Backend {
    private final ScannerControl remote;

    public ExecutorMirrorAdapter(ScannerControl remote) {
        this.remote = remote;
    }

    /**
     * The caller chooses the entry type T, and getMirror's result is only cast to it unchecked. A
     * wrong T is not detected here; it fails with ClassCastException where the caller first uses
     * the value as that type.
     */
    @Override
    public <T extends ExecutorEntry> T getExecutor(String id) throws ServiceException {
        try {
            //noinspection unchecked
            return (T) remote.fetch(id).getMirror();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setEnabled(String id, boolean state) throws ServiceException {
        try {
            remote.setActive(id, state);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void bind(String path, String name, boolean state) throws ServiceException {
        try {
            remote.configure(path, name, state);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void release(String id) throws ServiceException {
        try {
            remote.remove(id);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
