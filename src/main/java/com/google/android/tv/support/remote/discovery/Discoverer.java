/*
 * Common contract for device searches: startDiscovery begins one and reports through a
 * DiscoveryListener, and stopDiscovery ends it. The Bluetooth and DNS-SD discoverers implement it.
 */
package com.google.android.tv.support.remote.discovery;

import android.os.Handler;

abstract class Discoverer {

    public abstract void startDiscovery(DiscoveryListener listener, Handler handler);

    public abstract void stopDiscovery();

    public abstract static class DiscoveryListener {

        public abstract void onDiscoveryStarted();

        public abstract void onDiscoveryFinished();

        public abstract void onDeviceFound(DeviceEntry entry);

        public abstract void onDeviceLost(DeviceEntry entry);

        public abstract void onError(int errCode);
    }
}
