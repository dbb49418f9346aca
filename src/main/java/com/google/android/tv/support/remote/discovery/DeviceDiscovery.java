/*
 * Runs three discovery back ends together and merges their reports for a single Listener. Each
 * back end gets its own Relay, which keeps the list of devices that back end currently reports. A
 * device is announced when any back end first finds it, and it is reported lost only when no back
 * end's list still holds it. Relay work runs in Runnables posted to the caller's handler. Each
 * Runnable is dropped if the listener has changed since it was posted.
 */
package com.google.android.tv.support.remote.discovery;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds receivers over mDNS (own client and the platform's NsdManager) and Bluetooth at once. Each
 * receiver is reported once while it stays found, whichever back end saw it: the two mDNS back
 * ends write the service type differently, so their entries are matched by instance name, which
 * mDNS keeps unique on a link. Listener calls run on
 * the handler given to {@link #startDiscovery}.
 */
public class DeviceDiscovery {
    /** DNS-SD service type of the remote service, without the domain. */
    static final String SERVICE_TYPE = "_androidtvremote._tcp.";

    private final List<Discoverer> discoverers = new ArrayList<>();
    /**
     * Union of every back end's devices, in the order they were first announced, and each entry
     * here has already gone to onDeviceFound.
     */
    private final List<DeviceEntry> found = new ArrayList<>();
    /** Per back end, the receivers it reports found. */
    private final List<List<DeviceEntry>> seen = new ArrayList<>();
    private Listener listener;
    private Handler handler;
    private boolean started;

    public DeviceDiscovery(Context context) {
        discoverers.add(new DnsSdDiscoverer(context, SERVICE_TYPE));
        // NsdManager gets the type without its trailing dot, "_androidtvremote._tcp", while the
        // own client keeps the dot.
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
        // Stopping first clears found and seen, so a restart announces every device again.
        stopDiscovery();
        this.listener = listener;
        this.handler = handler;
        class Relay extends Discoverer.DiscoveryListener {
            private final List<DeviceEntry> mine = new ArrayList<>();

            @Override
            public void onDiscoveryStarted() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // started lets onDiscoveryStarted reach the listener once per session,
                        // from whichever back end starts first.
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
                        // The device goes into mine even when another back end already announced
                        // it, so a loss reported elsewhere cannot drop it while this back end
                        // still sees it.
                        if (indexOf(mine, entry) < 0) {
                            mine.add(entry);
                        }
                        if (indexOf(found, entry) < 0) {
                            found.add(entry);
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
                        int index = indexOf(mine, entry);
                        if (index >= 0) {
                            mine.remove(index);
                        }
                        index = indexOf(found, entry);
                        // Removed only when no back end's list still holds a matching entry. For
                        // example, a receiver seen by both mDNS back ends stays listed until both
                        // lose it.
                        if (index >= 0 && !isSeen(entry)) {
                            // Passes on the entry held in found, not the one just reported lost,
                            // so the listener gets the same object it got when the device was
                            // found.
                            DeviceDiscovery.this.listener.onDeviceLost(found.remove(index));
                        }
                    }
                });
            }

            @Override
            public void onError(final int errCode) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Reported for each back end that fails, even after another back end has
                        // started.
                        DeviceDiscovery.this.listener.onStartDiscoveryFailed(errCode);
                    }
                });
            }
        }
        for (Discoverer discoverer : discoverers) {
            Relay relay = new Relay();
            // seen holds each relay's list by reference, so isSeen reads exactly what the relays
            // keep.
            seen.add(relay.mine);
            discoverer.startDiscovery(relay, handler);
        }
    }

    /**
     * Stops every back end; events still queued for the old listener are dropped.
     */
    public void stopDiscovery() {
        // No listener means no session is running, so the back ends are not stopped again.
        if (listener == null) {
            return;
        }
        for (Discoverer discoverer : discoverers) {
            discoverer.stopDiscovery();
        }
        // Clearing the listener makes every Runnable still queued from the old session do nothing,
        // because post compares against it.
        listener = null;
        started = false;
        found.clear();
        seen.clear();
    }

    private boolean isSeen(DeviceEntry entry) {
        for (List<DeviceEntry> mine : seen) {
            if (indexOf(mine, entry) >= 0) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(List<DeviceEntry> list, DeviceEntry entry) {
        for (int i = 0; i < list.size(); i++) {
            DeviceEntry held = list.get(i);
            // Two TcpEndpoint entries match by name alone, so one receiver reported by both mDNS
            // back ends counts once. Any other pair is compared with equals.
            if (held instanceof TcpEndpoint && entry instanceof TcpEndpoint
                    ? TextUtils.equals(held.getName(), entry.getName()) : held.equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    private void post(final Runnable runnable) {
        // Captures the listener at posting time, and the work is skipped if stopDiscovery or a new
        // startDiscovery has changed it by the time the Runnable runs.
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
