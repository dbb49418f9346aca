/*
 * Switches the device's Wi-Fi to a saved network whose name comes from the action's settings.
 * execute passes that name to connect and returns the empty state unchanged. connect checks that
 * Wi-Fi is on and looks for a matching saved configuration. When it finds one, it enables that
 * network on a background thread. A shared flag blocks new attempts while that thread runs, and
 * each failure path shows an error notification.
 */
package io.selrera.actions.android.actions;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import java.util.List;

public class ConnectNetworkActionExecuter implements ActionExecuter<ConnectNetworkAction, ConnectNetworkActionExecuter.ConnectNetworkState> {
    /**
     * Set just before the worker thread starts and cleared at the end of its run, so calls made
     * meanwhile do nothing at all.
     */
    private volatile boolean connecting;

    @Override
    public ConnectNetworkState newState(ConnectNetworkAction data) {
        return new ConnectNetworkState();
    }

    @Override
    public ConnectNetworkState update(ConnectNetworkAction data, ConnectNetworkState state) {
        return state;
    }

    @Override
    public ConnectNetworkState execute(ConnectNetworkAction data, final ConnectNetworkState state, final Executor.Environment environment) {
        // The network name is the name of the value chosen in the coarse-location field of the
        // service settings.
        connect(data.getService().getCoarseLocation().getValue().value.name);
        return state;
    }

    @Override
    public void terminate(ConnectNetworkState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ConnectNetworkAction.Type.CONNECT_NETWORK;
    }

    @SuppressWarnings("deprecation")
    public void connect(String network) {
        if (!connecting) {
            final Application application = Android.getInstance().getApplication();
            final WifiManager wifiManager = (WifiManager) Android.getInstance().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager.isWifiEnabled()) {
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                if (list != null) {
                    for (final WifiConfiguration network_config : list) {
                        // Saved SSIDs are wrapped in double quotes, so the name is quoted before
                        // comparing: for a network called Home the match is against "Home" with
                        // the quotes included.
                        if (network_config.SSID.equals("\"" + network + "\"")) {
                            connecting = true;

                            // enableNetwork with true also disables the other saved networks; if
                            // it returns false the user gets the connect error notification.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!wifiManager.enableNetwork(network_config.networkId, true)) {
                                        Notify.getInstance().showNotification(application.getString(R.string.notification_connect_network_action_connect_error_title), application.getString(R.string.notification_connect_network_action_connect_error_text));
                                    }
                                    wifiManager.setWifiEnabled(true);
                                    connecting = false;
                                }
                            }).start();
                            // The first match ends the search. If nothing matches, the loop just
                            // ends and no notification is shown.
                            return;
                        }
                    }

                } else {
                    // The framework returned no list of saved networks, so this is reported with
                    // the same generic connect error.
                    Notify.getInstance().showNotification(application.getString(R.string.notification_connect_network_action_connect_error_title), application.getString(R.string.notification_connect_network_action_connect_error_text));
                }

            } else {
                // Unlike the other error paths, this message text is a fixed string and not a
                // string resource.
                String errorMessage = "Could not complete action. WiFi is Disabled";
                Notify.getInstance().showNotification(application.getString(R.string.notification_connect_network_action_connect_error_title), errorMessage);
            }
        }
    }

    public static class ConnectNetworkState {}
}
