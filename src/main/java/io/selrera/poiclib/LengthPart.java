/*
 * A Command with opcode 0x0f that writes length as two little-endian bytes: 300 gives 0x2C, 0x01.
 */
package io.selrera.poiclib;

class LengthPart extends Command {
    int length;

    LengthPart() {
        opcode = 0x0f;
    }

    @Override
    int encode(byte[] packet, int offset) {
        packet[offset++] = (byte)length;
        packet[offset++] = (byte)(length >> 8);
        return offset;
    }
}
