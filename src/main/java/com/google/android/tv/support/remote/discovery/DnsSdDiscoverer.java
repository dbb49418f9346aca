/*
 * Wraps an MdnsDeviceScanner for one DNS-SD service type and turns its scan callbacks into
 * DiscoveryListener calls. startDiscovery stops any earlier scan, attaches a new ServiceListener
 * and starts scanning. stopDiscovery stops the scan, detaches the listener and calls
 * onNetworkChanged. Each ServiceInfo that has a type, name and host is converted to a TcpEndpoint
 * before it is passed on; incomplete ones are dropped.
 */
package com.google.android.tv.support.remote.discovery;

import android.content.Context;
import android.os.Handler;

import com.google.android.tv.support.remote.discovery2.DeviceScanner;
import com.google.android.tv.support.remote.discovery2.MdnsDeviceScanner;
import com.google.android.tv.support.remote.discovery2.ServiceInfo;

import java.util.Collection;

final class DnsSdDiscoverer extends Discoverer {

    private final Context mContext;
    private final String serviceDomain;
    private ServiceListener scanListener;
    private final MdnsDeviceScanner scanner;

    /**
     * Constructs a {@link DnsSdDiscoverer} object.
     *
     * @param context       application context
     * @param serviceDomain DNS-SD service domain
     */
    DnsSdDiscoverer(Context context, String serviceDomain) {
        mContext = context;
        // The text is appended directly, so a domain ending in a dot, such as "_x._tcp.", becomes
        // "_x._tcp.local.".
        this.serviceDomain = serviceDomain + "local.";
        scanner = new MdnsDeviceScanner(mContext, this.serviceDomain);
    }

    /**
     * Copies host, port, service type, service name and text records into the TcpEndpoint handed
     * to the listener.
     */
    private static TcpEndpoint toServiceInfo(ServiceInfo discInfo) {
        return new TcpEndpoint(discInfo.getHost(),
                discInfo.getPort(),
                discInfo.getServiceType(),
                discInfo.getServiceName(),
                discInfo.getTextRecords());
    }

    @Override
    public final void startDiscovery(DiscoveryListener listener, Handler handler) {
        // Only one listener is active at a time. A repeated start tears down the previous scan so
        // the old listener gets no further calls.
        if (scanListener != null) {
            stopDiscovery();
        }
        scanListener = new ServiceListener(listener, scanner);
        scanner.addListener(scanListener);
        scanner.startScan();
    }

    @Override
    public final void stopDiscovery() {
        // A null scanListener means no scan is active, so repeated stops return here.
        if (scanListener == null) {
            return;
        }
        scanner.stopScan();
        scanner.removeListener(scanListener);
        scanner.onNetworkChanged();
        scanListener = null;
    }

    public class ServiceListener implements DeviceScanner.ScanListener {

        private final DiscoveryListener listener;
        private final MdnsDeviceScanner scanner;

        public ServiceListener(DiscoveryListener listener, MdnsDeviceScanner scanner) {
            this.listener = listener;
            this.scanner = scanner;
        }

        private boolean isValid(ServiceInfo discInfo) {
            return discInfo != null && discInfo.getServiceType() != null && discInfo.getServiceName() != null &&
                    discInfo.getHost() != null;
        }

        @Override
        public void onScanStarted() {
            // Replays services the scanner already holds, so a newly attached listener learns
            // about them when the scan starts.
            Collection<ServiceInfo> services = this.scanner.getServices();
            for (ServiceInfo service : services) {
                onDeviceFound(service);
            }
        }

        @Override
        public void onDeviceFound(ServiceInfo discInfo) {
            if (!isValid(discInfo)) {
                return;
            }
            DeviceEntry serviceEntry = toServiceInfo(discInfo);
            listener.onDeviceFound(serviceEntry);
        }

        @Override
        public void onDeviceUpdated(ServiceInfo discInfo) {
            if (!isValid(discInfo)) {
                return;
            }
            DeviceEntry serviceEntry = toServiceInfo(discInfo);
            listener.onDeviceFound(serviceEntry);
        }

        @Override
        public void onDeviceLost(ServiceInfo discInfo) {
            if (!isValid(discInfo)) {
                return;
            }
            DeviceEntry serviceEntry = toServiceInfo(discInfo);
            listener.onDeviceLost(serviceEntry);
        }

        @Override
        public void onStateChanged(int state) {
            // State 0 reports finished and 1 reports started. State 2 calls the outer
            // stopDiscovery, which detaches this listener. Other values are ignored.
            switch (state) {
                case 0:
                    listener.onDiscoveryFinished();
                    break;
                case 1:
                    listener.onDiscoveryStarted();
                    break;
                case 2:
                    stopDiscovery();
                    break;
            }
        }
    }
}
