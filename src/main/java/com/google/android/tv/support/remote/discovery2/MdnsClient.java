package com.google.android.tv.support.remote.discovery2;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that implements an mDNS client.
 */
abstract class MdnsClient {

    /**
     * A class representing a cached record.
     */
    private static class CachedRecord {
        /**
         * Raw record bytes, replayed verbatim as known answers in outgoing queries.
         */
        private final byte[] data;
        /**
         * Milliseconds from elapsedRealtime(), so expiry is unaffected by wall-clock changes.
         */
        private final long createdAt;
        private final int ttlSeconds;

        /**
         * Create a new cached record.
         * @param data the data for the record.
         * @param ttlSeconds the TTL for the record.
         */
        public CachedRecord(byte[] data, int ttlSeconds) {
            this.data = data;
            this.createdAt = SystemClock.elapsedRealtime();
            this.ttlSeconds = ttlSeconds;
        }

        /**
         * @return the data for the cached record.
         */
        public byte[] getData() { return data; }

        /**
         * @return true if the cache record is expired.
         */
        public boolean isExpired() {
            long diff = SystemClock.elapsedRealtime() - createdAt;
            // Example: ttl 120 gives true from 61000 ms on, because diff/1000 must exceed 60.0.
            return (diff / 1000) > (((double) ttlSeconds) / 2.0);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CachedRecord) {
                return Arrays.equals(data, ((CachedRecord) o).data);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(data);
        }
    }

    /**
     * One buffer sized to the largest UDP payload, reused for every receive, so a packet must be
     * fully parsed before the next receive.
     */
    private final byte[] receiveBuffer = new byte[65536];
    /**
     * Insertion-ordered known-answer cache, capped at 32 entries. Soft references let the GC drop
     * entries under memory pressure. Guarded by its own monitor because the receive and query
     * threads both touch it.
     */
    private final Set<SoftReference<CachedRecord>> cache =
            new LinkedHashSet<SoftReference<CachedRecord>>();
    private final String serviceType;
    private final NetworkInterface networkInterface;
    private MulticastSocket socket;
    private InetSocketAddress groupAddress;
    /**
     * Volatile because stop() sets it on another thread while both loops poll it.
     */
    private volatile boolean stopped;
    private Thread receiveThread;
    private Thread queryThread;
    private String[] serviceTypeLabels;

    /**
     * Create a new mDNS client.
     * @param serviceType the type of service to scan for.
     * @param networkInterface the network interface to send queries from, or null.
     */
    public MdnsClient(String serviceType, NetworkInterface networkInterface) {
        this.serviceType = serviceType;
        this.networkInterface = networkInterface;
        // Labels are later compared one by one against labels 1..n of a received SRV owner name.
        serviceTypeLabels = serviceType.split("\\.");
    }

    /**
     * Called when an mDNS service is received.
     * @param record the service response received.
     */
    protected abstract void onServiceFound(ServiceRecord record);

    /**
     * Runs on the receive thread until stopped. Parses each response and reports matching SRV
     * services, enriched with address and TXT records from the same packet.
     */
    private void receiveLoop() {
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        while (!stopped) {
            try {
                // After stop() closes the socket, this throws; the loop then sees stopped and
                // exits.
                socket.receive(packet);
                handlePacket(packet);
            } catch (IOException e) {
                // Drop the unreadable packet and wait for the next one.
            }
        }
    }

