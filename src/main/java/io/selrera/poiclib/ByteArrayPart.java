/*
 * A Command with opcode 0x10 whose encode copies data byte for byte into the packet.
 */
package io.selrera.poiclib;

class ByteArrayPart extends Command {
    byte[] data;

    ByteArrayPart() {
        opcode = 0x10;
    }

    @Override
    int encode(byte[] packet, int offset) {
        // With null data it writes nothing and returns the offset unchanged.
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                packet[offset++] = data[i];
            }
        }
        return offset;
    }
}
