/*
 * Checks the framing layer: PacketParser.readPacket pulls one whole packet per call out of a byte
 * stream, and PacketDecoder turns a configure-success packet into a listener call. Each packet
 * starts with a 4-byte header: a version byte, a type byte and a big-endian 16-bit payload length.
 * The parser returns the packet size with its header, or a negative code at end of stream or when
 * the buffer is too small. After a refused packet the stream must still be positioned at the next
 * header. The decoder returns the packet type, or an error constant without calling the listener.
 */
package com.google.android.tv.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacketFramingTest {

    /**
     * Two packets written back to back and read through one shared buffer must come out one per
     * call, each call stopping exactly at its packet's end.
     */
    @Test
    public void framedPacketsAreReadOneByOneFromAStream() throws Exception {
        RemotePacketEncoder encoder = new RemotePacketEncoder();
        byte[] configure = encoder.buildConfigurePacket(1, 1, (byte) 0x20, (byte) 0x03, "02:11:22:33:44:55");
        byte[] key = encoder.buildNextKeyEventPacket(0, 24);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(configure);
        stream.write(key);
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());

        byte[] buffer = new byte[1024];
        assertEquals(configure.length, PacketParser.readPacket(in, buffer));
        assertArrayEquals(configure, Arrays.copyOf(buffer, configure.length));
        // The key packet is a 4-byte header plus a 16-byte payload, and the count includes the
        // header.
        assertEquals(4 + 16, PacketParser.readPacket(in, buffer));
        assertArrayEquals(key, Arrays.copyOf(buffer, key.length));
        // The stream has ended.
        assertEquals(-5, PacketParser.readPacket(in, buffer));
    }

    @Test
    public void packetLargerThanTheBufferIsConsumedAndRefused() throws Exception {
        // A 100-byte payload makes a 104-byte packet, which cannot fit in the 50-byte buffer
        // below.
        byte[] big = new RemotePacketEncoder().buildRawPacket(new byte[100]);
        byte[] next = new RemotePacketEncoder().getPacket11();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(big);
        stream.write(next);
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());

        byte[] buffer = new byte[50];
        assertEquals(-2, PacketParser.readPacket(in, buffer));
        // The stream stays in step: the next packet is read whole.
        assertEquals(4, PacketParser.readPacket(in, buffer));
        // The 4-byte packet here is a header with an empty payload.
        assertArrayEquals(next, Arrays.copyOf(buffer, 4));
        // The stream is already drained, yet the answer is the too-large code rather than the
        // end-of-stream one, so a buffer shorter than the 4-byte header is refused with that code.
        assertEquals(-2, PacketParser.readPacket(in, new byte[3]));
    }

    @Test
    public void packetOfMoreThan32KiBIsReadWhole() throws Exception {
        // A 40000-byte payload is above 32767, so the length field only reads back correctly as
        // unsigned; read as a signed short it would be negative.
        byte[] big = new RemotePacketEncoder().buildRawPacket(new byte[40000]);
        byte[] next = new RemotePacketEncoder().getPacket11();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(big);
        stream.write(next);
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());

        byte[] buffer = new byte[65536];
        assertEquals(big.length, PacketParser.readPacket(in, buffer));
        assertEquals(4, PacketParser.readPacket(in, buffer));
        assertArrayEquals(next, Arrays.copyOf(buffer, 4));
    }

    /**
     * The listener is a dynamic proxy that records each method name and its arguments, so the test
     * can check both what was reported and that rejected packets reported nothing.
     */
    @Test
    public void decoderReportsConfigureResponseAndRefusesBrokenPackets() {
        final List<Object[]> calls = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        RemoteListener listener = (RemoteListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RemoteListener.class}, (proxy, method, args) -> {
                    names.add(method.getName());
                    calls.add(args);
                    return null;
                });
        PacketDecoder decoder = new PacketDecoder(listener);

        byte[] name = "Living Room".getBytes();
        // Header 4, code int 4, one byte plus the name length int 5, the 11 name bytes, then
        // version and flags ints 8: capacity 32, so the length field holds 28.
        ByteBuffer packet = ByteBuffer.allocate(4 + 4 + 5 + name.length + 8);
        packet.put((byte) 1).put(PacketDecoder.TYPE_CONFIGURE_SUCCESS).putShort((short) (packet.capacity() - 4));
        packet.putInt(7).put((byte) 0).putInt(name.length).put(name).putInt(2).putInt(5);
        // A well-formed packet makes decode return its own type byte and call onConfigureResponse
        // with the code, the name and a RemoteConfig built from the last two ints.
        assertEquals(PacketDecoder.TYPE_CONFIGURE_SUCCESS, decoder.decode(packet.array()));
        assertEquals(Arrays.asList("onConfigureResponse"), names);
        assertEquals(7, calls.get(0)[0]);
        assertEquals("Living Room", calls.get(0)[1]);
        RemoteConfig config = (RemoteConfig) calls.get(0)[2];
        assertEquals(2, config.version);
        assertEquals(5, config.flags);

        // Length field larger than the payload, then a payload cut short, then an unknown type.
        byte[] truncated = Arrays.copyOf(packet.array(), packet.capacity() - 4);
        // The first 28 bytes are kept, so the header still promises 28 payload bytes while only 24
        // follow.
        assertEquals(PacketDecoder.ERROR_MALFORMED, decoder.decode(truncated));
        // Byte 3 is the low byte of the big-endian length, and 24 fits there with the high byte
        // already 0; the header now agrees, but the payload stops after the version, 4 bytes short
        // of the flags.
        truncated[3] = (byte) (truncated.length - 4);
        assertEquals(PacketDecoder.ERROR_MALFORMED, decoder.decode(truncated));
        // Type 99 with an empty payload passes the header checks and is refused only for its type.
        assertEquals(PacketDecoder.ERROR_UNKNOWN_TYPE, decoder.decode(new byte[]{1, 99, 0, 0}));
        // A first byte of 2 instead of 1 fails at the header.
        assertEquals(PacketDecoder.ERROR_BAD_HEADER, decoder.decode(new byte[]{2, 1, 0, 0}));
        // Only the first, well-formed packet reached the listener.
        assertEquals(1, names.size());
    }
}
