/*
 * Packs a 4-bit tag and a 12-bit value into two bytes.
 */
package io.selrera.poiclib;

class NibblePacket {
    int tag;
    int value;
    int serialize(byte[] data, int pos) {
        data[pos++] = (byte) (tag | (value << 4));
        data[pos++] = (byte) (value >> 4);
        return pos;
    }
}
