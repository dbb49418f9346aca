/*
 * Holds one discovered network service: its type, IPv4 host, name, port and text records. equals
 * matches on port exactly, but a null host, type or name on either side counts as a match for that
 * field, so a partly known entry equals a fully resolved one with the same port.
 */
package com.google.android.tv.support.remote.discovery2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

public class ServiceInfo {
    private final Inet4Address host;
    private final int port;
    private final String serviceName;
    private final String serviceType;
    private final List<String> textRecords;

    /**
     * Stores the given text-record list itself, and getTextRecords returns that same list.
     */
    ServiceInfo(String type, Inet4Address host, String name, int port, List<String> textRecords) {
        this.serviceType = type;
        this.host = host;
        this.serviceName = name;
        this.port = port;
        this.textRecords = textRecords;
    }

    public List<String> getTextRecords(){
        return this.textRecords;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ServiceInfo)) return false;
        ServiceInfo other = (ServiceInfo) o;
        return (host == null || other.host == null || host.equals(other.host)) &&
               (serviceType == null || other.serviceType == null || serviceType.equals(other.serviceType)) &&
               (serviceName == null || other.serviceName == null || serviceName.equals(other.serviceName)) &&
               (this.port == other.port);
    }

    public InetAddress getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    /**
     * Uses only the port. Two entries that differ only in host, name or type get the same hash.
     */
    public int hashCode() {
        return this.port;
    }

    public String toString() {
        // Puts the name in double quotes, so a name of Living Room prints as "Living Room" and a
        // null name as "null".
        return String.format("\"%s\"", serviceName);
    }
}
