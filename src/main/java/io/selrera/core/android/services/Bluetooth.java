/*
 * Abstract Bluetooth service held in a static instance that is null until setInstance stores one.
 * Listeners are added whole but removed by the String their getKey returns, and they hear
 * enabled-state changes. Subclasses report enabled and connected state and start scans.
 * getServiceType delegates to getBluetoothType, so a subclass overriding that method changes the
 * reported type.
 */
package io.selrera.core.android.services;

import java.util.Collection;

import io.selrera.core.service.Service2;

public abstract class Bluetooth implements Service2<Bluetooth> {
    private static Bluetooth instance = null;

    @Override
    public ServiceType getServiceType() {
        return getBluetoothType();
    }

    public static Bluetooth getInstance() {
        return instance;
    }

    public static void setInstance(Bluetooth instance) {
        Bluetooth.instance = instance;
    }

    public interface Listener {
        String getKey();

        void onStateChanged(boolean enabled);
    }

    public abstract void addListener(Listener listener);

    public Type getBluetoothType() {
        return Type.BLUETOOTH;
    }

    public abstract boolean isEnabled();

    public abstract boolean isConnected();

    public abstract void startScan();

    /**
     * Returns Listener objects, the same type used for state callbacks.
     */
    public abstract Collection<Listener> getDevices();

    public abstract void removeListener(String key);

    public enum Type implements ServiceType {
        BLUETOOTH
    }
}
