/*
 * A Command with opcode 0x25 that writes nine bytes. The first two values each take their low
 * three bytes, little-endian, followed by a zero byte; the third value takes only its low byte.
 */
package io.selrera.poiclib;

class ThreeIntPart extends Command {
    int firstValue;
    int secondValue;
    int thirdValue;

    ThreeIntPart() {
        opcode = 0x25;
    }

    @Override
    int encode(byte[] packet, int offset) {
        // Example: firstValue 0x123456 writes 0x56, 0x34, 0x12, 0x00, and any bits above 24 are
        // dropped.
        packet[offset++] = (byte) firstValue;
        packet[offset++] = (byte) (firstValue >> 8);
        packet[offset++] = (byte) (firstValue >> 16);
        packet[offset++] = 0;
        packet[offset++] = (byte) secondValue;
        packet[offset++] = (byte) (secondValue >> 8);
        packet[offset++] = (byte) (secondValue >> 16);
        packet[offset++] = 0;
        packet[offset++] = (byte) thirdValue;
        return offset;
    }
}
