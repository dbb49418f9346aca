/*
 * Command with opcode 19 whose payload is one byte, bit 0 for primary and bit 1 for secondary;
 * both default to true, giving 3.
 */
package io.selrera.poiclib;

class ToggleFlagsBlock extends Command {
    boolean primary = true;
    boolean secondary = true;

    ToggleFlagsBlock() {
        this.opcode = 19;
    }

    @Override
    int encode(byte[] data, int offset) {
        byte b = 0;
        if (this.primary)
            b |= 1;
        if (this.secondary)
            b |= 2;
        data[offset++] = b;
        return offset;
    }
}
