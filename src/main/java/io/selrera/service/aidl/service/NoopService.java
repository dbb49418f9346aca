/*
 * Implements EventAidl with a handleEvent that ignores its type and identifier arguments, so
 * events sent to it have no effect.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.service.aidl.remote.EventAidl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoopService extends EventAidl.Stub {
    private static final Logger logger = LoggerFactory.getLogger(NoopService.class);

    @Override
    public void handleEvent(String type, String identifier) throws RemoteException {
    }
}
