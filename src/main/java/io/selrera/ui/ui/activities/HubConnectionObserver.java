package io.selrera.ui.ui.activities;

import android.content.Intent;

import io.selrera.ble.BleLinkManager;
import io.selrera.core.android.services.Android;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.ui.activities.main.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the link to the hub while the app runs in hub mode. A new key from the hub is stored as
 * that hub's password (mode 1, hashed); when the link ends the app binds the phone's own service
 * again and restarts on the main screen.
 */
public class HubConnectionObserver extends BleLinkManager.ConnectionCallback {
    private static final Logger logger = LoggerFactory.getLogger(HubConnectionObserver.class);

    @Override
    public void onKeyExchanged(String address, String keyHash) {
        for (Hubs.Hub2 hub : Hubs.getInstance().getHubs()) {
            if (hub.getAddress().equals(address)) {
                Hubs.getInstance().putHub(hub.withPassword(keyHash).withMode(1));
            }
        }
    }

    @Override
    public void onDisconnected(String address, int reason) {
        logger.debug("hub link ended: " + reason);
        leaveHubMode();
    }

    @Override
    public void onConnectionLost(String address, int status) {
        logger.debug("hub link lost: " + status);
        leaveHubMode();
    }

    private void leaveHubMode() {
        Hubs.getInstance().setCurrentHub(null);
        ActivityUtils.runWhenFlicServiceReady(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Android.getInstance().getApplication(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Android.getInstance().getApplication().startActivity(intent);
            }
        });
    }
}
