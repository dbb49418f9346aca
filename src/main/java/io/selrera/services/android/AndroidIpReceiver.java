/*
 * Returns the device's current Wi-Fi IPv4 address as an InetAddress, built from the integer
 * WifiManager reports, or null if that conversion throws.
 */
package io.selrera.services.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import io.selrera.services.java.IPReceiver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AndroidIpReceiver extends IPReceiver {
    @Override
    public InetAddress getAddress() {
        Context context = AndroidNotifications.getInstance().getApplication().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        // Convert to network byte order
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // ByteBuffer writes big-endian, so on a little-endian device the bytes come out in the
        // reverse order of the int WifiManager returned.
        byte[] ipByteArray = ByteBuffer.allocate(4).putInt(ipAddress).array();

        InetAddress ip = null;
        try {
            ip = Inet4Address.getByAddress(ipByteArray);
        } catch (UnknownHostException ignored) {
        }
        return ip;
    }
}
