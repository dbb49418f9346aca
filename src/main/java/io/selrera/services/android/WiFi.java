/*
 * Wi-Fi service whose constructor registers a receiver for connectivity changes and Wi-Fi network
 * state changes through the application held by AndroidNotifications, which must already exist.
 * The receiver only logs each broadcast. As a result the stored state stays at its initial UNKNOWN
 * value with no SSID, and the properties map stays empty.
 */
package io.selrera.services.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WiFi implements Service2<WiFi> {
    private static final Logger logger = LoggerFactory.getLogger(WiFi.class);

    /**
     * Logs every broadcast it receives and takes no other action on connectivity or network-state
     * intents.
     */
    public static class WiFiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("onReceive");
        }
    }
    public static class State {
        public enum ConnectionState {
            CONNECTED, UNKNOWN, DISCONNECTED
        }
        private ConnectionState connectionState;
        private String ssid;

        public State(ConnectionState connectionState, String ssid) {
            this.connectionState = connectionState;
            this.ssid = ssid;
        }
    }
    private State state;
    private final Map<String, Object> properties;
    public WiFi() {
        // Starts as UNKNOWN with a null SSID, and nothing shown here changes it afterwards.
        this.state = new State(State.ConnectionState.UNKNOWN, null);
        this.properties = new HashMap<>();

        WiFiStateReceiver wiFiStateReceiver = new WiFiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        AndroidNotifications.getInstance().getApplication().registerReceiver(wiFiStateReceiver, intentFilter);
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }

    @Override
    public ServiceType getServiceType() {
        return null;
    }
}
