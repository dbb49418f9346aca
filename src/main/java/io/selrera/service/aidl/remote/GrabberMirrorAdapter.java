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
    public void disconnect(String str) throws ServiceException {
        try {
            this.service.removeGrabber(str);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public Grabber.Session getGrabber(String str) throws ServiceException {
        try {
            GrabberParcel grabberParcel = this.service.fetchGrabber(str);
            return grabberParcel != null ? grabberParcel.getGrabber() : null;
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void pair(String str, String str2) throws ServiceException {
        try {
            this.service.putSetting(str, str2);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void registerListener(final String str, final Grabber.SessionCallback sessionCallback) throws ServiceException {
        try {
            // A fresh stub is created per call, and the service holds it and, through it,
            // sessionCallback. Each update is unwrapped to a Grabber.Session before the callback
            // runs.
            this.service.registerUpdateListener(str, new GrabberUpdateListener.GrabberUpdateListenerStub() {
                @Override
                public void onGrabberUpdated(String str, GrabberParcel grabberParcel) throws RemoteException {
                    sessionCallback.onSession(str, grabberParcel.getGrabber());
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
