/*
 * Connects the Firebase messaging services, which Android instantiates itself, to this service
 * object through static listener fields that initialize fills. Messages and token refreshes arrive
 * on the nested service subclasses, pass to the installed listener, and are fanned out to every
 * keyed listener over a snapshot of the map. The token is read in initialize and read again on
 * each refresh.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.selrera.core.service.Service2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCM extends io.selrera.core.android.services.FCM {

    private final static Logger logger = LoggerFactory.getLogger(FCM.class);

    /**
     * Null until initialize runs; after that it is replaced on every token refresh.
     */
    private String token = null;

    private final Map<String, FCM.Listener> listeners = new HashMap<>();

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        token = FirebaseInstanceId.getInstance().getToken();

        // Assigning under the class lock matches the lock the service takes before reading the
        // field, so the callback thread sees the new listener.
        synchronized (MessagingService.class) {
            MessagingService.listener = new MessagingService.FcmMessageListener() {
                @Override
                public void onMessageReceived(RemoteMessage remoteMessage) {
                    // Loops over a copy made under this object's lock, so listeners added or
                    // removed during delivery do not disturb the loop.
                    for (FCM.Listener listener : snapshotListeners()) {
                        listener.onMessageReceived(remoteMessage);
                    }
                }
            };
        }

        synchronized (InstanceIDService.class) {
            InstanceIDService.listener = new InstanceIDService.FcmTokenRefreshListener() {
                @Override
                public void onTokenRefresh() {
                    // The token is stored before listeners are told, so a listener that calls
                    // getToken sees the new value.
                    token = FirebaseInstanceId.getInstance().getToken();
                    for (FCM.Listener listener : snapshotListeners()) {
                        listener.onTokenChanged(token);
                    }
                }
            };
        }
    }

    @Override
    public String getToken() {
        return token;
    }

    private synchronized ImmutableList<FCM.Listener> snapshotListeners() {
        return ImmutableList.copyOf(listeners.values());
    }

    @Override
    public synchronized void addListener(io.selrera.core.android.services.FCM.Listener listener) {
        listeners.put(listener.getKey(), listener);
    }

    @Override
    public synchronized void setToken(String key) {
        listeners.remove(key);
    }

    public static class InstanceIDService extends FirebaseInstanceIdService {

        private interface FcmTokenRefreshListener {
            void onTokenRefresh();
        }

        /**
         * Null until the outer initialize installs it; refreshes that arrive earlier are dropped.
         */
        private static FcmTokenRefreshListener listener;

        @Override
        public void onTokenRefresh() {
            synchronized (InstanceIDService.class) {
                if (listener != null) {
                    listener.onTokenRefresh();
                }
            }
        }

    }


    public static class MessagingService extends FirebaseMessagingService {

        private interface FcmMessageListener {
            void onMessageReceived(RemoteMessage remoteMessage);
        }

        private static FcmMessageListener listener;

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            synchronized (MessagingService.class) {
                if (listener != null) {
                    listener.onMessageReceived(remoteMessage);
                }
            }
        }

    }

}
