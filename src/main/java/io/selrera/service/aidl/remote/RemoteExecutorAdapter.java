/*
 * Implements ExecutorMirror.Backend over a RemoteExecutor binder by forwarding each call to one
 * remote method and rethrowing RemoteException as ServiceException. bind maps to setOption and
 * release maps to deleteItem.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ExecutorMirror;

public class RemoteExecutorAdapter implements ExecutorMirror.Backend {
    private final RemoteExecutor executorService;

    public RemoteExecutorAdapter(RemoteExecutor executorService) {
        this.executorService = executorService;
    }

    /**
     * The type T is chosen by the caller and not checked, so a mismatched type shows up as a
     * ClassCastException at the caller's assignment rather than inside this method.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends io.selrera.service.mirrors.executors.ExecutorEntry> T getExecutor(String uuid) throws io.selrera.service.ServiceException {
        try {
            return (T) executorService.getItem(uuid).getProvider();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setEnabled(String uuid, boolean enable) throws io.selrera.service.ServiceException {
        try {
            executorService.setEnabled(uuid, enable);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * fullAction is passed as the option string and supportsValue as the enabled flag of
     * setOption.
     */
    @Override
    public void bind(String uuid, String fullAction, boolean supportsValue) throws io.selrera.service.ServiceException {
        try {
            executorService.setOption(uuid, fullAction, supportsValue);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Releasing an entry deletes the remote item for that key.
     */
    @Override
    public void release(String uuid) throws io.selrera.service.ServiceException {
        try {
            executorService.deleteItem(uuid);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
