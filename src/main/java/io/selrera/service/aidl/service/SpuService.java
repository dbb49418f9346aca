/*
 * Serves five string lists from the SPU singleton over binder, each method returning what one SPU
 * getter returns. The method names differ from the getters; for example, getAvailableFeatures
 * returns getLightTypes.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.SPU;
import io.selrera.service.aidl.remote.SpuAidl;

import java.util.List;

class SpuService extends SpuAidl.Stub {
    /**
     * These calls reach SPU directly on the binder thread, with no ThreadRunner hand-off.
     */
    @Override
    public List<String> getAvailableFeatures() throws RemoteException {
        return SPU.getInstance().getLightTypes();
    }

    @Override
    public List<String> getRequiredFeatures() throws RemoteException {
        return SPU.getInstance().getAudioTypes();
    }

    @Override
    public List<String> getOptionalFeatures() throws RemoteException {
        return SPU.getInstance().getFindMyPhoneTypes();
    }

    @Override
    public List<String> getFeatureKeys() throws RemoteException {
        return SPU.getInstance().getSelfieTypes();
    }

    @Override
    public List<String> getDisabledFeatures() throws RemoteException {
        return SPU.getInstance().getAttentionTypes();
    }
}
