/*
 * Exercises the mDNS code from raw bytes upward. DnsWriter and DnsReader round-trip names,
 * compression pointers and integers, and MdnsClient.handlePacket parses hand-built response
 * packets into ServiceRecords. The tests subclass MdnsClient so that onServiceFound either
 * collects the record or hands it to MdnsDeviceScanner.handleResponse, which turns records into
 * ServiceInfo events for its listeners. The response helper builds each packet field by field, so
 * every rdlength it writes must match the bytes that follow it. respond is shared with the
 * discovery test in the other package.
 */
package com.google.android.tv.support.remote.discovery2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MdnsDiscoveryTest {
    private static final String TYPE = "_androidtvremote._tcp.local.";

    @Test
    public void dnsRecordsAreWrittenAndReadBack() throws Exception {
        DnsWriter writer = new DnsWriter();
        // The leading short takes 2 bytes, which is why the first name starts at offset 2 in the
        // pointer arithmetic below.
        writer.writeUnsignedShort(0x8400);
        writer.writeName(TYPE);
        // writeName leaves the terminating zero label to the caller; every name written in this
        // file is followed by an explicit 0 byte unless it ends in a pointer.
        writer.writeUnsignedByte(0);
        // "tv" followed by a pointer to "local" of the first name (offset 2 + 17 + 5 = 24).
        writer.writeName("tv");
        // 0xC0 sets the two high bits that mark a DNS compression pointer, and the next byte holds
        // the offset. Reading "tv" therefore continues with the labels stored at offset 24, and no
        // zero terminator is written after the pointer.
        writer.writeUnsignedByte(0xC0);
        writer.writeUnsignedByte(24);
        // 0xFFFF followed by 0x8000 is read back as one 32-bit value, 0xFFFF8000. This checks that
        // readUnsignedInt returns it in a long without sign extension.
        writer.writeUnsignedShort(0xFFFF);
        writer.writeUnsignedShort(0x8000);
        writer.writeUnsignedShort(0x0001);
        // A length byte of 3 followed by three bytes is the character-string form that readString
        // consumes.
        writer.writeUnsignedByte(3);
        writer.writeBytes("a=b".getBytes(StandardCharsets.UTF_8));
        DatagramPacket packet = writer.toPacket();
        // toPacket addresses the packet to 5353, the standard mDNS port.
        assertEquals(5353, packet.getPort());

        DnsReader reader = new DnsReader(packet);
        assertEquals(0x8400, reader.readUnsignedShort());
        assertArrayEquals(new String[]{"_androidtvremote", "_tcp", "local"}, reader.readName());
        assertArrayEquals(new String[]{"tv", "local"}, reader.readName());
        assertEquals(0xFFFF8000L, reader.readUnsignedInt());
        assertEquals(1, reader.readUnsignedShort());
        assertEquals("a=b", reader.readString());
        // Zero remaining shows that following the pointer did not move the read position past the
        // two pointer bytes.
        assertEquals(0, reader.getRemaining());
    }

    @Test
    public void tvIsFoundThroughTheScannerFromAResponsePacket() throws Exception {
        final MdnsDeviceScanner scanner = new MdnsDeviceScanner(RuntimeEnvironment.getApplication(), TYPE);
        final List<String> events = new ArrayList<>();
        final List<ServiceInfo> infos = new ArrayList<>();
        scanner.addListener(new DeviceScanner.ScanListener() {
            @Override public void onDeviceFound(ServiceInfo info) { events.add("found " + info.getPort()); infos.add(info); }
            @Override public void onDeviceLost(ServiceInfo info) { events.add("lost " + info.getPort()); }
            @Override public void onDeviceUpdated(ServiceInfo info) { events.add("updated " + info.getPort()); infos.add(info); }
            @Override public void onScanStarted() { events.add("started"); }
            @Override public void onStateChanged(int state) { events.add("state " + state); }
        });
        // Each parsed record is handed straight to the scanner, so the test needs no socket.
        MdnsClient client = new MdnsClient(TYPE, null) {
            @Override
            protected void onServiceFound(ServiceRecord record) {
                scanner.handleResponse(record);
            }
        };

        // Flags 0x8400 have the top bit set, which DNS uses to mark a response; the 0x0000 packet
        // below lacks that bit.
        client.handlePacket(response(0x8400, 6466));
        // A query (not a response) is ignored.
        client.handlePacket(response(0x0000, 6470));
        // Events are checked only after the main looper is idled, so any callbacks the scanner
        // posted there have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("found 6466"), events);
        ServiceInfo tv = infos.get(0);
        // The service name is the first label of the SRV owner "Living
        // Room._androidtvremote._tcp.local.", and the type is the label after it.
        assertEquals("Living Room", tv.getServiceName());
        assertEquals("_androidtvremote", tv.getServiceType());
        // The host comes from the A record's four bytes, 127.0.0.1.
        assertEquals("127.0.0.1", tv.getHost().getHostAddress());
        // The TXT strings come back in the order they were written.
        assertEquals(Arrays.asList("bt=00:11", "model=Box"), tv.getTextRecords());
        assertEquals(Arrays.asList(tv), scanner.getServices());

        // The same record again only refreshes; a changed one replaces the old entry.
        client.handlePacket(response(0x8400, 6466));
        client.handlePacket(response(0x8400, 6467));
        shadowOf(Looper.getMainLooper()).idle();
        // The same port 6466 produces only "updated". Port 6467 under the same owner replaces the
        // entry, reported as lost and then found, and the scanner keeps a single service.
        assertEquals(Arrays.asList("found 6466", "updated 6466", "lost 6466", "found 6467"), events);
        assertEquals(1, scanner.getServices().size());
        assertEquals(6467, scanner.getServices().get(0).getPort());
    }

    @Test
    public void aTvThatAlsoGivesItsIpv4AddressInAnAaaaRecordIsFound() throws Exception {
        final List<Integer> ports = new ArrayList<>();
        MdnsClient client = new MdnsClient(TYPE, null) {
            @Override
            protected void onServiceFound(ServiceRecord record) {
                ports.add(record.getPort());
            }
        };
        DatagramPacket packet = response(0x8400, 6466, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 127, 0, 0, 1});

        client.handlePacket(packet);
        assertEquals(Arrays.asList(6466), ports);
    }

    /** The scanner takes a response from the TV at the given port, as its mDNS client hands it on. */
    public static void respond(final MdnsDeviceScanner scanner, int port) throws IOException {
        new MdnsClient(TYPE, null) {
            @Override
            protected void onServiceFound(ServiceRecord record) {
                scanner.handleResponse(record);
            }
        }.handlePacket(response(0x8400, port));
    }

    /**
     * A plain response with only the SRV, TXT and A records.
     */
    private static DatagramPacket response(int flags, int port) {
        return response(flags, port, null);
    }

    /** An mDNS response with the SRV, TXT and A records of one TV, and an AAAA record if given. */
    private static DatagramPacket response(int flags, int port, byte[] address6) {
        DnsWriter w = new DnsWriter();
        // Header fields in order: ID 0, the given flags, no questions, three or four answers, then
        // no authority and no additional records.
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(flags);
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(address6 == null ? 3 : 4);
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(0);
        String owner = "Living Room." + TYPE;
        // SRV rdlength 16 is priority 2 + weight 2 + port 2 bytes, plus the target "tv.local" as
        // 1+2+1+5 label bytes and the zero terminator, which is 10.
        record(w, owner, 0x21, 16);
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(port);
        w.writeName("tv.local");
        w.writeUnsignedByte(0);
        // TXT rdlength 19: each string is a length byte plus its text, so 1+8 for "bt=00:11" and
        // 1+9 for "model=Box".
        record(w, owner, 0x10, 9 + 10);
        for (String text : new String[]{"bt=00:11", "model=Box"}) {
            // text.length() works as the byte count because these strings are ASCII, where chars
            // and UTF-8 bytes match one to one.
            w.writeUnsignedByte(text.length());
            w.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        }
        // Type 0x01 is an A record; its 4 bytes are the host address the scanner reports.
        record(w, "tv.local", 0x01, 4);
        w.writeBytes(new byte[]{127, 0, 0, 1});
        if (address6 != null) {
            // Type 0x1C is an AAAA record and carries a 16-byte address.
            record(w, "tv.local", 0x1C, 16);
            w.writeBytes(address6);
        }
        return w.toPacket();
    }

    /**
     * Writes a resource record header: the owner name and its terminator, the type, class 0x8001
     * (class IN with the mDNS cache-flush bit), a 32-bit TTL of 120 seconds split into two shorts,
     * and the rdlength. The caller must then write exactly that many rdata bytes.
     */
    private static void record(DnsWriter w, String name, int type, int length) {
        w.writeName(name);
        w.writeUnsignedByte(0);
        w.writeUnsignedShort(type);
        w.writeUnsignedShort(0x8001);
        w.writeUnsignedShort(0);
        w.writeUnsignedShort(120);
        w.writeUnsignedShort(length);
    }
}
