/*
 * Command with opcode 31 that packs four booleans into one byte, flag1 as bit 0 through flag4 as
 * bit 3.
 */
package io.selrera.poiclib;

class FlagsPacket extends Command {
    boolean flag1;
    boolean flag2;
    boolean flag3;
    boolean flag4;

    FlagsPacket() {
        super();
        opcode = 31;
        // flag4 starts true, so a fresh packet encodes as 0x08.
        flag4 = true;
    }

    @Override
    int encode(byte[] data, int pos) {
        int b = 0;
        if (flag1) {
            b |= 1;
        }
        if (flag2) {
            b |= 2;
        }
        if (flag3) {
            b |= 4;
        }
        if (flag4) {
            b |= 8;
        }
        data[pos++] = (byte) b;
        return pos;
    }
}
