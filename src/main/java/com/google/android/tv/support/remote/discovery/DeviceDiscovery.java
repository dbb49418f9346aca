package com.google.android.tv.support.remote.discovery;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds receivers over mDNS (own client and the platform's NsdManager) and Bluetooth at once. Each
 * receiver is reported once while it stays found, whichever back end saw it. Listener calls run on
 * the handler given to {@link #startDiscovery}.
 */
public class DeviceDiscovery {
    /** DNS-SD service type of the remote service, without the domain. */
    static final String SERVICE_TYPE = "_androidtvremote._tcp.";

    private final List<Discoverer> discoverers = new ArrayList<>();
    private final Set<DeviceEntry> found = new HashSet<>();
    private Listener listener;
    private Handler handler;
    private boolean started;

    public DeviceDiscovery(Context context) {
        discoverers.add(new DnsSdDiscoverer(context, SERVICE_TYPE));
        discoverers.add(new NsdDiscoverer(context, SERVICE_TYPE.substring(0, SERVICE_TYPE.length() - 1)));
        discoverers.add(new BluetoothDiscoverer(context));
    }

    public interface Listener {
        void onDiscoveryStarted();

        void onStartDiscoveryFailed(int errorCode);

        void onDeviceFound(DeviceEntry entry);

        void onDeviceLost(DeviceEntry entry);
    }

    public void startDiscovery(Listener listener, Handler handler) {
        stopDiscovery();
        this.listener = listener;
        this.handler = handler;
        final Discoverer.DiscoveryListener relay = new Discoverer.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            started = true;
                            DeviceDiscovery.this.listener.onDiscoveryStarted();
                        }
                    }
                });
            }

            @Override
            public void onDiscoveryFinished() {
            }

            @Override
            public void onDeviceFound(final DeviceEntry entry) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (found.add(entry)) {
                            DeviceDiscovery.this.listener.onDeviceFound(entry);
                        }
                    }
                });
            }

            @Override
            public void onDeviceLost(final DeviceEntry entry) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (found.remove(entry)) {
                            DeviceDiscovery.this.listener.onDeviceLost(entry);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errCode) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceDiscovery.this.listener.onStartDiscoveryFailed(errCode);
                    }
                });
            }
        };
        for (Discoverer discoverer : discoverers) {
            discoverer.startDiscovery(relay, handler);
        }
    }

    /**
     * Stops every back end; events still queued for the old listener are dropped.
     */
    public void stopDiscovery() {
        if (listener == null) {
            return;
        }
        for (Discoverer discoverer : discoverers) {
            discoverer.stopDiscovery();
        }
        listener = null;
        started = false;
        found.clear();
    }

    private void post(final Runnable runnable) {
        final Listener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null && current == listener) {
                    runnable.run();
                }
            }
        });
    }
}
