/*
 * Command with opcode 6 whose payload is the packed header followed by code as two bytes, low byte
 * first, with the flags OR-ed into the high byte.
 */
package io.selrera.poiclib;

class SettingsBlock extends Command {
    PackedFourValues header = new PackedFourValues();
    int code;
    boolean flag1;
    boolean flag2;
    boolean flag3;
    boolean flag4;
    boolean flag5;
    boolean flag6;

    SettingsBlock() {
        this.opcode = 6;
        this.flag6 = true;
    }

    @Override
    int encode(byte[] data, int offset) {
        offset = header.pack(data, offset);
        data[offset++] = (byte) (this.code & 0xFF);
        // Bits 1 to 6 carry flag1 to flag6; code 0x0105 with only flag6 set writes 0x05 and then
        // 0x41.
        byte b = (byte) (this.code >> 8);
        if (this.flag1)
            b |= 2;
        if (this.flag2)
            b |= 4;
        if (this.flag3)
            b |= 8;
        if (this.flag4)
            b |= 16;
        if (this.flag5)
            b |= 32;
        if (this.flag6)
            b |= 64;
        data[offset++] = b;
        return offset;
    }
}