    /**
     * Parses one received packet and reports each matching SRV service in it.
     */
    void handlePacket(DatagramPacket packet) throws IOException {
        byte[] addressBytes = new byte[4];
        byte[] address6Bytes = new byte[16];
                DnsReader reader = new DnsReader(packet);
                reader.readUnsignedShort(); // transaction id
                int flags = reader.readUnsignedShort();
                // 0x8400 is QR=1 with AA=1, an authoritative response. Queries and any other flag
                // combination are ignored.
                if (flags != 0x8400) {
                    // Not a response
                    return;
                }

                // Read the count block.
                reader.readUnsignedShort(); // question count
                int answerCount = reader.readUnsignedShort();
                int authorityCount = reader.readUnsignedShort();
                int additionalCount = reader.readUnsignedShort();
                // Answer, authority and additional records are parsed as one run; only i <
                // answerCount marks the answer section.
                int recordCount = answerCount + authorityCount + additionalCount;

                // Read each of the records
                int dataOffset = reader.getPosition();
                Map<String, ServiceRecord.Builder> records =
                        new HashMap<String, ServiceRecord.Builder>();
                Map<String, Inet4Address> addresses = new HashMap<String, Inet4Address>();
                Map<String, Inet6Address> addresses6 = new HashMap<String, Inet6Address>();
                Map<String, List<String>> txts = new HashMap<String, List<String>>();

                for (int i = 0; i < recordCount; i++) {
                    dataOffset = reader.getPosition();
                    String[] name = reader.readName();
                    int type = reader.readUnsignedShort();
                    reader.readUnsignedShort(); // class
                    long ttl = reader.readUnsignedInt();
                    int dlen = reader.readUnsignedShort();
                    // Keys for the maps below. A and AAAA records are keyed by owner name, so a
                    // later record for the same name replaces an earlier one.
                    String fqName = TextUtils.join(".", name);

                    // Remember answer-section records with a usable TTL for later use.
                    if (i < answerCount && ttl > 0 && ttl < 604800) {
                        byte[] recordData = Arrays.copyOfRange(packet.getData(),
                                dataOffset, reader.getPosition() + dlen);
                        CachedRecord newRecord = new CachedRecord(recordData, (int) ttl);
                        synchronized (cache) {
                            Iterator<SoftReference<CachedRecord>> iter = cache.iterator();
                            while (iter.hasNext()) {
                                if (newRecord.equals(iter.next().get())) {
                                    iter.remove();
                                }
                            }
                            // Records beyond 32 are dropped rather than evicting older ones.
                            if (cache.size() < 32) {
                                cache.add(new SoftReference<CachedRecord>(newRecord));
                            }
                        }
                    }

                    switch (type) {
                        case 0x01:  // A
                            // Reads exactly 4 bytes regardless of dlen.
                            reader.readFully(addressBytes);
                            try {
                                InetAddress address = InetAddress.getByAddress(addressBytes);
                                addresses.put(fqName, (Inet4Address) address);
                            } catch (UnknownHostException e) {
                                // ignore
                            }
                            break;
                        case 0x10:  // TXT
                            /* RDATA format:
                             * <character-string>
                             *
                             * <character-string> format:
                             * <length octet><data (as many bytes as specified in
                             *     length octet)>
                             */
                            {
                                // List any key/value pairs for the service.
                                int pos = reader.getPosition();
                                List<String> list = new ArrayList<String>();
                                // Consumes length-prefixed strings until dlen bytes of RDATA are
                                // used. An empty TXT (dlen 0) yields an empty list.
                                while (reader.getPosition() < pos + dlen) {
                                    String item = reader.readString();
                                    list.add(item);
                                }
                                txts.put(fqName, list);
                            }
                            break;
                        case 0x1C:  // AAAA
                            /* RDATA format:
                             * <ip-address (16 bytes)>
                             */
                            reader.readFully(address6Bytes);
                            try {
                                InetAddress address6 = InetAddress.getByAddress(address6Bytes);
                                if (address6 instanceof Inet6Address) {
                                    addresses6.put(fqName, (Inet6Address) address6);
                                }
                            } catch (UnknownHostException e) {
                                // ignore
                            }
                            break;
                        case 0x21:  // SRV
                            /* RDATA format:
                             * <priority (2 bytes)>
                             * <weight (2 bytes)>
                             * <port (2 bytes)>
                             * <target domain (length byte, 0x00 terminated string)>
                             */
                            if (name.length < 3) {
                                reader.skip(dlen);
                                break;
                            }
                            ServiceRecord.Builder sr = new ServiceRecord.Builder();
                            sr.timeToLive(ttl);
                            sr.model(fqName);
                            sr.priority(reader.readUnsignedShort());
                            sr.weight(reader.readUnsignedShort());
                            sr.port(reader.readUnsignedShort());
                            sr.fqdn(TextUtils.join(".", reader.readName()));
                            sr.instanceName(name[0]);
                            sr.serviceName(name[1]);
                            // Protocol: 1 for _tcp, 2 for _udp.
                            if (name[2].equals("_tcp")) {
                                sr.flags(1);
                            } else if (name[2].equals("_udp")) {
                                sr.flags(2);
                            }
                            // Check if the service record name matches the suffix of our service
                            // type (_service._protocol).
                            boolean matches = true;
                            if (name.length == 4) {
                                int j = 1;
                                for (String label : serviceTypeLabels) {
                                    if (!name[j++].equalsIgnoreCase(label)) {
                                        matches = false;
                                        break;
                                    }
                                }
                            } else {
                                matches = false;
                            }
                            if (matches) {
                                records.put(fqName, sr);
                            }
                            break;
                        case 0x0C:  // PTR
                            // Skip this entry. We already know about this.
                            reader.readName();
                            break;
                        default:
                            reader.skip(dlen);
                    }
                }

                // Augment the SRV records with the address and TXT records found in the packet.
                for (Map.Entry<String, ServiceRecord.Builder> entry : records.entrySet()) {
                    String key = entry.getKey();
                    ServiceRecord.Builder sr = entry.getValue();
                    // The builder is built only to read back the SRV target, which is the key into
                    // the A/AAAA maps.
                    String serviceName = sr.build().getHostName();
                    Inet4Address address4 = addresses.get(serviceName);
                    if (address4 != null) {
                        sr.ipv4Address(address4);
                    }
                    Inet6Address address6 = addresses6.get(serviceName);
                    if (address6 != null) {
                        sr.ipv6Address(address6);
                    }
                    // TXT records are looked up by the SRV owner name, not the target host.
                    List<String> list = txts.get(key);
                    if (list != null) {
                        for (String item : list) {
                            sr.textRecord(item);
                        }
                    }
                    ServiceRecord record = sr.build();
                    onServiceFound(record);
                }
    }

