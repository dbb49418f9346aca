package io.selrera.poiclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Each command written to the button encodes to the bytes its Javadoc gives: the opcode, then the
 * payload.
 */
public class CommandEncodingTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void commandsWithoutPayloadAreTheOpcodeAlone() {
        assertArrayEquals(bytes(5), new NoPayloadPacket().toBytes());
        assertArrayEquals(bytes(13), new EmptyBlock().toBytes());
        assertArrayEquals(bytes(24), new NoOpCommand().toBytes());
        assertArrayEquals(bytes(36), new FixedLengthRecord().toBytes());
        assertArrayEquals(bytes(0x11), new EmptyPart().toBytes());
    }

    @Test
    public void flagCommandsPackTheirFlagsIntoOneByte() {
        // ToggleFlagsBlock: both defaults on write 3
        assertArrayEquals(bytes(19, 3), new ToggleFlagsBlock().toBytes());
        // FlagsPacket: a fresh packet (flag4 on) encodes as 0x08
        assertArrayEquals(bytes(31, 0x08), new FlagsPacket().toBytes());
        FlagsPacket flags = new FlagsPacket();
        flags.flag1 = true;
        flags.flag3 = true;
        assertArrayEquals(bytes(31, 0x0d), flags.toBytes());
        // ByteFlagBlock: only the lowest bit is sent, 3 encodes as 1
        ByteFlagBlock status = new ByteFlagBlock();
        status.flagValue = 3;
        assertArrayEquals(bytes(20, 1), status.toBytes());
    }

    @Test
    public void numbersAreLittleEndian() {
        // SetIndexCommand: 0x01020304 gives 04 03 02 01
        SetIndexCommand index = new SetIndexCommand();
        index.index = 0x01020304;
        assertArrayEquals(bytes(25, 4, 3, 2, 1), index.toBytes());
        // LengthPart: 300 becomes 2C 01, higher bits dropped
        LengthPart length = new LengthPart();
        length.length = 300 + 0x10000;
        assertArrayEquals(bytes(0x0f, 0x2c, 0x01), length.toBytes());
        // ThreeIntPart: 24-bit values each followed by a zero byte, then the low byte of the third
        ThreeIntPart three = new ThreeIntPart();
        three.firstValue = 0x123456;
        three.secondValue = 0x01020304;
        three.thirdValue = 0x1ff;
        assertArrayEquals(bytes(0x25, 0x56, 0x34, 0x12, 0, 0x04, 0x03, 0x02, 0, 0xff), three.toBytes());
    }

    @Test
    public void settingsShareTheHighCodeByteWithTheFlags() {
        // SettingsBlock: code 0x105 with only flag6 set writes 05, then 41, after the packed header
        SettingsBlock settings = new SettingsBlock();
        settings.code = 0x105;
        byte[] encoded = settings.toBytes();
        assertArrayEquals(bytes(6, 0, 0, 0, 0, 0, 0, 0x05, 0x41), encoded);
        settings.flag1 = true;
        settings.flag5 = true;
        assertEquals(0x41 | 2 | 32, settings.toBytes()[8]);
    }

    @Test
    public void twelveBitValuesArePackedInPairs() {
        PackedRecord timing = new PackedRecord();
        timing.packed.valueA = 0xabc;
        timing.packed.valueB = 0x123;
        timing.packed.valueC = 0x0de;
        timing.packed.valueD = 0x456;
        assertArrayEquals(bytes(2, 0xbc, 0x3a, 0x12, 0xde, 0x60, 0x45), timing.toBytes());
    }

    @Test
    public void initConfigIsSegmentsChecksumAndFooter() {
        CompositeRecord config = new CompositeRecord();
        // NibblePacket: tag 3 with value 0x123 gives 33 12
        config.segments[0].tag = 3;
        config.segments[0].value = 0x123;
        config.segments[2].tag = 1;
        config.segments[2].value = 4095;
        // BitFlags: all three set write 7
        config.checksum.first = true;
        config.checksum.second = true;
        config.checksum.third = true;
        // FlagsByte: bit 0 on, bits 1-2 mode, bit 3 type, bit 4 pressed, bits 5-7 duration
        config.footer.flagsFirst = new FlagsByte(true, 3, 1, 1, 2);
        config.footer.flagsFifth = new FlagsByte(false, 1, 0, 0, 0);
        config.footer.enabled = true;
        assertArrayEquals(bytes(4, 0x33, 0x12, 0, 0, 0xf1, 0xff, 7, 0x5f, 0, 0, 0, 0x02, 1), config.toBytes());
    }

    @Test
    public void blockCommandsCopyTheirBytesInOrder() {
        DataPacket pairing = new DataPacket();
        pairing.opcode2 = 1;
        for (int i = 0; i < 16; i++) {
            pairing.data[i] = (byte) (i + 1);
        }
        assertArrayEquals(bytes(7, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16), pairing.toBytes());

        DeviceAddressBlock verify = new DeviceAddressBlock();
        verify.key = bytes(1, 2, 3, 4, 5, 6, 7, 8);
        verify.address = bytes(9, 10, 11, 12, 13, 14);
        assertArrayEquals(bytes(9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), verify.toBytes());

        // IndexedPacket: index, payloadData[0..9], then payloadData[10] or 0
        IndexedPacket chunk = new IndexedPacket();
        chunk.index = 2;
        chunk.payloadData = bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        assertArrayEquals(bytes(21, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0), chunk.toBytes());
        chunk.payloadData = bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        assertEquals(11, chunk.toBytes()[12]);

        // ByteArrayPart: data as is, no length prefix; null writes nothing
        ByteArrayPart firmware = new ByteArrayPart();
        assertArrayEquals(bytes(0x10), firmware.toBytes());
        firmware.data = bytes(0xde, 0xad);
        assertArrayEquals(bytes(0x10, 0xde, 0xad), firmware.toBytes());
    }
}
