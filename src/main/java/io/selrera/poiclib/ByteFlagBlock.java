/*
 * Command with opcode 20 whose payload is one byte holding only the lowest bit of flagValue.
 */
package io.selrera.poiclib;

class ByteFlagBlock extends Command {
    int flagValue;

    ByteFlagBlock() {
        this.opcode = 20;
    }

    @Override
    int encode(byte[] data, int offset) {
        data[offset++] = (byte) (this.flagValue & 1);
        return offset;
    }
}
