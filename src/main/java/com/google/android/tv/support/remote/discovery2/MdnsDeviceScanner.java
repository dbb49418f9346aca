/*
 * Discovers services of one type over mDNS by starting an MdnsClient for each network interface
 * passed to onInterfacesFound; each client forwards parsed service records to handleResponse.
 * Known services sit in a map keyed by instance name, and every read or write of that map holds
 * its lock. handleResponse adds, refreshes or replaces entries and sends found, updated or lost
 * notifications. A background prune thread wakes every 5 seconds and drops entries not seen for 30
 * seconds. onScanStop stops the clients first and then ends the prune thread.
 */
package com.google.android.tv.support.remote.discovery2;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A device scanner that uses mDNS to discover services.
 */
public class MdnsDeviceScanner extends DeviceScanner {
    /**
     * A registry entry for a service.
     */
    private class ServiceEntry {
        ServiceInfo info;
        long ttl;
        long lastSeen;

        /**
         * Create a new entry.
         * @param info the service information.
         * @param ttl the time-to-live of the entry.
         */
        ServiceEntry(ServiceInfo info, long ttl) {
            this.info = info;
            this.ttl = ttl;
            lastSeen = SystemClock.elapsedRealtime();
        }

        /**
         * @return true if the entry is expired.
         */
        boolean isExpired(long now) {
            // An entry expires once 30 000 ms or more have passed since lastSeen. For example, an
            // entry seen at 10 000 and checked at 40 000 gives 30 000, so it is expired.
            return (now - lastSeen < 30 * 1000) == false;
        }

        /**
         * When true, identical repeat responses do not refresh lastSeen, so the entry still ages
         * out 30 seconds after it was stored.
         */
        boolean pinned;
    }

    private final List<MdnsClient> clients = new ArrayList<MdnsClient>();
    private final Map<String, ServiceEntry> services = new HashMap<String, ServiceEntry>();
    private Thread scanThread;
    private final String serviceType;
    /**
     * Cleared before the prune thread starts and set by onScanStop before it interrupts that
     * thread; pruneLoop checks it on every pass.
     */
    private boolean stopped;

    public MdnsDeviceScanner(Context context, String serviceType) {
        super(context);
        this.serviceType = serviceType;
    }

    private void pruneLoop() {
        while (!stopped) {
            try {
                // Prune expired entries every 5 seconds
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // The interrupt from onScanStop wakes the sleep. Returning here ends the thread
                // without a final prune; any other interrupt falls through to a prune pass.
                if (stopped) {
                    return;
                }
            }

            synchronized (services) {
                long now = SystemClock.elapsedRealtime();
                for (Iterator<Map.Entry<String, ServiceEntry>> iter = services.entrySet().iterator();
                        iter.hasNext(); ) {
                    Map.Entry<String, ServiceEntry> entry = iter.next();
                    ServiceEntry info = entry.getValue();
                    if (info.isExpired(now)) {
                        final ServiceInfo serviceInfo = info.info;
                        // The value is captured before the entry is removed. The lost notification
                        // is posted to the handler, so the listener runs later, outside the
                        // services lock.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDeviceLost(serviceInfo);
                            }
                        });
                        // Removing through the iterator keeps the loop over the map valid.
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Handle an mDNS service response.
     * @param record the service that was found.
     */
    void handleResponse(ServiceRecord record) {
        // Entries are keyed by instance name, so a new address or port for the same instance
        // replaces the old entry.
        String serviceName = record.getInstanceName();
        ServiceInfo removed;
        ServiceInfo added;
        synchronized (services) {
            List<Inet4Address> addresses = record.getIpv4Addresses();
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            // Records with no IPv4 address are ignored, and only the first address is kept.
            Inet4Address address = addresses.get(0);
            added = new ServiceInfo(
                    record.getServiceName(),
                    address,
                    record.getInstanceName(),
                    record.getPort(),
                    record.getTextRecords());
            ServiceEntry entry = services.get(serviceName);
            if (entry != null) {
                if (added.equals(entry.info)) {
                    // No change, but refresh the entry.
                    if (!entry.pinned) {
                        entry.lastSeen = SystemClock.elapsedRealtime();
                    }
                    // Unlike found and lost, this notification is sent while the services lock is
                    // still held.
                    notifyDeviceUpdated(added);
                    return;
                }
                removed = entry.info;
                services.remove(serviceName);
            } else {
                removed = null;
            }
            // A fresh entry starts with pinned false and lastSeen set to now.
            services.put(serviceName, new ServiceEntry(added, record.getTimeToLive()));
        }
        // Lost is sent before found, so listeners drop the old info before they see its
        // replacement.
        if (removed != null) {
            // Notify the device was lost
            notifyDeviceLost(removed);
        }
        // Notify the device was added.
        notifyDeviceFound(added);
    }

    @Override
    public void onNetworkChanged() {
        synchronized (services) {
            boolean changed = !services.isEmpty();
            // The scan-started notification is sent only when something was actually cleared.
            if (changed) {
                services.clear();
            }
            if (!changed) {
                return;
            }
        }
        notifyScanStarted();
    }

    @Override
    protected void onScanStop() {
        // Stop the mDNS clients.
        if (!clients.isEmpty()) {
            for (MdnsClient client : clients) {
                client.stop();
            }
            clients.clear();
        }

        // Stop the prune thread.
        stopped = true;
        if (scanThread != null) {
            // The join is retried if the calling thread is interrupted while waiting, so this
            // returns only after the prune thread has ended.
            while (true) {
                try {
                    scanThread.interrupt();
                    scanThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
            scanThread = null;
        }
    }

    public List<ServiceInfo> getServices() {
        // Returns a copy, so callers can iterate over it without holding the lock.
        ArrayList<ServiceInfo> result = new ArrayList<ServiceInfo>();
        synchronized (services) {
            for (ServiceEntry info : services.values()) {
                result.add(info.info);
            }
        }
        return result;
    }

    @Override
    protected void onInterfacesFound(List<NetworkInterface> interfaces) {
        if (interfaces.isEmpty()) {
            return;
        }

        // For each network interface, create a client and start it.
        for (NetworkInterface intf : interfaces) {
            MdnsClient client = new MdnsClient(serviceType, intf) {
                @Override
                protected void onServiceFound(ServiceRecord record) {
                    // Runs on that client's receive thread, so handleResponse can be called from
                    // several threads at once.
                    handleResponse(record);
                }
            };
            try {
                client.start();
                // Only clients that started are kept for onScanStop. A failure is logged, and the
                // remaining interfaces are still tried.
                clients.add(client);
            } catch (IOException e) {
                Log.w("MdnsDeviceScanner", "Couldn't start MDNS client for " + intf);
            }
        }

        // Start a thread that will expire services that don't respond.
        stopped = false;
        // The prune thread starts even if no client could be started.
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                pruneLoop();
            }
        });
        scanThread.start();
    }
}
