/*
 * Immutable TCP service endpoint holding an address, port, service type, service name and text
 * attributes parsed from "key=value" strings. It exposes the endpoint as a tcp URI and compares
 * endpoints loosely: a null address, type or name matches anything, while the ports must agree.
 */
package com.google.android.tv.support.remote.discovery;

import android.net.Uri;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TcpEndpoint extends DeviceEntry {
    private final InetAddress address;
    private final Map<String, String> attributes;
    private final int port;
    private final String serviceName;
    private final String serviceType;

    TcpEndpoint(InetAddress address, int port, String serviceType, String serviceName) {
        this(address, port, serviceType, serviceName, null);
    }

    TcpEndpoint(InetAddress address, int port, String serviceType, String serviceName, List<String> attributes) {
        this.address = address;
        // A port of 6465 is stored as 6466; any other value, including 0, is kept unchanged.
        if (6465 != port) {
            this.port = port;
        } else {
            this.port = 6466;
        }
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        // The map always exists, so getAttribute works when no attributes were given and returns
        // null for unknown keys.
        this.attributes = new HashMap<>();
        if (attributes != null) {
            // Entries have the form "key=value"
            for (String attr : attributes) {
                // Splits at the first '=': "id=a=b" gives key "id" and value "a=b", "=x" gives an
                // empty key, and an entry without '=' is skipped. A repeated key keeps its last
                // value.
                int index = attr.indexOf('=');
                if (index >= 0) {
                    this.attributes.put(attr.substring(0, index), attr.substring(index + 1));
                }
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof TcpEndpoint)) {
            return false;
        }
        TcpEndpoint other = (TcpEndpoint) object;
        if ((this.address == null || other.address == null || this.address.equals(other.address)) && ((this.serviceType == null || other.serviceType == null || this.serviceType.equals(other.serviceType)) && ((this.serviceName == null || other.serviceName == null || this.serviceName.equals(other.serviceName)) && this.port == other.port))) {
            return true;
        }
        return false;
    }

    @Override
    public CharSequence getName() {
        return this.serviceName;
    }

    @Override
    public Uri getUri() {
        // Builds a tcp URI with host:port as authority, the service type as path and the service
        // name as fragment. The host part comes from getHostAddress, so it is numeric address
        // text, not a host name.
        return new Uri.Builder().scheme("tcp").encodedAuthority(this.address.getHostAddress() + ":" + this.port).encodedPath(this.serviceType).fragment(this.serviceName).build();
    }

    String getAttribute(String name) {
        return this.attributes.get(name);
    }

    @Override
    public int hashCode() {
        // Only the port is hashed, because endpoints with a null address, type or name can
        // still compare equal.
        return this.port;
    }
}
