/*
 * Encodes bytes as Base64 text for the WebSocket handshake. encode sizes an output array exactly
 * from the input length and flags, gives it to a fresh Encoder and runs one finishing process call
 * that fills it; encodeToString turns the result into ASCII text. The Encoder turns each 3-byte
 * group into 4 alphabet characters, can end a line every 76 characters, and keeps up to two
 * leftover bytes between non-final calls.
 */
package io.selrera.core.websocket;

import java.io.UnsupportedEncodingException;

class Base64 {
    /**
     * For example, 16 bytes with flag 2 give 24 characters ending in two '=' signs. US-ASCII is a
     * charset every Java platform must provide, so the AssertionError path is not reached.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Encoder encoder = new Encoder(flags, null);
        // The returned array is exactly output_len long, so this count must match what process
        // writes: too small throws ArrayIndexOutOfBoundsException, too large leaves trailing zero
        // bytes. E.g. 5 bytes give one group of 4 plus a 2-byte tail of 4 padded or 3 unpadded
        // characters, so 8 or 7.
        int output_len = (len / 3) * 4;
        if (encoder.padding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }
        // One line ending (one byte, two with CR) per started block of 57 bytes, the 19 groups of
        // one 76-character line; e.g. 58 padded bytes give 76 + 4 characters plus 2 endings = 82.
        if (encoder.chunked && len > 0) {
            output_len += (((len - 1) / 57) + 1) * (encoder.useCarriageReturn ? 2 : 1);
        }
        encoder.output = new byte[output_len];
        // A new encoder carries nothing, so this one finishing call consumes the whole input.
        encoder.process(input, offset, len, true);
        return encoder.output;
    }

    static abstract class OutputBuffer {
        public byte[] output;
        public int outputLength;
    }

    static class Encoder extends OutputBuffer {
        private static final byte[] STANDARD_ALPHABET = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
                'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+',
                '/'};
        private static final byte[] URL_SAFE_ALPHABET = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
                'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-',
                '_'};
        public final boolean padding;
        public final boolean chunked;
        public final boolean useCarriageReturn;
        private final byte[] alphabet;
        /**
         * Holds up to two input bytes left over after a non-final call, carryLength of them in
         * use, to be joined with the next call's input.
         */
        private final byte[] carry;
        int carryLength;
        /**
         * Groups still allowed on the current line: 19 at the start and after each line ending;
         * when wrapping is off it starts at -1 and is only decremented, so it does not reach zero
         * for any input that fits in an array.
         */
        private int count;

        // Flags: 1 = no padding, 2 = no line wrapping, 4 = CR+LF line ends, 8 = URL-safe alphabet.
        public Encoder(int flags, byte[] output) {
            this.output = output;
            this.padding = (flags & 1) == 0;
            this.chunked = (flags & 2) == 0;
            this.useCarriageReturn = (flags & 4) != 0;
            this.alphabet = (flags & 8) == 0 ? STANDARD_ALPHABET : URL_SAFE_ALPHABET;
            this.carry = new byte[2];
            this.carryLength = 0;
            this.count = this.chunked ? 19 : -1;
        }

