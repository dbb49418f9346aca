package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.SPU;
import io.selrera.service.aidl.remote.SpuAidl;

import java.util.List;

/**
 * Pass-through to SPU: each list is returned as SPU supplies it, with no filtering or copying in
 * this class.
 */
class SpuService extends SpuAidl.Stub {
    @Override
    public List<String> getAvailableFeatures() throws RemoteException {
        return SPU.getInstance().getAvailableFeatures();
    }

    @Override
    public List<String> getRequiredFeatures() throws RemoteException {
        return SPU.getInstance().getRequiredFeatures();
    }

    @Override
    public List<String> getOptionalFeatures() throws RemoteException {
        return SPU.getInstance().getOptionalFeatures();
    }

    @Override
    public List<String> getFeatureKeys() throws RemoteException {
        return SPU.getInstance().getFeatureKeys();
    }

    @Override
    public List<String> getDisabledFeatures() throws RemoteException {
        return SPU.getInstance().getDisabledFeatures();
    }
}
