/*
 * Packs three booleans into one byte, first as bit 0, up to third as bit 2, and returns the next
 * offset.
 */
package io.selrera.poiclib;

class BitFlags {
    boolean first;
    boolean second;
    boolean third;

    int write(byte[] data, int offset) {
        int bbits = 0;
        if (this.first)
            bbits |= 1;
        if (this.second)
            bbits |= 2;
        if (this.third)
            bbits |= 4;
        data[offset++] = (byte) (bbits & 0xFF);
        return offset;
    }
}
