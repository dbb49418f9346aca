/*
 * Command with opcode 7 whose payload is opcode2 followed by exactly 16 data bytes, so encode
 * advances pos by 17.
 */
package io.selrera.poiclib;

class DataPacket extends Command {
    byte opcode2;
    byte[] data;

    DataPacket() {
        super();
        data = new byte[16];
        opcode = 7;
    }

    @Override
    int encode(byte[] bytes, int pos) {
        bytes[pos++] = opcode2;
        for (int i = 0; i < 16; i++) {
            bytes[pos++] = data[i];
        }
        return pos;
    }
}
