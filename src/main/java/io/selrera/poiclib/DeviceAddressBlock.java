/*
 * Command with opcode 9 whose payload is the 8-byte key followed by the 6-byte address, 14 bytes
 * in all.
 */
package io.selrera.poiclib;

class DeviceAddressBlock extends Command {
    byte[] key = new byte[8];
    byte[] address = new byte[6];
    DeviceAddressBlock() {
        this.opcode = 9;
    }

    @Override
    int encode(byte[] data, int offset) {
        for (int i = 0; i < 8; i++)
            data[offset++] = key[i];
        for (int i = 0; i < 6; i++)
            data[offset++] = address[i];
        return offset;
    }
}
