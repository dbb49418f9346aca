/*
 * Checks how AdvertisementPacket reads a button's advertisement. Fields come in a fixed order as
 * little-endian numbers, followed by an optional three-byte address prefix in reverse order; when
 * the prefix is absent, a default is used.
 */
package io.selrera.poiclib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The advertisement a button sends with its scan response is parsed into its fields.
 */
public class AdvertisementPacketTest {

    @Test
    public void parsesFieldsAndReversedAddressPrefix() {
        // For example, "340C" gives 0x0c34, "78563412" gives 0x12345678, "0A0B0C" gives 0x0c0b0a,
        // and DA E4 80 is reversed to "80:E4:DA".
        byte[] data = ByteUtils.hexToBytes("00" + "02" + "340C" + "78563412" + "F00B" + "0A0B0C" + "DAE480");
        AdvertisementPacket packet = new AdvertisementPacket(data);
        assertEquals(2, packet.advIndex);
        assertEquals(0x0c34, packet.bootBattery);
        assertEquals(0x12345678, packet.currentTime);
        assertEquals(0x0bf0, packet.currentBattery);
        assertEquals(0x0c0b0a, packet.bootCounter);
        assertEquals("80:E4:DA", packet.getBdAddrPrefix());
    }

    @Test
    public void withoutPrefixTheDefaultIsUsed() {
        // These 13 bytes have no prefix. The boot counter's third byte is FF, which gives
        // 0xff0000.
        AdvertisementPacket packet = new AdvertisementPacket(ByteUtils.hexToBytes("000100000000000000000000FF"));
        assertEquals(0xff0000, packet.bootCounter);
        assertEquals("80:E4:DA", packet.getBdAddrPrefix());
    }
}
