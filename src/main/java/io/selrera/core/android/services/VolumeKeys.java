/*
 * Relays system volume-change broadcasts to registered listeners. The constructor registers a
 * VolumeReceiver on the Application for the volume-changed action. Each broadcast then calls
 * onVolumeChanged on every listener of the instance stored by setInstance. Listeners are kept in a
 * map by their key and guarded by the object's monitor.
 */
package io.selrera.core.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.selrera.core.service.Service2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeKeys implements Service2<VolumeKeys> {
    private static final Logger logger = LoggerFactory.getLogger(VolumeKeys.class);
    private static VolumeKeys instance = null;
    private final VolumeReceiver volumeReceiver;
    private final Map<String, Listener> listeners;

    @Override
    public ServiceType getServiceType() {
        return getVolumeKeysType();
    }

    public interface Listener {
        String getKey();

        void onVolumeChanged();
    }

    /**
     * Static nested receiver, so it reaches listeners only through getInstance(), never through
     * the VolumeKeys that created it. Listeners added to any other object are not called.
     */
    public static class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("onReceive");
            // Locks the same monitor as addListener and removeListener, so the map cannot change
            // mid-loop. A null instance here throws NullPointerException.
            synchronized (getInstance()) {
                for (Listener listener : getInstance().getListeners()) {
                    listener.onVolumeChanged();
                }
            }
        }
    }

    /**
     * Requires Android.getInstance() to be set with a usable Application, because registration
     * happens during construction.
     */
    public VolumeKeys() {
        logger.info("Starting");
        BroadcastReceiver broadcastReceiver = new VolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receiver is registered before the listener map exists. A broadcast still finds
        // listeners only through getInstance(), which must already point at a fully built object.
        Android.getInstance().getApplication().registerReceiver(broadcastReceiver, intentFilter);
        volumeReceiver = (VolumeReceiver) broadcastReceiver;
        listeners = new HashMap<String, Listener>();
    }

    public Type getVolumeKeysType() {
        return Type.VOLUME_KEYS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    public static VolumeKeys getInstance() {
        return instance;
    }

    public static void setInstance(VolumeKeys instance) {
        VolumeKeys.instance = instance;
    }

    /**
     * A listener whose key is already present replaces the earlier one.
     */
    public synchronized void addListener(Listener listener) {
        listeners.put(listener.getKey(), listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Returns the live values view of the map, so it should only be iterated under this object's
     * lock.
     */
    private synchronized Collection<Listener> getListeners() {
        return listeners.values();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
    }

    public enum Type implements ServiceType {
        VOLUME_KEYS
    }
}
