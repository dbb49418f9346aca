/*
 * Wraps GCM registration as a service: it fetches a token for the sender id passed to the
 * constructor and tells keyed listeners when the token changes or a message arrives. Android
 * creates the two nested service subclasses itself, so initialize links them to this object
 * through static listener fields, each guarded by its class lock. Token fetches go through
 * refresh, both at initialize and whenever the instance-ID service reports a refresh. Listeners
 * hear only of tokens that differ from the stored one.
 */
package io.selrera.services.android;

import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.java.services.Threads;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCM extends io.selrera.core.android.services.GCM {

    private final static Logger logger = LoggerFactory.getLogger(GCM.class);

    private String token;

    /**
     * Iterated under this object's lock for both messages and token changes, so listener callbacks
     * run while that lock is held.
     */
    private final Map<String, io.selrera.core.android.services.GCM.Listener> listeners = new HashMap<>();

    private final String senderId;

    /**
     * Used for every token request in refresh and returned by getSenderId.
     */
    public GCM(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(Android.Type.ANDROID);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
        synchronized (GcmListenerService.class) {
            GcmListenerService.listener = new GcmListenerService.GcmMessageListener() {
                @Override
                public void onMessageReceived(String from, Bundle data) {
                    synchronized (GCM.this) {
                        for (io.selrera.core.android.services.GCM.Listener listener : listeners.values()) {
                            listener.onMessageReceived(from, data);
                        }
                    }
                }
            };
        }
        synchronized (GcmRefreshService.class) {
            GcmRefreshService.listener = new GcmRefreshService.GcmTokenRefreshListener() {
                @Override
                public void onTokenRefresh() {
                    refresh();
                }
            };
        }
        // Fetches the first token now; the refresh callback covers only later rotations.
        refresh();
    }

    /**
     * Gets the InstanceID on the calling thread, using the application held by
     * AndroidNotifications, then runs getToken in a task posted through Threads.postToUi. Any
     * exception from the fetch is logged and leaves the stored token unchanged.
     */
    protected void refresh() {
        final InstanceID instanceId = InstanceID.getInstance(AndroidNotifications.getInstance().getApplication());
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    String newToken = instanceId.getToken(senderId, "GCM", null);
                    logger.debug("register: " + newToken);
                    synchronized (GCM.this) {
                        // Objects.equals treats two nulls as equal, so an unchanged token or a
                        // repeated null notifies nobody. A change such as null to a new token does
                        // reach listeners.
                        if (!Objects.equals(token, newToken)) {
                            token = newToken;
                            for (io.selrera.core.android.services.GCM.Listener listener : listeners.values()) {
                                listener.onTokenChanged(token);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("register", e);
                }
            }
        });
    }

    @Override
    public String getSenderId() {
        return senderId;
    }

    @Override
    public synchronized String getToken() {
        return token;
    }

    @Override
    public synchronized void addListener(io.selrera.core.android.services.GCM.Listener listener) {
        listeners.put(listener.getKey(), listener);
    }

    @Override
    public synchronized void setToken(String key) {
        listeners.remove(key);
    }

    public static class GcmRefreshService extends InstanceIDListenerService {

        private interface GcmTokenRefreshListener {
            void onTokenRefresh();
        }

        /**
         * Null until GCM.initialize installs it; refreshes reported earlier are dropped.
         */
        private static GcmTokenRefreshListener listener;

        @Override
        public void onTokenRefresh() {
            synchronized (GcmRefreshService.class) {
                if (listener != null) {
                    listener.onTokenRefresh();
                }
            }
        }

    }


    public static class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

        private interface GcmMessageListener {
            void onMessageReceived(String from, Bundle data);
        }

        /**
         * Null until GCM.initialize installs it; messages arriving earlier are dropped.
         */
        private static GcmMessageListener listener;

        @Override
        public void onMessageReceived(String from, Bundle data) {
            synchronized (GcmListenerService.class) {
                if (listener != null) {
                    listener.onMessageReceived(from, data);
                }
            }
        }

    }

}
