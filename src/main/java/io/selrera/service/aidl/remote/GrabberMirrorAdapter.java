/*
 * Bridges GrabberMirror.GrabberService calls onto the GrabberService binder. Each operation is
 * renamed, and the adapter converts between GrabberParcel and the Grabber.Session it carries.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.core.android.services.Grabber;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.grabber.GrabberParcels.GrabberParcel;
import io.selrera.service.android.mirrors.services.GrabberMirror;

/**
 * Adapts the binder service to GrabberMirror.GrabberService. Every RemoteException is rethrown as
 * ServiceException with the cause attached.
 */
public class GrabberMirrorAdapter implements GrabberMirror.GrabberService {
    private final GrabberService service;

    public GrabberMirrorAdapter(GrabberService grabberService) {
        this.service = grabberService;
    }

    @Override
    public void disconnect(String serial) throws ServiceException {
        try {
            this.service.removeGrabber(serial);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public Grabber.Session getGrabber(String serial) throws ServiceException {
        try {
            GrabberParcel grabberParcel = this.service.fetchGrabber(serial);
            // fetchGrabber yields null when the service has nothing for the serial, and that
            // becomes a null session rather than an exception.
            return grabberParcel != null ? grabberParcel.getGrabber() : null;
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void pair(String serial, String password) throws ServiceException {
        try {
            this.service.sendMessage(serial, password);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void registerListener(final String serial, final Grabber.SessionCallback sessionCallback) throws ServiceException {
        try {
            // The stub unwraps each GrabberParcel update and hands the session to the caller's
            // SessionCallback, with the serial the service sends.
            this.service.registerUpdateListener(serial, new GrabberUpdateListener.GrabberUpdateListenerStub() {
                @Override
                public void onGrabberUpdated(String serial, GrabberParcel grabberParcel) throws RemoteException {
                    sessionCallback.onSession(serial, grabberParcel.getGrabber());
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
