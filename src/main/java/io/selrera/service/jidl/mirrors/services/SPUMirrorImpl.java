/*
 * Serves five string-list queries, each answered by one NameListService call and returned exactly
 * as the service gives it. The pairing is getBuckets to getTags, getDevices to getLabels, getKeys
 * to getValues, getServices to getNames and getTags to getKeys. Each RemoteException is rethrown
 * as a ServiceException, so callers handle only that checked type.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.java.mirrors.services.SPUMirror;
import io.selrera.service.jidl.jidl.remote.NameListService;

import java.util.List;

public class SPUMirrorImpl implements SPUMirror.SpuQueries {

    /**
     * Remote list service that all five queries read from; it is fixed at construction.
     */
    private final NameListService spu;

    public SPUMirrorImpl(NameListService spu) {
        super();
        this.spu = spu;
    }

    @Override
    public List<String> getBuckets() throws ServiceException {
        try {
            return this.spu.getTags();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public List<String> getDevices() throws ServiceException {
        try {
            return this.spu.getLabels();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public List<String> getKeys() throws ServiceException {
        try {
            return this.spu.getValues();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public List<String> getServices() throws ServiceException {
        try {
            return this.spu.getNames();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public List<String> getTags() throws ServiceException {
        try {
            return this.spu.getKeys();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

}
