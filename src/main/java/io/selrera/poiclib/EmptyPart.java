/*
 * A Command with opcode 0x11 that writes no payload: encode returns offset unchanged.
 */
package io.selrera.poiclib;

class EmptyPart extends Command {
    EmptyPart() {
        opcode = 0x11;
    }

    @Override
    int encode(byte[] packet, int offset) {
        return offset;
    }
}
