/*
 * Packs four 12-bit values into six bytes at offset c and returns c + 6.
 */
package io.selrera.poiclib;

class PackedFourValues {
    int valueA;
    int valueB;
    int valueC;
    int valueD;

    // Packs each pair of 12-bit values into three bytes.
    int pack(byte[] b, int c) {
        b[c + 0] = (byte) ((valueA >> 0) & 0xFF);
        // For example, A = 0xABC and B = 0x123 give the bytes 0xBC, 0x3A and 0x12, so B's low
        // nibble sits above A's high nibble.
        b[c + 1] = (byte) (((valueA >> 8) & 0xFF) | (((valueB >> 0) & 0xFF) << 4));
        b[c + 2] = (byte) ((valueB >> 4) & 0xFF);
        b[c + 3] = (byte) ((valueC >> 0) & 0xFF);
        b[c + 4] = (byte) (((valueC >> 8) & 0xFF) | (((valueD >> 0) & 0xFF) << 4));
        b[c + 5] = (byte) ((valueD >> 4) & 0xFF);
        return c + 6;
    }
}
