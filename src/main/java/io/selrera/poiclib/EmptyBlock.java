/*
 * Command with opcode 13 that writes no payload bytes.
 */
package io.selrera.poiclib;

class EmptyBlock extends Command {
    EmptyBlock() {
        this.opcode = 13;
    }

    @Override
    int encode(byte[] data, int offset) {
        return offset;
    }
}
