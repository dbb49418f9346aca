/*
 * Command with opcode 4 that encodes three NibblePacket segments, then a BitFlags block, then a
 * StatusBlock into one byte buffer.
 */
package io.selrera.poiclib;

class CompositeRecord extends Command {
    NibblePacket[] segments = new NibblePacket[3];
    BitFlags checksum = new BitFlags();
    StatusBlock footer = new StatusBlock();

    CompositeRecord() {
        opcode = 4;
        for (int i = 0; i < 3; i++) {
            segments[i] = new NibblePacket();
        }
    }

    @Override
    int encode(byte[] b, int c) {
        // Each writer returns the next free offset, which feeds the next call. The order fixes the
        // wire layout.
        for (int i = 0; i < 3; i++) {
            c = segments[i].serialize(b, c);
        }
        c = checksum.write(b, c);
        c = footer.encode(b, c);
        return c;
    }
}
