/*
 * Turns a Bluetooth log request into one call on the service's binder and relays the reported
 * outcome to the mirror's callback.
 */
package io.selrera.service.aidl.remote.mirrors;

import android.os.RemoteException;

import io.selrera.service.ServiceException;
import io.selrera.service.aidl.remote.services.BTLogAidl;
import io.selrera.service.aidl.remote.services.BTLogCallbackAidl;
import io.selrera.service.android.mirrors.services.BTLogMirror;

/**
 * Backend for BTLogMirror over the service's BTLogAidl binder; the result comes back through a
 * callback binder.
 */
public class BTLogAdapter implements BTLogMirror.Logger {
    private final BTLogAidl btLog;

    public BTLogAdapter(BTLogAidl btLog) {
        this.btLog = btLog;
    }

    @Override
    public void sendLog(String buttonUuid, String comment, final BTLogMirror.Callback callback) throws ServiceException {
        try {
            // The anonymous Stub is a local binder handed to the service; its methods run when the
            // service reports the outcome, so sendLog itself returns no result.
            btLog.runBTLogAction(buttonUuid, comment, new BTLogCallbackAidl.Stub() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