        /**
         * Writes from index 0 of output on every call, so the caller must take outputLength bytes
         * before calling again; finish means no more input follows, so a 1- or 2-byte tail is
         * encoded now instead of carried.
         */
        public boolean process(byte[] input, int offset, int len, boolean finish) {
            byte[] alphabet = this.alphabet;
            byte[] output = this.output;
            int count = this.count;
            int len2 = offset + len;
            int p;
            int v;

            // Complete a triple from bytes carried over by an earlier call, if possible.
            switch (this.carryLength) {
                case 1:
                    if (offset + 2 <= len2) {
                        v = ((this.carry[0] & 255) << 16) | ((input[offset] & 255) << 8) | (input[offset + 1] & 255);
                        p = offset + 2;
                        this.carryLength = 0;
                        break;
                    }
                    // Too few new bytes to complete the triple, so nothing is encoded from the
                    // carry here and the tail handling below deals with it.
                    p = offset;
                    v = -1;
                    break;
                case 2:
                    if (offset + 1 <= len2) {
                        v = ((this.carry[0] & 255) << 16) | ((this.carry[1] & 255) << 8) | (input[offset] & 255);
                        p = offset + 1;
                        this.carryLength = 0;
                        break;
                    }
                    p = offset;
                    v = -1;
                    break;
                default:
                    p = offset;
                    v = -1;
                    break;
            }

            int op = 0;
            // A real triple is a 24-bit value, so -1 can only mean no carried triple was
            // completed.
            if (v != -1) {
                output[0] = alphabet[(v >> 18) & 63];
                output[1] = alphabet[(v >> 12) & 63];
                output[2] = alphabet[(v >> 6) & 63];
                output[3] = alphabet[v & 63];
                op = 4;
                if (--count == 0) {
                    if (this.useCarriageReturn) {
                        output[op++] = 13;
                    }
                    output[op++] = 10;
                    count = 19;
                }
            }

            // Each full triple becomes four characters from bits 23-18, 17-12, 11-6 and 5-0 of v.
            while (p + 3 <= len2) {
                v = ((input[p] & 255) << 16) | ((input[p + 1] & 255) << 8) | (input[p + 2] & 255);
                output[op] = alphabet[(v >> 18) & 63];
                output[op + 1] = alphabet[(v >> 12) & 63];
                output[op + 2] = alphabet[(v >> 6) & 63];
                output[op + 3] = alphabet[v & 63];
                p += 3;
                op += 4;
                if (--count == 0) {
                    if (this.useCarriageReturn) {
                        output[op++] = 13;
                    }
                    output[op++] = 10;
                    count = 19;
                }
            }

            if (finish) {
                // Exactly one byte remains once carried bytes are counted with the unread ones;
                // its 8 bits shifted left by 4 make 12 bits, two characters, and two '=' (61) pad
                // to four.
                if (p - this.carryLength == len2 - 1) {
                    int taken = 0;
                    byte b0;
                    if (this.carryLength > 0) {
                        b0 = this.carry[0];
                        taken = 1;
                    } else {
                        b0 = input[p];
                    }
                    v = (b0 & 255) << 4;
                    this.carryLength -= taken;
                    output[op++] = alphabet[(v >> 6) & 63];
                    output[op++] = alphabet[v & 63];
                    if (this.padding) {
                        output[op++] = 61;
                        output[op++] = 61;
                    }
                    // A chunked output ends with a line ending after its tail.
                    if (this.chunked) {
                        if (this.useCarriageReturn) {
                            output[op++] = 13;
                        }
                        output[op++] = 10;
                    }
                } else if (p - this.carryLength == len2 - 2) {
                    int taken = 0;
                    byte b0;
                    if (this.carryLength > 1) {
                        b0 = this.carry[0];
                        taken = 1;
                    } else {
                        b0 = input[p];
                        p++;
                    }
                    byte b1;
                    if (this.carryLength > 0) {
                        b1 = this.carry[taken];
                        taken++;
                    } else {
                        b1 = input[p];
                    }
                    v = ((b0 & 255) << 10) | ((b1 & 255) << 2);
                    this.carryLength -= taken;
                    output[op++] = alphabet[(v >> 12) & 63];
                    output[op++] = alphabet[(v >> 6) & 63];
                    output[op++] = alphabet[v & 63];
                    if (this.padding) {
                        output[op++] = 61;
                    }
                    if (this.chunked) {
                        if (this.useCarriageReturn) {
                            output[op++] = 13;
                        }
                        output[op++] = 10;
                    }
                } else if (this.chunked && op > 0 && count != 19) {
                    if (this.useCarriageReturn) {
                        output[op++] = 13;
                    }
                    output[op++] = 10;
                }
            } else if (p == len2 - 1) {
                this.carry[this.carryLength++] = input[p];
            } else if (p == len2 - 2) {
                this.carry[this.carryLength++] = input[p];
                this.carry[this.carryLength++] = input[p + 1];
            }

            this.outputLength = op;
            this.count = count;
            return true;
        }
    }
}
