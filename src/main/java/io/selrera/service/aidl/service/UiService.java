/*
 * Lets a remote client receive UI title and message pairs. The client's callback is wrapped in a
 * UI.UIListener and installed with UI.setListener.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.UI;
import io.selrera.service.aidl.remote.ServiceHandle;
import io.selrera.service.aidl.remote.UiCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiService extends ServiceHandle.Stub {
    private static final Logger logger = LoggerFactory.getLogger(UiService.class);

    @Override
    public void addUiListener(final UiCallback uiCallback) throws RemoteException {
        UI.getInstance().setListener(new UI.UIListener() {
            @Override
            public void onMessage(String title, String message) {
                // A RemoteException from the client is logged and dropped, so it does not
                // propagate into UI's call of onMessage.
                try {
                    uiCallback.notifyUi(title, message);
                } catch (RemoteException e) {
                    logger.error("", e);
                }
            }
        });
    }
}
