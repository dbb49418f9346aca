/*
 * Drives network scanning for subclasses. It picks usable IPv4 network interfaces, hands them to
 * onInterfacesFound, and repeats that after connectivity changes. Subclasses report results
 * through the protected notify methods and setState; each copies the listener list under its lock
 * and posts the calls to a main-thread handler. startScan registers a connectivity broadcast
 * receiver and scans at once; each broadcast checks the Wi-Fi BSSID, aborts any pending scan, then
 * rescans or, when offline, schedules one restart. stopScan undoes all of this and drops every
 * queued handler message.
 */
package com.google.android.tv.support.remote.discovery2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeviceScanner {
    /**
     * Every callback arrives on the main thread, posted through the scanner's handler.
     */
    public interface ScanListener {
        void onDeviceFound(ServiceInfo serviceInfo);

        void onDeviceLost(ServiceInfo serviceInfo);

        void onDeviceUpdated(ServiceInfo serviceInfo);

        void onScanStarted();

        void onStateChanged(int state);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int connected = 0;
            NetworkInfo networkInfo = DeviceScanner.this.connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = 1;
            }
            // checkBssid runs on every broadcast, so a change of Wi-Fi access point calls
            // onNetworkChanged even while still connected.
            DeviceScanner.this.checkBssid();
            if (connected == 0) {
                DeviceScanner.this.onNetworkChanged();
            }
            // The earlier scan is stopped through onScanStop before rescanning or restarting, so a
            // new scan does not start on top of it.
            if (DeviceScanner.this.scanPending) {
                DeviceScanner.this.abortScan();
                DeviceScanner.this.scanPending = false;
            }
            if (connected == 0) {
                // While restarting is set (it stays set until the next scanInterfaces), further
                // disconnects do not schedule another restart.
                if (!DeviceScanner.this.restarting) {
                    DeviceScanner.this.scheduleRestart();
                    return;
                }
                return;
            }
            DeviceScanner.this.scanInterfaces();
        }
    }

    /**
     * Makes repeated startScan or stopScan calls no-ops.
     */
    private boolean scanning;
    /**
     * Volatile, so reads on other threads see the latest write from abortScan or scanInterfaces.
     */
    private volatile boolean stopRequested;
    private final List<ScanListener> listeners;
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Last state passed to setState: 0 after stopScan, 1 after startScan, 2 after restart.
     */
    private int mState = 0;
    private final ConnectivityManager connectivityManager;
    /**
     * Set while a restart runnable is queued on the handler.
     */
    private final AtomicBoolean restartPending;
    private NetworkChangeReceiver receiver;
    /**
     * True from restart until the next scanInterfaces.
     */
    private boolean restarting;
    /**
     * True from the moment onInterfacesFound is called until the scan is aborted.
     */
    private boolean scanPending;
    /**
     * BSSID seen by the last checkBssid, null before the first check or when there is none.
     */
    private String bssid;
    private final WifiManager wifiManager;

    protected abstract void onInterfacesFound(List<NetworkInterface> list);

    public abstract void onNetworkChanged();

    protected abstract void onScanStop();

    protected DeviceScanner(Context context) {
        this.mContext = context;
        // Main-looper handler, so listener notifications and scheduled restarts all run on the
        // main thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList<>();
        this.restartPending = new AtomicBoolean();
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
    }

    private void registerReceiver() {
        // The null check keeps a single registered receiver; unregisterReceiver resets the field
        // so a later startScan can register again.
        if (this.receiver == null) {
            this.receiver = new NetworkChangeReceiver();
            this.mContext.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    // Interfaces that are up, not loopback or point-to-point, support multicast and have an IPv4 address
    private List<NetworkInterface> getInterfaces() {
        List<NetworkInterface> interfaces = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces exist; an empty list is
            // returned then.
            if (networkInterfaces == null) {
                return interfaces;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isPointToPoint() && networkInterface.supportsMulticast()) {
                    for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                        if (address.getAddress() instanceof Inet4Address) {
                            interfaces.add(networkInterface);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // On an I/O error, the interfaces collected so far are still returned.
            Log.d("DeviceScanner", "Exception while selecting network interface", e);
        }
        return interfaces;
    }

    private void scanInterfaces() {
        // Clearing restarting lets the next disconnect schedule a restart again; checkBssid stores
        // the current BSSID before the subclass starts scanning.
        this.restarting = false;
        this.stopRequested = false;
        checkBssid();
        this.scanPending = true;
        onInterfacesFound(getInterfaces());
    }

    private void abortScan() {
        this.stopRequested = true;
        onScanStop();
    }

    private void unregisterReceiver() {
        if (this.receiver != null) {
            try {
                // IllegalArgumentException means the receiver was not registered; the field is
                // cleared either way.
                this.mContext.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException ex) {
            }
            this.receiver = null;
        }
    }

    private void checkBssid() {
        String newBssid;
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            newBssid = null;
        } else {
            newBssid = connectionInfo.getBSSID();
        }
        // onNetworkChanged fires unless both BSSIDs are non-null and equal: "aa" then "aa" stays
        // quiet, while the first check (stored null) and "aa" then null both fire.
        if (this.bssid == null || newBssid == null || !this.bssid.equals(newBssid)) {
            onNetworkChanged();
        }
        this.bssid = newBssid;
    }

    protected final List<ScanListener> snapshotListeners() {
        List<ScanListener> listenersCopy;
        synchronized (this.listeners) {
            // Returning null when empty lets callers skip posting; the copy is taken under the
            // lock so adds and removes during delivery do not affect it.
            if (this.listeners.isEmpty()) {
                listenersCopy = null;
            } else {
                listenersCopy = new ArrayList<>(this.listeners);
            }
        }
        return listenersCopy;
    }

    protected final void notifyScanStarted() {
        final List<ScanListener> listenersSnapshot = snapshotListeners();
        if (listenersSnapshot != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanListener listener : listenersSnapshot) {
                        listener.onScanStarted();
                    }
                }
            });
        }
    }

    protected final void restart() {
        // restarting blocks repeats until scanInterfaces clears it, so onNetworkChanged and
        // setState(2) run once per restart.
        if (!this.restarting) {
            this.restarting = true;
            onNetworkChanged();
            setState(2);
        }
    }

    protected final void scheduleRestart() {
        // getAndSet keeps at most one restart runnable queued. The flag is cleared when the
        // runnable runs, before restart, so a later disconnect can queue another.
        if (!this.restartPending.getAndSet(true)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DeviceScanner.this.restartPending.set(false);
                    DeviceScanner.this.restart();
                }
            });
        }
    }

    public final void startScan() {
        // State 1 is posted before the receiver is registered and the first scan runs.
        if (!this.scanning) {
            this.scanning = true;
            setState(1);
            registerReceiver();
            scanInterfaces();
        }
    }

    public final void addListener(ScanListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        synchronized (this.listeners) {
            // contains uses equals, so a listener equal to one already added counts as a
            // duplicate.
            if (this.listeners.contains(listener)) {
                throw new IllegalArgumentException("the same listener cannot be added twice");
            }
            this.listeners.add(listener);
        }
    }

    public final void removeListener(ScanListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        synchronized (this.listeners) {
            // Removing a listener that is not in the list does nothing. Notifications already
            // posted still reach it, since they iterate an earlier copy.
            this.listeners.remove(listener);
        }
    }

    protected final void notifyDeviceFound(final ServiceInfo serviceInfo) {
        final List<ScanListener> listenersSnapshot = snapshotListeners();
        if (listenersSnapshot != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanListener listener : listenersSnapshot) {
                        listener.onDeviceFound(serviceInfo);
                    }
                }
            });
        }
    }

    protected final Handler getHandler() {
        return this.mHandler;
    }

    protected final void notifyDeviceUpdated(final ServiceInfo serviceInfo) {
        final List<ScanListener> listenersSnapshot = snapshotListeners();
        if (listenersSnapshot != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanListener listener : listenersSnapshot) {
                        listener.onDeviceUpdated(serviceInfo);
                    }
                }
            });
        }
    }

    protected final void setState(final int state) {
        // Listeners hear only real changes, and each posted runnable carries its own value, so
        // quick successive changes are delivered in order.
        if (this.mState != state) {
            this.mState = state;
            final List<ScanListener> listenersSnapshot = snapshotListeners();
            if (listenersSnapshot != null) {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ScanListener listener : listenersSnapshot) {
                            listener.onStateChanged(state);
                        }
                    }
                });
            }
        }
    }

    protected final void notifyDeviceLost(final ServiceInfo serviceInfo) {
        final List<ScanListener> listenersSnapshot = snapshotListeners();
        if (listenersSnapshot != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanListener listener : listenersSnapshot) {
                        listener.onDeviceLost(serviceInfo);
                    }
                }
            });
        }
    }

    public final void stopScan() {
        if (this.scanning) {
            // The receiver is removed first so no broadcast can start a new scan during shutdown.
            unregisterReceiver();
            abortScan();
            this.scanPending = false;
            // Clears every message on the main-thread handler, including a queued restart and
            // undelivered listener notifications; restartPending is then reset by hand because the
            // removed runnable would have cleared it.
            getHandler().removeCallbacksAndMessages(null);
            this.restartPending.set(false);
            this.scanning = false;
            setState(0);
        }
    }
}
