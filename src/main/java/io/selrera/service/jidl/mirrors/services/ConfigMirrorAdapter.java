/*
 * Implements ConfigApi over a ParcelHolder remote by converting between Settings2 and
 * ConfigParcel. Reads unwrap the stored parcel with getMirror, and writes wrap the settings in a
 * new ConfigParcel.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.parcels.wifi.ConfigParcel;
import io.selrera.service.jidl.jidl.remote.ParcelHolder;

public class ConfigMirrorAdapter implements ConfigMirror.ConfigApi {
    private final ParcelHolder remote;

    public ConfigMirrorAdapter(ParcelHolder remote) {
        this.remote = remote;
    }

    @Override
    public ConfigMirror.Settings2 getSettings() throws ServiceException {
        try {
            return remote.getParcel().getMirror();
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setSettings(ConfigMirror.Settings2 settings) throws ServiceException {
        try {
            // Each write builds a fresh parcel from the whole Settings2, so all three flags are
            // sent together rather than one at a time.
            remote.setParcel(new ConfigParcel(settings));
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
