/*
 * Command with opcode 36 whose encode writes no bytes and returns the offset unchanged.
 */
package io.selrera.poiclib;

class FixedLengthRecord extends Command {
    FixedLengthRecord() {
        opcode = 36;
    }

    @Override
    int encode(byte[] b, int c) {
        return c;
    }
}
