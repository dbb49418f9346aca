/*
 * Discovers DNS-SD services of one type through the platform NsdManager and reports them to a
 * Discoverer.DiscoveryListener as TcpEndpoint entries. startDiscovery installs an
 * NsdDiscoveryListener. Each found service is queued on a single-thread executor, which resolves
 * it and passes it on only when resolution succeeds. Lost services are reported at once, built
 * from the unresolved info. The one active discovery listener is kept in a field that
 * startDiscovery, stopDiscovery and the listener's own failure callback all read and clear.
 */
package com.google.android.tv.support.remote.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class NsdDiscoverer extends Discoverer {

    /**
     * Either method releases the task waiting in onServiceFound, but only onResolved leads to a
     * device being reported.
     */
    private interface ResolveCallback {
        void onResolved(DeviceEntry entry);

        void onFailed(DeviceEntry entry, int errorCode);
    }

    private class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
        private final Discoverer.DiscoveryListener discoveryCallback;

        private NsdDiscoveryListener(Discoverer.DiscoveryListener discoveryCallback) {
            this.discoveryCallback = discoveryCallback;
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            this.discoveryCallback.onDiscoveryStarted();
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            this.discoveryCallback.onDiscoveryFinished();
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            // Clears the shared field only if it still points at this listener, so a late failure
            // from a replaced listener does not drop a newer discovery, and a later stopDiscovery
            // does not try to stop a discovery that never started.
            if (NsdDiscoverer.this.discoveryListener == this) {
                NsdDiscoverer.this.discoveryListener = null;
            }
            this.discoveryCallback.onError(errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {
            // The single-thread executor and the latch together keep at most one resolve
            // outstanding. Each queued task blocks its thread until its resolve succeeds or fails,
            // so later services wait their turn in submission order.
            NsdDiscoverer.this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch done = new CountDownLatch(1);
                    NsdDiscoverer.this.resolveService(serviceInfo, new ResolveCallback() {
                        @Override
                        public void onResolved(DeviceEntry entry) {
                            // The latch is released before reporting, so the next queued resolve
                            // can begin while the listener handles this device.
                            done.countDown();
                            NsdDiscoveryListener.this.discoveryCallback.onDeviceFound(entry);
                        }

                        @Override
                        public void onFailed(DeviceEntry entry, int errorCode) {
                            done.countDown();
                        }
                    });
                    try {
                        done.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the task then ends without waiting, and the
                        // resolve callback still counts the latch down when it arrives.
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            // No resolve step happens here, so the endpoint carries whatever host and port the
            // unresolved info holds; TcpEndpoint.equals lets a null address match any address.
            this.discoveryCallback.onDeviceLost(NsdDiscoverer.this.toEndpoint(serviceInfo));
        }
    }

    private class NsdResolveListener implements NsdManager.ResolveListener {
        private final ResolveCallback callback;

        private NsdResolveListener(ResolveCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            TcpEndpoint entry = NsdDiscoverer.this.toEndpoint(serviceInfo);
            this.callback.onFailed(entry, errorCode);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            TcpEndpoint entry = NsdDiscoverer.this.toEndpoint(serviceInfo);
            this.callback.onResolved(entry);
        }
    }

    private static final String TAG = "h";
    private final ExecutorService executor;
    private NsdDiscoveryListener discoveryListener;
    private final NsdManager nsdManager;
    private final String serviceType;

    public NsdDiscoverer(Context context, String serviceType) {
        this.serviceType = serviceType;
        // "servicediscovery" is the Context.NSD_SERVICE name.
        this.nsdManager = (NsdManager) context.getSystemService("servicediscovery");
        this.executor = Executors.newSingleThreadExecutor();
    }

    private TcpEndpoint toEndpoint(NsdServiceInfo serviceInfo) {
        return new TcpEndpoint(serviceInfo.getHost(), serviceInfo.getPort(), serviceInfo.getServiceType(), serviceInfo.getServiceName());
    }

    final void resolveService(NsdServiceInfo serviceInfo, ResolveCallback callback) {
        // A fresh NsdResolveListener per call routes each result only to the callback passed in.
        this.nsdManager.resolveService(serviceInfo, new NsdResolveListener(callback));
    }

    @Override
    public void startDiscovery(Discoverer.DiscoveryListener callback, Handler handler) {
        // Only one discovery runs at a time, so an earlier one is stopped before its listener is
        // replaced.
        if (this.discoveryListener != null) {
            stopDiscovery();
        }
        this.discoveryListener = new NsdDiscoveryListener(callback);
        // 1 is NsdManager.PROTOCOL_DNS_SD
        this.nsdManager.discoverServices(this.serviceType, 1, this.discoveryListener);
    }

    @Override
    public void stopDiscovery() {
        if (this.discoveryListener != null) {
            this.nsdManager.stopServiceDiscovery(this.discoveryListener);
            // Clearing right after the stop request readies the object for a new start, while
            // onDiscoveryStopped from the old listener still reaches its own callback.
            this.discoveryListener = null;
        }
    }
}
