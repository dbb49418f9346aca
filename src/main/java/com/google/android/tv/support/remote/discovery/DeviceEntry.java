package com.google.android.tv.support.remote.discovery;

import android.bluetooth.BluetoothAdapter;
import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

/**
 * A receiver found by discovery, or rebuilt from its URI by {@link #fromUri}.
 */
public abstract class DeviceEntry {
    /** A later, fuller description of the same receiver; its name wins once set. */
    protected DeviceEntry mDeviceInfo;

    public abstract CharSequence getName();

    public abstract Uri getUri();

    /**
     * Rebuilds an entry from the URI that {@link #getUri()} gave: "bt://address#name" or
     * "tcp://host:port/type#name". Returns null for other URIs.
     */
    public static DeviceEntry fromUri(Uri uri) {
        if ("bt".equals(uri.getScheme())) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null
                    : new BluetoothDeviceEntry(adapter.getRemoteDevice(uri.getAuthority()), uri.getFragment());
        }
        if ("tcp".equals(uri.getScheme())) {
            String type = uri.getPath();
            if (type != null && type.startsWith("/")) {
                type = type.substring(1);
            }
            try {
                return new TcpEndpoint(InetAddress.getByName(uri.getHost()), uri.getPort(), type, uri.getFragment());
            } catch (UnknownHostException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DeviceEntry && Objects.equals(mDeviceInfo, ((DeviceEntry) obj).mDeviceInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDeviceInfo);
    }
}
