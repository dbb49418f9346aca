/*
 * Command with opcode 21 that writes an index byte followed by 11 payload bytes.
 */
package io.selrera.poiclib;

class IndexedPacket extends Command {
    int index;
    byte[] payloadData;

    IndexedPacket() {
        super();
        opcode = 21;
    }

    @Override
    int encode(byte[] bytes, int pos) {
        bytes[pos++] = (byte) index;
        for (int i = 0; i < 10; i++) {
            bytes[pos++] = payloadData[i];
        }
        // Always writes 12 bytes in total. A payload of exactly 10 bytes is padded with one zero
        // byte, and fewer than 10 bytes throws.
        if (payloadData.length >= 11) {
            bytes[pos++] = payloadData[10];
        } else {
            bytes[pos++] = 0;
        }
        return pos;
    }
}