    /**
     * Removes references cleared by the GC, records past half their TTL, and anything beyond the
     * first 32 survivors.
     */
    private void purgeCache() {
        synchronized (cache) {
            // Drop cleared and expired records.
            int count = 0;
            Iterator<SoftReference<CachedRecord>> iter = cache.iterator();
            while (iter.hasNext()) {
                CachedRecord record = iter.next().get();
                if (count >= 32 || record == null || record.isExpired()) {
                    iter.remove();
                } else {
                    count++;
                }
            }
        }
    }

    /**
     * Runs on the query thread. Only the first successfully sent query asks for unicast replies;
     * later ones are multicast.
     */
    private void queryLoop() {
        // Send queries repeatedly with an exponential backoff.
        boolean unicast = true;
        // Delays run 1, 2, 4, 8 and 16 s. After that they stay at 16 s, since 16000 is not below
        // 15000.
        int delay = 1000;
        while (!stopped) {
            try {
                sendQuery(serviceType, unicast);
                unicast = false;
            } catch (IOException e) {
            }
            try {
                // An interrupt cuts the sleep short without doubling the delay, and the loop
                // re-checks stopped.
                Thread.sleep(delay);
                if (delay < 15000) {
                    delay *= 2;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Blocks until the thread ends. If the caller is interrupted while waiting, it re-interrupts
     * the target and waits again.
     */
    private void joinThread(Thread thread) {
        while (true) {
            try {
                thread.interrupt();
                thread.join();
                return;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Build an mDNS query payload.
     * @param serviceType the service to query for.
     * @param unicast true to request unicast responses.
     * @return a datagram packet for sending.
     */
    private DatagramPacket buildQuery(String serviceType, boolean unicast) {
        DnsWriter writer = new DnsWriter();

        // Purge expired known answers.
        purgeCache();

        synchronized (cache) {
            // Header
            writer.writeUnsignedShort(0);               // id
            writer.writeUnsignedShort(0x00);            // query flags
            writer.writeUnsignedShort(1);               // question count
            writer.writeUnsignedShort(cache.size());    // answer count
            writer.writeUnsignedShort(0);               // authority count
            writer.writeUnsignedShort(0);               // additional count
            writer.writeName(serviceType);
            writer.writeUnsignedByte(0);                // null terminator
            writer.writeUnsignedShort(0x000C);          // QTYPE=PTR
            // QCLASS IN (1). The top bit requests a unicast response.
            writer.writeUnsignedShort(((unicast ? 1 : 0) << 15) | 0x01);

            // Write known answers
            for (SoftReference<CachedRecord> entry : cache) {
                CachedRecord record = entry.get();
                if (record != null) {
                    writer.writeBytes(record.getData());
                }
            }
        }

        // Use the IANA assigned mDNS multicast group and UDP port.
        return writer.toPacket();
    }

    /**
     * Send an mDNS query.
     * @param serviceType the service to query for.
     * @param unicast true to request unicast responses.
     * @throws IOException if a socket error occurs.
     */
    private void sendQuery(String serviceType, boolean unicast) throws IOException {
        DatagramPacket packet = buildQuery(serviceType, unicast);
        socket.send(packet);
    }

    /**
     * Start the client.
     * @throws IOException if a socket error occurs.
     */
    public void start() throws IOException {
        // Does nothing while a socket exists, so repeated start() calls create no extra threads.
        synchronized (this) {
            if (socket != null) {
                return;
            }
            stopped = false;
            // Bound to the mDNS port so multicast responses to the group are received.
            this.socket = new MulticastSocket(5353);
            try {
                // TTL 1 keeps queries on the local link.
                this.socket.setTimeToLive(1);
                if (this.networkInterface != null) {
                    this.socket.setNetworkInterface(this.networkInterface);
                }
                this.groupAddress = new InetSocketAddress(MdnsConstants.MDNS_ADDRESS, 5353);
                // A null interface means the system default interface is used for the join.
                this.socket.joinGroup(this.groupAddress, this.networkInterface);
            } catch (IOException e) {
                this.socket.close();
                this.socket = null;
                throw e;
            }
            this.receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveLoop();
                }
            });
            this.receiveThread.start();
            this.queryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    queryLoop();
                }
            });
            this.queryThread.start();
        }
    }

    /**
     * Stop the client.
     */
    public void stop() {
        synchronized (this) {
            if (socket == null) {
                return;
            }
            // Set before the socket is closed so the receive loop exits instead of retrying after
            // the resulting IOException.
            stopped = true;
            try {
                socket.leaveGroup(this.groupAddress, this.networkInterface);
            } catch (IOException e) {
            }
            // Closing unblocks the receive thread, letting the join below return.
            socket.close();
            if (receiveThread != null) {
                joinThread(receiveThread);
                receiveThread = null;
            }
            if (queryThread != null) {
                joinThread(queryThread);
                queryThread = null;
            }
            socket = null;
        }
    }
}
