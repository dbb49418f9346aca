/*
 * Answers SPUMirror's five list queries by forwarding each to one SpuAidl call and turning a
 * binder failure into ServiceException.
 */
package io.selrera.service.aidl.remote.mirrors;

import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.aidl.remote.SpuAidl;
import io.selrera.service.java.mirrors.services.SPUMirror;

import java.util.List;

/**
 * Backend for SPUMirror over the service's SpuAidl binder. Each list is the one SpuService
 * answers for the same kind of action: light, audio, find-my-phone, selfie and attention.
 */
public class SpuAdapter implements SPUMirror.SpuQueries {
    private final SpuAidl spu;

    public SpuAdapter(SpuAidl spu) {
        this.spu = spu;
    }

    /**
     * The mapping is fixed per method: getServices reads the disabled list, getDevices the
     * available one, getBuckets the required one, getTags the optional one and getKeys the feature
     * keys; editing a call here changes which list the mirror sees.
     */
    @Override
    public List<String> getServices() throws ServiceException {
        try {
            return spu.getDisabledFeatures();
        } catch (RemoteException e) {
            // The RemoteException, including a dead service process, is wrapped with its cause
            // kept; a null list from the service passes through unchanged.
            throw new ServiceException(e);
        }
    }

    @Override
    public List<String> getDevices() throws ServiceException {
        try {
            return spu.getAvailableFeatures();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<String> getBuckets() throws ServiceException {
        try {
            return spu.getRequiredFeatures();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<String> getTags() throws ServiceException {
        try {
            return spu.getOptionalFeatures();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<String> getKeys() throws ServiceException {
        try {
            return spu.getFeatureKeys();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
