/*
 * Collects the fields of one service discovery answer, such as IPv4 and IPv6 addresses, instance
 * and host names, port, model, text records and time to live. Values are set through the nested
 * Builder, which writes into a single record instance. build() returns that instance rather than a
 * copy, so further Builder calls also change a record already returned. Address and text-record
 * lists stay null until their first entry is added.
 */
package com.google.android.tv.support.remote.discovery2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.List;

final class ServiceRecord {
    private List<Inet4Address> ipv4Addresses;
    private List<Inet6Address> ipv6Addresses;
    private String instanceName;
    private String fqdn;
    private int port;
    private String model;
    private String serviceName;
    private List<String> textRecords;
    private int priority;
    private int weight = 0;
    private int flags;
    /**
     * -1 means no time to live has been given yet.
     */
    private long mTimeToLive = -1;

    private void addIpv4Address(Inet4Address address) {
        if (this.ipv4Addresses == null) this.ipv4Addresses = new ArrayList<Inet4Address>();
        this.ipv4Addresses.add(address);
    }

    private void addIpv6Address(Inet6Address address) {
        if (this.ipv6Addresses == null) this.ipv6Addresses = new ArrayList<Inet6Address>();
        this.ipv6Addresses.add(address);
    }

    private void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    private void setModel(String model) {
        this.model = model;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private void setWeight(int weight) {
        this.weight = weight;
    }

    private void setFlags(int flags) {
        this.flags = flags;
    }

    private void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    private void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Null if no IPv4 address was added; otherwise the live list.
     */
    public List<Inet4Address> getIpv4Addresses() {
        return this.ipv4Addresses;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    public String getHostName() {
        return this.fqdn;
    }

    public String getModel() {
        return this.model;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Null if no text record was added. Duplicate entries are kept in the order they were added.
     */
    public List<String> getTextRecords() {
        return this.textRecords;
    }

    public long getTimeToLive() {
        return this.mTimeToLive;
    }

    /**
     * Keeps the smallest value seen: 120 then 60 gives 60, and a later 300 leaves 60. A negative
     * argument is also smaller and is stored, which makes the next call replace it with any value.
     */
    void setTimeToLive(long timeToLive) {
        if (this.mTimeToLive < 0 || timeToLive < this.mTimeToLive) {
            this.mTimeToLive = timeToLive;
        }
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void addTextRecord(String s) {
        if (this.textRecords == null) {
            this.textRecords = new ArrayList<String>();
        }
        this.textRecords.add(s);

    }

    private ServiceRecord() {

    }


    public static class Builder {
        /**
         * The one record every Builder call writes into.
         */
        private ServiceRecord record = new ServiceRecord();

        public ServiceRecord build() {
            return this.record;
        }

        public Builder timeToLive(long timeToLive) {
            this.record.setTimeToLive(timeToLive);
            return this;
        }

        public Builder ipv4Address(Inet4Address address) {
            this.record.addIpv4Address(address);
            return this;
        }

        public Builder ipv6Address(Inet6Address address) {
            this.record.addIpv6Address(address);
            return this;
        }

        public Builder fqdn(String fqdn) {
            this.record.setFqdn(fqdn);
            return this;
        }

        public Builder instanceName(String instance) {
            this.record.setInstanceName(instance);
            return this;
        }

        public Builder model(String model) {
            this.record.setModel(model);
            return this;
        }

        public Builder serviceName(String serviceName) {
            this.record.setServiceName(serviceName);
            return this;
        }

        public Builder textRecord(String textRecord) {
            this.record.addTextRecord(textRecord);
            return this;
        }

        public Builder port(int port) {
            this.record.setPort(port);
            return this;
        }

        public Builder priority(int priority) {
            this.record.setPriority(priority);
            return this;
        }

        public Builder weight(int weight) {
            this.record.setWeight(weight);
            return this;
        }

        public Builder flags(int flags) {
            this.record.setFlags(flags);
            return this;
        }

    }
}
