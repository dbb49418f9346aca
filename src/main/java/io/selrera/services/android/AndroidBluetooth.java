/*
 * Reports Bluetooth adapter state to registered listeners and answers simple adapter queries. The
 * constructor registers a BluetoothStateReceiver for adapter state broadcasts through the
 * application held by AndroidNotifications, so that instance must exist before this one is built.
 * The receiver reduces each broadcast to on or off. When the value differs from the last one seen,
 * it pushes it to every listener returned by getDevices while holding this object's monitor, which
 * addListener, removeListener and getDevices also lock.
 */
package io.selrera.services.android;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Bluetooth;
import io.selrera.core.service.Service2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidBluetooth extends Bluetooth {
    private static final Logger logger = LoggerFactory.getLogger(AndroidBluetooth.class);

    public static class BluetoothStateReceiver extends BroadcastReceiver {
        /**
         * Null until the first state broadcast arrives, so that first broadcast always notifies
         * listeners. It is static, so every receiver instance shares it.
         */
        private static Boolean enabled = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("onReceive");
            // Locks the same monitor as addListener, removeListener and getDevices. The live listener view
            // is therefore not changed while it is iterated. getInstance must be non-null here.
            synchronized (AndroidBluetooth.getInstance()) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // Only STATE_ON maps to true, and a missing extra yields -1 and so false.
                    // Example: TURNING_OFF followed by OFF both give false, so listeners hear
                    // false once.
                    boolean newVal = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON;
                    if (enabled == null || enabled.booleanValue() != newVal) {
                        enabled = newVal;
                        for (final Bluetooth.Listener listener : AndroidBluetooth.getInstance().getDevices()) {
                            listener.onStateChanged(newVal);
                        }
                    }
                }
            }
        }
    }

    private final Map<String, Bluetooth.Listener> listeners;
    private final BluetoothStateReceiver receiver;

    public AndroidBluetooth() {
        this.listeners = new HashMap<>();
        this.receiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        AndroidNotifications.getInstance().getApplication().registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean isEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, and that case reads as
        // disabled here.
        return getAdapter() != null && getAdapter().isEnabled();
    }

    @Override
    public boolean isConnected() {
        return getAdapter() != null;
    }

    @Override
    public void startScan() {
        // Turns the adapter on rather than scanning. It needs a default adapter, since getAdapter
        // can return null.
        getAdapter().enable();
    }

    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public synchronized void addListener(Listener listener) {
        // Listeners are keyed by getKey, so adding a second listener with an equal key replaces
        // the first.
        listeners.put(listener.getKey(), listener);
    }

    @Override
    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    @Override
    public synchronized Collection<Listener> getDevices() {
        return listeners.values();
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
