/*
 * Command with opcode 5 whose encode writes nothing and returns pos unchanged.
 */
package io.selrera.poiclib;

class NoPayloadPacket extends Command {
    NoPayloadPacket() {
        super();
        opcode = 5;
    }

    @Override
    int encode(byte[] data, int pos) {
        return pos;
    }
}
