/*
 * Answers two string lookups from an Identity remote object: getHubId returns its getSerial value
 * and getLinkUserId returns its getModel value. Each RemoteException is rethrown as a
 * ServiceException, so callers see only that checked type.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.remote.Identity;

public class LinkUserHubMirrorImpl implements LinkUserHubMirror.LinkUserHubApi {

    private final Identity linkUserHub;

    public LinkUserHubMirrorImpl(Identity linkUserHub) {
        super();
        this.linkUserHub = linkUserHub;
    }

    @Override
    public String getHubId() throws ServiceException {
        try {
            return this.linkUserHub.getSerial();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public String getLinkUserId() throws ServiceException {
        try {
            return this.linkUserHub.getModel();
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }
}
