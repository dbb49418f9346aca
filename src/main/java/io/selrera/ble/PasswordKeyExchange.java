/*
 * Derives signing keys from a password with scrypt and runs a challenge and signature exchange
 * built on arithmetic modulo 2^255 − 19. Field values are ten-limb FieldElement objects. add and
 * subtract work limb by limb without carrying, while multiply, square and mulSmall carry and fold
 * overflow back with the factor 19, and packInto writes a value as 32 canonical little-endian
 * bytes. The Montgomery ladder, computePoint, combineCoordinates and combine build on these to
 * produce the u coordinates that signRaw hashes into a challenge and packs into an 80-byte
 * signature. An instance holds the two key halves from init plus the nonce and challenge of its
 * latest sign call, so verifyChallenge reads the challenge left by an earlier sign on the same
 * instance.
 */
package io.selrera.ble;

import android.os.SystemClock;

import com.lambdaworks.crypto.SCrypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances keep scalarKey and prefixKey for their lifetime and overwrite randomNonce, buffer and
 * challenge on every sign; the static arithmetic helpers allocate their own temporaries for each
 * call.
 */
class PasswordKeyExchange {

    /**
     * Used solely by scrypt, to log how many milliseconds the derivation took.
     */
    private static final Logger logger = LoggerFactory.getLogger(PasswordKeyExchange.class);

    final public static byte[] zeroBytes = new byte[]{
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
    };

    final private byte[] scratch = new byte[32];
    /**
     * The value 0; negation is written subtract(out, zero, x), and select uses it as the no-change
     * operand, as in computePoint's conditional doubling.
     */
    final private static FieldElement zero = new PasswordKeyExchange.FieldElement();
    /**
     * The value 1; multiplying by it runs the full carry chain of multiply without changing the
     * value, which packInto, sqrtRatio and signBit rely on to bring grown limbs back into range.
     */
    final private static FieldElement one = new PasswordKeyExchange.FieldElement(1);
    /**
     * Parsed with fromBytes from 32 little-endian bytes like any packed value; sqrtRatio and
     * computePoint multiply a root candidate by it when the candidate fails its test.
     */
    final private static FieldElement curveD = new PasswordKeyExchange.FieldElement(ByteUtils.hexToBytes("b0a062c1a12a4495561638986fe65cf3d1c6fc2df83d188d0e67ab604ac0617e"));
    /**
     * The A coefficient in u^3 + A*u^2 + u; 486662 is below 2^26, so holding it in limb0 alone is
     * already carried form.
     */
    final private static FieldElement curveA = new PasswordKeyExchange.FieldElement(486662);

    final public static FieldElement oneBytes = new FieldElement(new byte[]{
            1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
    });

    /**
     * One generator shared by all instances and static methods; it supplies salts, signing nonces
     * and the two random inputs that decodePoint maps onto the curve.
     */
    private static SecureRandom secureRandom = new SecureRandom();

    /**
     * Set only by init, from bytes 0–31 and 32–63 of the 64-byte key material; scalarKey masks the
     * signing input and prefixKey is the second ladder scalar in signRaw.
     */
    private byte[] scalarKey, prefixKey;

    // Field element mod 2^255 - 19 in ten limbs of alternating 26 and 25 bits
    private static final class FieldElement {
        /**
         * Limb i starts at bit offset 0, 26, 51, 77, 102, 128, 153, 179, 204 or 230, so even limbs
         * span 26 bits and odd ones 25. The fields are signed longs so that add and subtract can
         * leave limbs oversized or negative until the next multiply or square carries them.
         */
        public long limb0, limb1, limb2, limb3, limb4, limb5, limb6, limb7, limb8, limb9;
        /**
         * All limbs start at 0, so this is the value zero.
         */
        public FieldElement() { }
        /**
         * Reads the first 32 bytes of the array as a little-endian number; the top bit of byte 31
         * is dropped.
         */
        public FieldElement(byte[] bytes) {
            fromBytes(this, bytes);
        }
        /**
         * Only limb0 is set and nothing is carried, so the result is in carried form only for
         * values below 2^26, such as 1 and 486662.
         */
        public FieldElement(long value) {
            limb0 = value;
        }
        /**
         * Adds one to limb0 without a carry; computePoint uses it to turn t into 1 + t, and any
         * overflow waits for the next multiply or square.
         */
        public final void increment() {
            limb0 += 1;
        }
    }

    /**
     * Each limb takes the high bits of the byte where its range begins, whole middle bytes, and
     * the low bits of the byte where it ends. For limb1, bits 2–7 of byte 3 are shifted down by 2,
     * and byte 4, byte 5 and the low 3 bits of byte 6 follow at shifts 6, 14 and 22, giving 25
     * bits. An input whose byte 0 is 6 and the rest 0 gives limb0 = 6 and every other limb 0.
     */
    final private static void fromBytes(FieldElement fieldElement, byte[] bytes) {
        fieldElement.limb0 = (((long) (bytes[0] & 0xff))) | (((long) (bytes[1] & 0xff)) << 8) | (((long) (bytes[2] & 0xff)) << 16) | (((long) (bytes[3] & 0xff & 0x03)) << 24);
        fieldElement.limb1 = (((long) (bytes[3] & 0xff & ~0x03)) >> 2) | (((long) (bytes[4] & 0xff)) << 6) | (((long) (bytes[5] & 0xff)) << 14) | (((long) (bytes[6] & 0xff & 0x07)) << 22);
        fieldElement.limb2 = (((long) (bytes[6] & 0xff & ~0x07)) >> 3) | (((long) (bytes[7] & 0xff)) << 5) | (((long) (bytes[8] & 0xff)) << 13) | (((long) (bytes[9] & 0xff & 0x1f)) << 21);
        fieldElement.limb3 = (((long) (bytes[9] & 0xff & ~0x1f)) >> 5) | (((long) (bytes[10] & 0xff)) << 3) | (((long) (bytes[11] & 0xff)) << 11) | (((long) (bytes[12] & 0xff & 0x3f)) << 19);
        fieldElement.limb4 = (((long) (bytes[12] & 0xff & ~0x3f)) >> 6) | (((long) (bytes[13] & 0xff)) << 2) | (((long) (bytes[14] & 0xff)) << 10) | (((long) (bytes[15] & 0xff)) << 18);
        // Bit 128 falls on a byte boundary, so limb5 starts whole at byte 16 with no shift down.
        fieldElement.limb5 = (((long) (bytes[16] & 0xff))) | (((long) (bytes[17] & 0xff)) << 8) | (((long) (bytes[18] & 0xff)) << 16) | (((long) (bytes[19] & 0xff & 0x01)) << 24);
        fieldElement.limb6 = (((long) (bytes[19] & 0xff & ~0x01)) >> 1) | (((long) (bytes[20] & 0xff)) << 7) | (((long) (bytes[21] & 0xff)) << 15) | (((long) (bytes[22] & 0xff & 0x07)) << 23);
        fieldElement.limb7 = (((long) (bytes[22] & 0xff & ~0x07)) >> 3) | (((long) (bytes[23] & 0xff)) << 5) | (((long) (bytes[24] & 0xff)) << 13) | (((long) (bytes[25] & 0xff & 0x0f)) << 21);
        fieldElement.limb8 = (((long) (bytes[25] & 0xff & ~0x0f)) >> 4) | (((long) (bytes[26] & 0xff)) << 4) | (((long) (bytes[27] & 0xff)) << 12) | (((long) (bytes[28] & 0xff & 0x3f)) << 20);
        // Masking byte 31 with 0x7f keeps limb9 at 25 bits and discards bit 255.
        fieldElement.limb9 = (((long) (bytes[28] & 0xff & ~0x3f)) >> 6) | (((long) (bytes[29] & 0xff)) << 2) | (((long) (bytes[30] & 0xff)) << 10) | (((long) (bytes[31] & 0x7f)) << 18);
    }

    // True when the carried value is not below 2^255 - 19
    final private static boolean needsReduction(FieldElement fieldElement) {
        // In limbs, p is limb0 = 2^26 − 19 = 0x3FFFFED with every other limb at its maximum, so a
        // carried value reaches p only when limb0 exceeds 0x3FFFFEC while the rest are full. The
        // AND of the odd limbs equals 0x1FFFFFF only if each has all 25 bits set, and likewise for
        // the even ones at 26 bits. A limb9 above 25 bits means the value is at least 2^255.
        return fieldElement.limb0 > 0x3FFFFEC
                && (fieldElement.limb1 & fieldElement.limb3 & fieldElement.limb5 & fieldElement.limb7 & fieldElement.limb9) == 0x1FFFFFF
                && (fieldElement.limb2 & fieldElement.limb4 & fieldElement.limb6 & fieldElement.limb8) == 0x3FFFFFF
                || fieldElement.limb9 > 0x1FFFFFF;
    }

    /**
     * The argument's limbs are carried in place, so its value stays the same but its layout
     * changes. The value is then brought into range by at most one addition or subtraction of p
     * and written as eight little-endian 32-bit words.
     */
    final private static void packInto(FieldElement fieldElement, byte[] bytes) {
        // multiplying by one carries the limbs into range
        multiply(fieldElement, fieldElement, one);
        boolean reduce = needsReduction(fieldElement);

        // c is 1 when p must be subtracted, −1 when limb9 is negative and p must be added, and 0
        // otherwise.
        int c = (reduce ? 1 : 0) - (fieldElement.limb9 < 0 ? 1 : 0);

        // Adding 19c to limb0 and −2^25·c to limb9, whose weight is 2^230, changes the value by
        // −c·(2^255 − 19): c = 1 subtracts p and c = −1 adds it.
        int c19 = 19 * c;
        int cHigh = -33554432 * c;

        // t carries up to 64 bits: limb0 plus limb1 shifted to bit 26 fill bits 0–50, the low 32
        // bits go to bytes 0–3, and t >> 32 passes the rest on.
        long t = (fieldElement.limb0 + c19 + (fieldElement.limb1 << 26));

        bytes[0] = (byte) t;
        bytes[1] = (byte) (t >> 8);
        bytes[2] = (byte) (t >> 16);
        bytes[3] = (byte) (t >> 24);

        // Each following shift is the limb's bit offset minus 32 times the word index; limb2
        // begins at bit 51, so 51 − 32 = 19, and limb3 at bit 77 gives 77 − 64 = 13.
        t = (t >> 32) + (fieldElement.limb2 << 19);

        bytes[4] = (byte) t;
        bytes[5] = (byte) (t >> 8);
        bytes[6] = (byte) (t >> 16);
        bytes[7] = (byte) (t >> 24);

        t = (t >> 32) + (fieldElement.limb3 << 13);

        bytes[8] = (byte) t;
        bytes[9] = (byte) (t >> 8);
        bytes[10] = (byte) (t >> 16);
        bytes[11] = (byte) (t >> 24);

        t = (t >> 32) + (fieldElement.limb4 << 6);

        bytes[12] = (byte) t;
        bytes[13] = (byte) (t >> 8);
        bytes[14] = (byte) (t >> 16);
        bytes[15] = (byte) (t >> 24);

        // limb5 begins at bit 128, exactly word 4, so it joins unshifted, and limb6 at bit 153
        // joins at 25.
        t = (t >> 32) + fieldElement.limb5 + (fieldElement.limb6 << 25);

        bytes[16] = (byte) t;
        bytes[17] = (byte) (t >> 8);
        bytes[18] = (byte) (t >> 16);
        bytes[19] = (byte) (t >> 24);

        t = (t >> 32) + (fieldElement.limb7 << 19);

        bytes[20] = (byte) t;
        bytes[21] = (byte) (t >> 8);
        bytes[22] = (byte) (t >> 16);
        bytes[23] = (byte) (t >> 24);

        t = (t >> 32) + (fieldElement.limb8 << 12);

        bytes[24] = (byte) t;
        bytes[25] = (byte) (t >> 8);
        bytes[26] = (byte) (t >> 16);
        bytes[27] = (byte) (t >> 24);

        // The top part of the p correction is applied to limb9 before its shift by 6 (230 − 224),
        // so bit 255 is cleared when p was subtracted.
        t = (t >> 32) + ((fieldElement.limb9 + cHigh) << 6);

        bytes[28] = (byte) t;
        bytes[29] = (byte) (t >> 8);
        bytes[30] = (byte) (t >> 16);
        bytes[31] = (byte) (t >> 24);
    }

    /**
     * Allocates a fresh 32-byte array; like packInto, it carries the argument's limbs in place.
     */
    final private static byte[] pack(FieldElement fieldElement) {
        byte[] bytes = new byte[32];
        packInto(fieldElement, bytes);
        return bytes;
    }

    /**
     * Copies all ten limbs, so dst may then change without affecting src.
     */
    final private static void copy(FieldElement dst, FieldElement src) {
        dst.limb0 = src.limb0;
        dst.limb1 = src.limb1;
        dst.limb2 = src.limb2;
        dst.limb3 = src.limb3;
        dst.limb4 = src.limb4;
        dst.limb5 = src.limb5;
        dst.limb6 = src.limb6;
        dst.limb7 = src.limb7;
        dst.limb8 = src.limb8;
        dst.limb9 = src.limb9;
    }

    /**
     * The value goes only into limb0, so callers pass small constants such as 0 and 1.
     */
    final private static void setInt(FieldElement dst, int value) {
        dst.limb0 = value;
        dst.limb1 = 0;
        dst.limb2 = 0;
        dst.limb3 = 0;
        dst.limb4 = 0;
        dst.limb5 = 0;
        dst.limb6 = 0;
        dst.limb7 = 0;
        dst.limb8 = 0;
        dst.limb9 = 0;
    }

    /**
     * Limb-wise sum without carrying: each limb can gain one bit, and the result is carried when
     * it next passes through multiply, square or mulSmall.
     */
    final private static void add(FieldElement out, FieldElement lhs, FieldElement rhs) {
        out.limb0 = lhs.limb0 + rhs.limb0;
        out.limb1 = lhs.limb1 + rhs.limb1;
        out.limb2 = lhs.limb2 + rhs.limb2;
        out.limb3 = lhs.limb3 + rhs.limb3;
        out.limb4 = lhs.limb4 + rhs.limb4;
        out.limb5 = lhs.limb5 + rhs.limb5;
        out.limb6 = lhs.limb6 + rhs.limb6;
        out.limb7 = lhs.limb7 + rhs.limb7;
        out.limb8 = lhs.limb8 + rhs.limb8;
        out.limb9 = lhs.limb9 + rhs.limb9;
    }

    /**
     * Limb-wise difference without borrowing; limbs may turn negative, which the arithmetic shifts
     * in the carry chains and the limb9 test in packInto handle.
     */
    final private static void subtract(FieldElement out, FieldElement lhs, FieldElement rhs) {
        out.limb0 = lhs.limb0 - rhs.limb0;
        out.limb1 = lhs.limb1 - rhs.limb1;
        out.limb2 = lhs.limb2 - rhs.limb2;
        out.limb3 = lhs.limb3 - rhs.limb3;
        out.limb4 = lhs.limb4 - rhs.limb4;
        out.limb5 = lhs.limb5 - rhs.limb5;
        out.limb6 = lhs.limb6 - rhs.limb6;
        out.limb7 = lhs.limb7 - rhs.limb7;
        out.limb8 = lhs.limb8 - rhs.limb8;
        out.limb9 = lhs.limb9 - rhs.limb9;
    }

    /**
     * Multiplies by a small constant and carries. The chain starts at limb8 so that limb9's
     * overflow, worth 2^255, folds into limb0 times 19 because 2^255 ≡ 19 mod p; the last carry
     * from limb7 then passes through limb8 again into limb9. Each lhs limb is read before the
     * matching out limb is written, so out may be the same object as lhs.
     */
    final private static FieldElement mulSmall(FieldElement out, FieldElement lhs, long rhs) {
        long t0 = lhs.limb8 * rhs;
        out.limb8 = t0 & 0x3ffffffL;
        t0 >>= 26;
        t0 += lhs.limb9 * rhs;
        out.limb9 = t0 & 0x1ffffffL;
        t0 >>= 25;
        t0 = t0 * 19 + lhs.limb0 * rhs;
        out.limb0 = t0 & 0x3ffffffL;
        t0 >>= 26;
        t0 += lhs.limb1 * rhs;
        out.limb1 = t0 & 0x1ffffffL;
        t0 >>= 25;
        t0 += lhs.limb2 * rhs;
        out.limb2 = t0 & 0x3ffffffL;
        t0 >>= 26;
        t0 += lhs.limb3 * rhs;
        out.limb3 = t0 & 0x1ffffffL;
        t0 >>= 25;
        t0 += lhs.limb4 * rhs;
        out.limb4 = t0 & 0x3ffffffL;
        t0 >>= 26;
        t0 += lhs.limb5 * rhs;
        out.limb5 = t0 & 0x1ffffffL;
        t0 >>= 25;
        t0 += lhs.limb6 * rhs;
        out.limb6 = t0 & 0x3ffffffL;
        t0 >>= 26;
        t0 += lhs.limb7 * rhs;
        out.limb7 = t0 & 0x1ffffffL;
        t0 >>= 25;
        t0 += out.limb8;
        out.limb8 = t0 & 0x3ffffffL;
        out.limb9 += t0 >> 26;

        return out;
    }

    /**
     * Schoolbook product of the ten limbs. A pair whose indices sum to 10 or more lands above bit
     * 255 and is folded down with factor 19. A pair of two odd limbs gets factor 2, because their
     * offsets add to one bit above the target limb's offset, and 38 is both at once. All twenty
     * limbs are copied into locals first, so out may be lhs or rhs, as in multiply(y3, y3, y).
     */
    final private static FieldElement multiply(FieldElement out, FieldElement lhs, FieldElement rhs) {
        long lhs0 = lhs.limb0;
        long lhs1 = lhs.limb1;
        long lhs2 = lhs.limb2;
        long lhs3 = lhs.limb3;
        long lhs4 = lhs.limb4;
        long lhs5 = lhs.limb5;
        long lhs6 = lhs.limb6;
        long lhs7 = lhs.limb7;
        long lhs8 = lhs.limb8;
        long lhs9 = lhs.limb9;

        long rhs0 = rhs.limb0;
        long rhs1 = rhs.limb1;
        long rhs2 = rhs.limb2;
        long rhs3 = rhs.limb3;
        long rhs4 = rhs.limb4;
        long rhs5 = rhs.limb5;
        long rhs6 = rhs.limb6;
        long rhs7 = rhs.limb7;
        long rhs8 = rhs.limb8;
        long rhs9 = rhs.limb9;

        // Column 8 is computed first so its carry feeds column 9 and column 9's overflow can wrap
        // into column 0. For example, lhs1·rhs7 sits at bit 26 + 179 = 205, one above limb8's 204,
        // hence the 2; lhs9·rhs9 sits at 460 = 255 + 205, hence 38.
        long t0 = lhs0 * rhs8 + lhs2 * rhs6 + lhs4 * rhs4 + lhs6 * rhs2 + lhs8 * rhs0
                + 2 * (lhs1 * rhs7 + lhs3 * rhs5 + lhs5 * rhs3 + lhs7 * rhs1)
                + 38 * (lhs9 * rhs9);

        out.limb8 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + lhs0 * rhs9 + lhs1 * rhs8 + lhs2 * rhs7 + lhs3 * rhs6 + lhs4 * rhs5
                + lhs5 * rhs4 + lhs6 * rhs3 + lhs7 * rhs2 + lhs8 * rhs1 + lhs9 * rhs0;

        out.limb9 = t0 & 0x1ffffffL;

        // The carry out of limb9 is worth 2^255, so it enters column 0 multiplied by 19 along with
        // the wrapped products.
        t0 = lhs0 * rhs0
                + 19 * ((t0 >> 25) + lhs2 * rhs8 + lhs4 * rhs6 + lhs6 * rhs4 + lhs8 * rhs2)
                + 38 * (lhs1 * rhs9 + lhs3 * rhs7 + lhs5 * rhs5 + lhs7 * rhs3 + lhs9 * rhs1);

        out.limb0 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + lhs0 * rhs1 + lhs1 * rhs0
                + 19 * (lhs2 * rhs9 + lhs3 * rhs8 + lhs4 * rhs7 + lhs5 * rhs6
                        + lhs6 * rhs5 + lhs7 * rhs4 + lhs8 * rhs3 + lhs9 * rhs2);

        out.limb1 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + lhs0 * rhs2 + lhs2 * rhs0
                + 19 * (lhs4 * rhs8 + lhs6 * rhs6 + lhs8 * rhs4)
                + 2 * (lhs1 * rhs1)
                + 38 * (lhs3 * rhs9 + lhs5 * rhs7 + lhs7 * rhs5 + lhs9 * rhs3);

        out.limb2 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + lhs0 * rhs3 + lhs1 * rhs2 + lhs2 * rhs1 + lhs3 * rhs0
                + 19 * (lhs4 * rhs9 + lhs5 * rhs8 + lhs6 * rhs7 + lhs7 * rhs6 + lhs8 * rhs5 + lhs9 * rhs4);

        out.limb3 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + lhs0 * rhs4 + lhs2 * rhs2 + lhs4 * rhs0
                + 19 * (lhs6 * rhs8 + lhs8 * rhs6)
                + 2 * (lhs1 * rhs3 + lhs3 * rhs1)
                + 38 * (lhs5 * rhs9 + lhs7 * rhs7 + lhs9 * rhs5);

        out.limb4 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + lhs0 * rhs5 + lhs1 * rhs4 + lhs2 * rhs3 + lhs3 * rhs2 + lhs4 * rhs1 + lhs5 * rhs0
                + 19 * (lhs6 * rhs9 + lhs7 * rhs8 + lhs8 * rhs7 + lhs9 * rhs6);

        out.limb5 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + lhs0 * rhs6 + lhs2 * rhs4 + lhs4 * rhs2 + lhs6 * rhs0
                + 19 * (lhs8 * rhs8)
                + 2 * (lhs1 * rhs5 + lhs3 * rhs3 + lhs5 * rhs1)
                + 38 * (lhs7 * rhs9 + lhs9 * rhs7);

        out.limb6 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + lhs0 * rhs7 + lhs1 * rhs6 + lhs2 * rhs5 + lhs3 * rhs4
                + lhs4 * rhs3 + lhs5 * rhs2 + lhs6 * rhs1 + lhs7 * rhs0
                + 19 * (lhs8 * rhs9 + lhs9 * rhs8);

        out.limb7 = t0 & 0x1ffffffL;

        // The carry out of limb7 is added back into the limb8 written first, and its overflow is
        // added to limb9, which is left uncarried and may slightly exceed 25 bits; needsReduction
        // tests for that case.
        t0 = (t0 >> 25)
                + out.limb8
        ;

        out.limb8 = t0 & 0x3ffffffL;
        out.limb9 += t0 >> 26;

        return out;
    }

    /**
     * Same column layout as multiply with both operands equal: each cross product appears twice,
     * so the factors double to 2, 4, 38 and 76. The input is copied into locals first, so
     * square(t, t) works in place.
     */
    final private static FieldElement square(FieldElement out, FieldElement rhs) {
        long lhs0 = rhs.limb0;
        long lhs1 = rhs.limb1;
        long lhs2 = rhs.limb2;
        long lhs3 = rhs.limb3;
        long lhs4 = rhs.limb4;
        long lhs5 = rhs.limb5;
        long lhs6 = rhs.limb6;
        long lhs7 = rhs.limb7;
        long lhs8 = rhs.limb8;
        long lhs9 = rhs.limb9;

        long t0 = lhs4 * lhs4
                + 2 * (lhs0 * lhs8 + lhs2 * lhs6)
                + 38 * (lhs9 * lhs9)
                + 4 * (lhs1 * lhs7 + lhs3 * lhs5);

        out.limb8 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + 2 * (lhs0 * lhs9 + lhs1 * lhs8 + lhs2 * lhs7 + lhs3 * lhs6 + lhs4 * lhs5);

        out.limb9 = t0 & 0x1ffffffL;

        t0 = 19 * (t0 >> 25)
                + lhs0 * lhs0
                + 38 * (lhs2 * lhs8 + lhs4 * lhs6 + lhs5 * lhs5)
                + 76 * (lhs1 * lhs9 + lhs3 * lhs7);

        out.limb0 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + 2 * (lhs0 * lhs1)
                + 38 * (lhs2 * lhs9 + lhs3 * lhs8 + lhs4 * lhs7 + lhs5 * lhs6);

        out.limb1 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + 19 * (lhs6 * lhs6)
                + 2 * (lhs0 * lhs2 + lhs1 * lhs1)
                + 38 * (lhs4 * lhs8)
                + 76 * (lhs3 * lhs9 + lhs5 * lhs7);

        out.limb2 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + 2 * (lhs0 * lhs3 + lhs1 * lhs2)
                + 38 * (lhs4 * lhs9 + lhs5 * lhs8 + lhs6 * lhs7);

        out.limb3 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + lhs2 * lhs2
                + 2 * (lhs0 * lhs4)
                + 38 * (lhs6 * lhs8 + lhs7 * lhs7)
                + 4 * (lhs1 * lhs3)
                + 76 * (lhs5 * lhs9);

        out.limb4 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + 2 * (lhs0 * lhs5 + lhs1 * lhs4 + lhs2 * lhs3)
                + 38 * (lhs6 * lhs9 + lhs7 * lhs8);

        out.limb5 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + 19 * (lhs8 * lhs8)
                + 2 * (lhs0 * lhs6 + lhs2 * lhs4 + lhs3 * lhs3)
                + 4 * (lhs1 * lhs5)
                + 76 * (lhs7 * lhs9);

        out.limb6 = t0 & 0x3ffffffL;

        t0 = (t0 >> 26)
                + 2 * (lhs0 * lhs7 + lhs1 * lhs6 + lhs2 * lhs5 + lhs3 * lhs4)
                + 38 * (lhs8 * lhs9);

        out.limb7 = t0 & 0x1ffffffL;

        t0 = (t0 >> 25)
                + out.limb8
        ;
        out.limb8 = t0 & 0x3ffffffL;
        out.limb9 += t0 >> 26;

        return out;
    }

    /**
     * Raises lhs to 2^252 - 3 when rhs is non-zero, otherwise to 2^255 - 21 (the inverse).
     */
    final private static void powChain(FieldElement fieldElement, FieldElement lhs, int rhs) {
        // Five temporaries; t0 keeps lhs^11 from the early steps to the end, where the inverse
        // branch needs it.
        FieldElement t0 = new FieldElement();
        FieldElement t1 = new FieldElement();
        FieldElement t2 = new FieldElement();
        FieldElement t3 = new FieldElement();
        FieldElement t4 = new FieldElement();
        int i;

        /* 2 */
        square(t1, lhs);
        /* 4 */
        square(t2, t1);
        /* 8 */
        square(t0, t2);
        /* 9 */
        multiply(t2, t0, lhs);
        /* 11 */
        multiply(t0, t2, t1);
        /* 22 */
        square(t1, t0);
        /* 2^5 - 2^0 = 31 */
        multiply(t3, t1, t2);
        /* 2^6 - 2^1 */
        square(t1, t3);
        /* 2^7 - 2^2 */
        square(t2, t1);
        /* 2^8 - 2^3 */
        square(t1, t2);
        /* 2^9 - 2^4 */
        square(t2, t1);
        /* 2^10 - 2^5 */
        square(t1, t2);
        /* 2^10 - 2^0 */
        multiply(t2, t1, t3);
        /* 2^11 - 2^1 */
        square(t1, t2);
        /* 2^12 - 2^2 */
        square(t3, t1);
        // Four iterations of two squarings each take t3 from 2^12 − 2^2 to 2^20 − 2^10.
        for (i = 1; i < 5; ++i) {
            square(t1, t3);
            square(t3, t1);
        }
        /* t3 = 2^20 - 2^10, t1 = 2^20 - 2^0 */
        multiply(t1, t3, t2);
        /* 2^21 - 2^1 */
        square(t3, t1);
        /* 2^22 - 2^2 */
        square(t4, t3);
        // Nine iterations of two squarings: 2^22 − 2^2 becomes 2^40 − 2^20.
        for (i = 1; i < 10; ++i) {
            square(t3, t4);
            square(t4, t3);
        }
        /* t4 = 2^40 - 2^20, t3 = 2^40 - 2^0 */
        multiply(t3, t4, t1);
        // Five iterations add ten squarings to the 2^40 − 1 just formed.
        for (i = 0; i < 5; ++i) {
            square(t1, t3);
            square(t3, t1);
        }
        /* t3 = 2^50 - 2^10, t1 = 2^50 - 2^0 */
        multiply(t1, t3, t2);
        /* 2^51 - 2^1 */
        square(t2, t1);
        /* 2^52 - 2^2 */
        square(t3, t2);
        // Twenty-four double squarings take 2^52 − 2^2 to 2^100 − 2^50.
        for (i = 1; i < 25; ++i) {
            square(t2, t3);
            square(t3, t2);
        }
        /* t3 = 2^100 - 2^50, t2 = 2^100 - 2^0 */
        multiply(t2, t3, t1);
        /* 2^101 - 2^1 */
        square(t3, t2);
        /* 2^102 - 2^2 */
        square(t4, t3);
        // Forty-nine double squarings take 2^102 − 2^2 to 2^200 − 2^100.
        for (i = 1; i < 50; ++i) {
            square(t3, t4);
            square(t4, t3);
        }
        /* t4 = 2^200 - 2^100, t3 = 2^200 - 2^0 */
        multiply(t3, t4, t2);
        // Twenty-five double squarings take 2^200 − 1 to 2^250 − 2^50.
        for (i = 0; i < 25; ++i) {
            square(t4, t3);
            square(t3, t4);
        }
        /* t3 = 2^250 - 2^50, t2 = 2^250 - 2^0 */
        multiply(t2, t3, t1);
        /* 2^251 - 2^1 */
        square(t1, t2);
        /* 2^252 - 2^2 */
        square(t2, t1);
        // With rhs non-zero, one more factor of lhs turns 2^252 − 4 into 2^252 − 3. Otherwise
        // three squarings reach 2^255 − 32, and the saved lhs^11 adds 11, giving 2^255 − 21 = p −
        // 2. invert always passes 0.
        if (rhs != 0) {
            /* 2^252 - 3 */
            multiply(fieldElement, lhs, t2);
        } else {
            /* 2^253 - 2^3 */
            square(t1, t2);
            /* 2^254 - 2^4 */
            square(t2, t1);
            /* 2^255 - 2^5 */
            square(t1, t2);
            /* 2^255 - 21 */
            multiply(fieldElement, t1, t0);
        }
    }

    // sum = u + v, difference = u - v
    final private static void ladder(FieldElement sum, FieldElement difference, FieldElement u, FieldElement v) {
        add(sum, u, v);
        subtract(difference, u, v);
    }

    // Differential addition step of the Montgomery ladder; the result goes to x2 and z2
    final private static void ladderStep(FieldElement t0, FieldElement t1, FieldElement t2, FieldElement t3, FieldElement x2, FieldElement z2, FieldElement x1) {
        // t0..t3 are addX + addZ, addX − addZ, doubleX + doubleZ and doubleX − doubleZ. The two
        // cross products give their sum squared into x2 and their difference squared times x1 into
        // z2, the base having z = 1. t2 and t3 are left untouched because doubleStep reads them
        // next.
        multiply(x2, t1, t2);
        multiply(z2, t0, t3);
        add(t0, x2, z2);
        subtract(t1, x2, z2);
        square(x2, t0);
        square(t0, t1);
        multiply(z2, t0, x1);
    }

    // Doubling step of the Montgomery ladder from x + z and x - z
    final private static void doubleStep(FieldElement t0, FieldElement t1, FieldElement sum, FieldElement difference, FieldElement outX, FieldElement outZ) {
        // With S = sum^2 and D = difference^2, x becomes S·D. With E = S − D, z becomes E·(S +
        // 121665·E), where 121665 is (486662 − 2) / 4, tied to curveA. t0 and t1 are scratch and
        // are overwritten.
        square(t0, sum);
        square(t1, difference);
        multiply(outX, t0, t1);
        subtract(t1, t0, t1);
        mulSmall(outZ, t1, 121665);
        add(t0, t0, outZ);
        multiply(outZ, t0, t1);
    }

    // Montgomery ladder: (outX : outZ) = scalar * u
    final private static void ladder(FieldElement outX, FieldElement outZ, byte[] scalar, byte[] u) {
        // x1 is the base u; pair index 0 starts at (1 : 0), the point at infinity, and index 1 at
        // (u : 1).
        FieldElement x1 = new FieldElement();
        FieldElement t0 = new FieldElement();
        FieldElement t1 = new FieldElement();
        FieldElement t2 = new FieldElement();
        FieldElement t3 = new FieldElement();
        FieldElement[] xs = {new FieldElement(), new FieldElement()};
        FieldElement[] zs = {new FieldElement(), new FieldElement()};

        fromBytes(x1, u);
        setInt(xs[0], 1);
        setInt(zs[0], 0);
        copy(xs[1], x1);
        setInt(zs[1], 1);

        // Bits 254 down to 0 of the little-endian scalar are read, and bit 255 is never used. If
        // xs[0] and xs[1] hold k·P and (k+1)·P, the sum goes into xs[other] and the doubling into
        // xs[bit]. The pair becomes 2k·P, (2k+1)·P for bit 0, or (2k+1)·P, (2k+2)·P for bit 1. A
        // scalar whose only set bits are 1 and 0 ends with xs[0] = 3P and xs[1] = 4P.
        for (int i = 254; i >= 0; --i) {
            int bit = (scalar[i >>> 3] >> (i & 7)) & 1;
            int other = 1 - bit;

            FieldElement addX = xs[other];
            FieldElement addZ = zs[other];
            FieldElement doubleX = xs[bit];
            FieldElement doubleZ = zs[bit];

            // Both pairs' sums and differences are formed before either step, because ladderStep
            // needs both and overwrites addX and addZ, while doubleStep works only from t2 and t3.
            ladder(t0, t1, addX, addZ);
            ladder(t2, t3, doubleX, doubleZ);
            ladderStep(t0, t1, t2, t3, addX, addZ, x1);
            doubleStep(t0, t1, t2, t3, doubleX, doubleZ);
        }

        // The result is projective; callers divide outX by outZ, as deriveKeyPair and combine do.
        copy(outX, xs[0]);
        copy(outZ, zs[0]);
    }

    // Constant-time choice: out = a if bit is 0, b if bit is 1
    final private static void select(FieldElement out, FieldElement a, FieldElement b, int bit) {
        // Bit 0 makes mask1 all ones (0 − 1 = −1) and mask2 zero, choosing a; bit 1 makes mask1
        // zero and mask2 all ones, choosing b. Values other than 0 and 1 mix limbs of both.
        long mask1 = bit - 1L;
        long mask2 = ~mask1;

        out.limb0 = (a.limb0 & mask1) | (b.limb0 & mask2);
        out.limb1 = (a.limb1 & mask1) | (b.limb1 & mask2);
        out.limb2 = (a.limb2 & mask1) | (b.limb2 & mask2);
        out.limb3 = (a.limb3 & mask1) | (b.limb3 & mask2);
        out.limb4 = (a.limb4 & mask1) | (b.limb4 & mask2);
        out.limb5 = (a.limb5 & mask1) | (b.limb5 & mask2);
        out.limb6 = (a.limb6 & mask1) | (b.limb6 & mask2);
        out.limb7 = (a.limb7 & mask1) | (b.limb7 & mask2);
        out.limb8 = (a.limb8 & mask1) | (b.limb8 & mask2);
        out.limb9 = (a.limb9 & mask1) | (b.limb9 & mask2);
    }

    /**
     * Returns the low bit of the canonical packed value, 1 for odd residues; the argument is
     * carried in place by packInto.
     */
    final private static int isNegative(FieldElement fieldElement) {
        byte[] bytes = new byte[32];

        packInto(fieldElement, bytes);

        return bytes[0] & 1;
    }

    /**
     * After OR-ing all bytes, (result & 0xff) − 1 is −1 only when every byte was 0, and −1 >> 8
     * keeps its low bit set. For 1 through 255 it lies in 0..254 and the shift gives 0, so the
     * method returns 1 for zero and 0 otherwise.
     */
    final private static int isZero(FieldElement fieldElement) {
        byte[] bytes = new byte[32];

        packInto(fieldElement, bytes);
        int result = 0;

        for (int i = 0; i < 32; ++i) {
            result |= bytes[i];
        }
        return (((result & 0xff) - 1) >> 8) & 1;
    }

    // Returns 0 when a and b are equal, 1 otherwise
    final private static int isEqual(FieldElement a, FieldElement b) {
        byte[] aBytes = new byte[32], bBytes = new byte[32];

        packInto(a, aBytes);
        packInto(b, bBytes);

        int result = 0;
        for (int i = 0; i < 32; ++i) {
            result |= aBytes[i] ^ bBytes[i];
        }
        // zero is 1 exactly when every byte matched; (zero − 1) & 1 then maps 1 to 0 and 0 to −1 &
        // 1 = 1.
        int zero = (((result & 0xff) - 1) >> 8) & 1;

        return zero - 1 & 1;
    }

    /**
     * Returns 1 when lengths and all bytes match and 0 otherwise, the opposite polarity to
     * isEqual; differing lengths return at once without looking at content. The same bit trick as
     * isZero turns the OR of differences into that 1 or 0.
     */
    final private static int constantTimeEquals(byte[] a, byte[] b)
    {
        if (a.length != b.length)
            return 0;

        int result = 0;
        for (int i = 0; i < a.length; i++)
            result |= a[i] ^ b[i];

        int zero = (((result & 0xff) - 1) >> 8) & 1;

        return zero;
    }

    /**
     * Raises to p − 2 through powChain; a zero input yields zero, since zero to a positive power
     * is zero.
     */
    final private static void invert(FieldElement out, FieldElement fieldElement) {
        powChain(out, fieldElement, 0);
    }

    /**
     * Non-negative square root candidate of x / y, using curveD to fix up the other root.
     */
    final private static void sqrtRatio(FieldElement out, FieldElement x, FieldElement y) {
        FieldElement y3 = new FieldElement();
        FieldElement t0 = new FieldElement();
        FieldElement t1 = new FieldElement();
        FieldElement t2 = new FieldElement();

        // y3 = y^3 and then t0 = y^7·x, the base for pow22523.
        square(y3, y);
        multiply(y3, y3, y);

        square(t0, y3);
        multiply(t0, t0, y);
        multiply(t0, t0, x);

        // t0 becomes x·y^3·(x·y^7)^(2^252 − 3), the root candidate.
        pow22523(t0, t0);
        multiply(t0, t0, y3);
        multiply(t0, t0, x);

        // t1 = y·t0^2 + x is zero when y·t0^2 = −x, and in that case select swaps in t0·curveD.
        square(t1, t0);
        multiply(t1, t1, y);
        add(t1, t1, x);

        multiply(t2, t0, curveD);
        select(t0, t0, t2, isZero(t1));

        // An odd candidate is replaced by its negation, so the result has low bit 0.
        int bit = isNegative(t0);

        subtract(t1, zero, t0);
        select(out, t0, t1, bit);

        // The final multiply by one carries the limbs left by the select and the subtraction.
        multiply(out, out, one);
    }

    /**
     * @return 0 if zero, 1 if the value is a square, -1 otherwise
     */
    final private static int signOf(FieldElement fieldElement) {
        FieldElement out = new FieldElement();

        // Takes a root candidate of the value over one and squares it back; isEqual gives 0 when
        // the square reproduces the input.
        sqrtRatio(out, fieldElement, one);
        square(out, out);
        int s = isEqual(out, fieldElement);

        // A zero input gives (1 − 1)·… = 0; otherwise s = 0 yields 1 and s = 1 yields 1 − 2 = −1.
        return (1 - isZero(fieldElement)) * (1 - (2 * s));
    }

    /**
     * @return 1 if u^3 + A*u^2 + u is a square (u lies on the curve), else 0
     */
    final private static int signBit(byte[] bytes) {
        FieldElement y = new FieldElement(bytes);
        FieldElement y2 = new FieldElement();
        FieldElement y3 = new FieldElement();

        // Builds u^3 + A·u^2 + u from the packed u.
        square(y2, y);
        multiply(y3, y2, y);
        multiply(y2, y2, curveA);
        add(y2, y2, y3);
        // Multiplying by one carries the sum of the two products before u is added.
        multiply(y2, y2, one);
        add(y2, y2, y);

        // signOf returns −1, 0 or 1; >>> 31 & 1 extracts the sign bit, set only for −1, so a
        // non-square gives 0 and a square or zero gives 1.
        return 1 - (signOf(y2) >>> 31 & 1);
    }

    /**
     * Maps r onto the curve; the u coordinate is outX / outZ and outY the matching v.
     */
    final private static void computePoint(FieldElement outX, FieldElement outZ, FieldElement outY, FieldElement r, int p) {
        FieldElement t = new FieldElement();
        FieldElement num = new FieldElement();
        FieldElement den = new FieldElement();
        FieldElement tmp = new FieldElement();
        FieldElement tmp2 = new FieldElement();

        // t = 2r^2
        square(t, r);
        add(t, t, t);

        // -A
        subtract(outX, zero, curveA);

        // 1 + t
        copy(outZ, t);
        outZ.increment();

        // num = A·((A^2 − t − 2)·t − 1). When p is 1, select yields num itself and the addition
        // doubles it; p = 0 adds zero.
        square(num, curveA);
        subtract(num, num, t);
        subtract(num, num, one);
        subtract(num, num, one);
        multiply(num, num, t);
        subtract(num, num, one);
        multiply(num, num, curveA);
        select(tmp, zero, num, p);
        add(num, num, tmp);

        // den = (1 + t)^3, and outY is a root candidate of num / den.
        square(den, outZ);
        multiply(den, den, outZ);
        sqrtRatio(outY, num, den);

        square(tmp, outY);
        multiply(tmp, tmp, den);
        // mismatch is 1 when outY^2·den differs from num; then outX becomes −A·t, giving the
        // alternative u = −A·t / (1 + t).
        int mismatch = isEqual(tmp, num) & 1;

        multiply(tmp, outX, t);
        select(outX, outX, tmp, mismatch);

        // For that case a second candidate (outY·curveD + outY)·r is tested against num·t and
        // multiplied by curveD once more if its square does not match; it replaces outY only when
        // mismatch is 1.
        multiply(tmp, outY, curveD);
        add(tmp, tmp, outY);
        multiply(tmp, tmp, r);
        multiply(num, num, t);
        square(tmp2, tmp);
        multiply(tmp2, tmp2, den);

        int rootMismatch = isEqual(tmp2, num);

        multiply(tmp2, tmp, curveD);
        select(tmp, tmp, tmp2, rootMismatch);
        select(outY, outY, tmp, mismatch);

        subtract(tmp, zero, outY);
        // Because − binds tighter than |, the flag is (1 − mismatch) | isNegative(outY): a
        // first-candidate match always negates outY, and otherwise outY is negated only when odd.
        select(outY, outY, tmp, 1 - mismatch | isNegative(outY));
    }

    // Adds the points (x1 : z1, y1) and (x2 : z2, y2); the result u is outX / outZ
    final private static void combineCoordinates(FieldElement outX, FieldElement outZ, FieldElement x1, FieldElement z1, FieldElement y1, FieldElement x2, FieldElement z2, FieldElement y2, int p) {
        FieldElement zz = new FieldElement();
        FieldElement x1z2 = new FieldElement();
        FieldElement x2z1 = new FieldElement();
        FieldElement z1Squared = new FieldElement();
        FieldElement z2Squared = new FieldElement();
        FieldElement dy = new FieldElement();
        FieldElement dx = new FieldElement();

        // With zz = z1·z2 and slope (y1 − y2)·z1·z2 / (x2·z1 − x1·z2), the sum's u is slope^2 − A
        // − x1/z1 − x2/z2, written over the denominator zz·dx. outZ first holds the slope^2
        // numerator zz·z1^2·z2^2·(y1 − y2)^2.
        multiply(zz, z1, z2);
        multiply(x1z2, x1, z2);
        multiply(x2z1, x2, z1);
        square(z1Squared, z1);
        square(z2Squared, z2);
        subtract(dy, y1, y2);
        square(dy, dy);

        multiply(outZ, zz, z1Squared);
        multiply(outZ, outZ, z2Squared);
        multiply(outZ, outZ, dy);

        // dx is (x2·z1 − x1·z2)^2, doubled when p is 1. Since outZ's numerator is unaffected, that
        // halves the slope^2 term, matching computePoint's doubling of num for the same p.
        subtract(dx, x2z1, x1z2);
        square(dx, dx);
        add(outX, dx, dx);
        select(dx, dx, outX, p);

        // outX = outZ − (A·zz + x1·z2 + x2·z1)·dx, then outZ = zz·dx. If the two u values are
        // equal, dx and hence outZ are zero.
        multiply(outX, curveA, zz);
        add(outX, outX, x1z2);
        multiply(outX, outX, one);
        add(outX, outX, x2z1);
        multiply(outX, outX, dx);
        subtract(outX, outZ, outX);

        multiply(outZ, zz, dx);
    }

    // Maps both inputs onto the curve and adds the two points; the result u is out0 / out1
    final private static void decodePoint(FieldElement out0, FieldElement out1, byte[] bytes, byte[] bytes0, int p) {
        FieldElement t0 = new FieldElement();
        FieldElement t1 = new FieldElement();
        FieldElement t2 = new FieldElement();
        FieldElement t3 = new FieldElement();
        FieldElement t4 = new FieldElement();
        FieldElement t5 = new FieldElement();

        // Both arrays are read through fromBytes, so bit 255 of each is ignored, and both are
        // mapped with the same p before being added.
        FieldElement r1 = new FieldElement(bytes);
        FieldElement r2 = new FieldElement(bytes0);

        computePoint(t0, t1, t2, r1, p);
        computePoint(t3, t4, t5, r2, p);

        combineCoordinates(out0, out1, t0, t1, t2, t3, t4, t5, p);
    }

    // Four divisions with a single inversion: d0 = a0/a1, d1 = a2/a3, d2 = b0/b1, d3 = b2/b3
    final private static void combine(FieldElement d0, FieldElement d1, FieldElement d2, FieldElement d3, FieldElement a0, FieldElement a1, FieldElement a2, FieldElement a3, FieldElement b0, FieldElement b1, FieldElement b2, FieldElement b3) {
        FieldElement aDen = new FieldElement();
        FieldElement bDen = new FieldElement();
        FieldElement inv = new FieldElement();
        FieldElement invA1 = new FieldElement();
        FieldElement invA3 = new FieldElement();
        FieldElement invB1 = new FieldElement();
        FieldElement invB3 = new FieldElement();

        // The product of all four denominators is inverted once, and each reciprocal is rebuilt
        // from the others; for example invA1 = a3·b1·b3 / (a1·a3·b1·b3) = 1/a1. If any denominator
        // is zero, inv and all four results are zero.
        multiply(aDen, a1, a3);
        multiply(bDen, b1, b3);
        multiply(inv, aDen, bDen);
        invert(inv, inv);

        multiply(invA1, a3, bDen);
        multiply(invA1, invA1, inv);
        multiply(invA3, a1, bDen);
        multiply(invA3, invA3, inv);
        multiply(invB1, aDen, b3);
        multiply(invB1, invB1, inv);
        multiply(invB3, aDen, b1);
        multiply(invB3, invB3, inv);

        multiply(d0, a0, invA1);
        multiply(d1, a2, invA3);
        multiply(d2, b0, invB1);
        multiply(d3, b2, invB3);
    }

    // out = z^(2^252 - 3)
    public static void pow22523(FieldElement out, FieldElement z) {
        // Same exponent as powChain's non-zero branch, computed with three temporaries and
        // in-place squaring; sqrtRatio calls this one.
        FieldElement t0 = new FieldElement();
        FieldElement t1 = new FieldElement();
        FieldElement t2 = new FieldElement();
        // i starts at 1, so the loop further down runs 49 times; together with the squaring before
        // it, that gives the 50 squarings from 2^200 − 1 to 2^250 − 2^50.
        int i = 1;

        /* 2 */
        square(t0, z);
        /* 4 */
        square(t1, t0);
        /* 8 */
        square(t1, t1);
        /* 9 */
        multiply(t1, t1, z);
        /* 11 */
        multiply(t0, t0, t1);
        /* 22 */
        square(t0, t0);
        /* 2^5 - 2^0 */
        multiply(t0, t1, t0);
        /* 2^6 - 2^1 */
        square(t1, t0);
        // Four squarings take 2^6 − 2 to 2^10 − 2^5 before the multiply by 2^5 − 1.
        for (int j = 1; j < 5; j++) {
            square(t1, t1);
        }
        /* 2^10 - 2^0 */
        multiply(t0, t1, t0);
        /* 2^11 - 2^1 */
        square(t1, t0);
        // Nine more squarings take 2^11 − 2 to 2^20 − 2^10.
        for (int j = 1; j < 10; j++) {
            square(t1, t1);
        }
        /* 2^20 - 2^0 */
        multiply(t1, t1, t0);
        /* 2^21 - 2^1 */
        square(t2, t1);
        // Nineteen squarings take 2^21 − 2 to 2^40 − 2^20.
        for (int j = 1; j < 20; j++) {
            square(t2, t2);
        }
        /* 2^40 - 2^0 */
        multiply(t1, t2, t1);
        /* 2^41 - 2^1 */
        square(t1, t1);
        // Nine squarings take 2^41 − 2 to 2^50 − 2^10.
        for (int j = 1; j < 10; j++) {
            square(t1, t1);
        }
        /* 2^50 - 2^0 */
        multiply(t0, t1, t0);
        /* 2^51 - 2^1 */
        square(t1, t0);
        // Forty-nine squarings take 2^51 − 2 to 2^100 − 2^50.
        for (int j = 1; j < 50; j++) {
            square(t1, t1);
        }
        /* 2^100 - 2^0 */
        multiply(t1, t1, t0);
        /* 2^101 - 2^1 */
        square(t2, t1);
        // Ninety-nine squarings take 2^101 − 2 to 2^200 − 2^100.
        for (int j = 1; j < 100; j++) {
            square(t2, t2);
        }
        /* 2^200 - 2^0 */
        multiply(t1, t2, t1);
        /* 2^201 - 2^1 */
        square(t1, t1);
        for (; i < 50; i++) {
            square(t1, t1);
        }
        /* 2^250 - 2^0 */
        multiply(t0, t1, t0);
        /* 2^251 - 2^1 */
        square(t0, t0);
        /* 2^252 - 2^2 */
        square(t0, t0);
        /* 2^252 - 3 */
        multiply(out, t0, z);
    }

    /**
     * Returns a new 32-byte array from the shared secureRandom on each call.
     */
    private static byte[] randomBytes() {
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    // firstOut = scalar * (u = 6), secondOut = scalar * (u = 3), both as affine u coordinates
    public static void deriveKeyPair(byte[] firstOut, byte[] secondOut, byte[] scalar) {
        FieldElement x1 = new FieldElement();
        FieldElement z1 = new FieldElement();
        FieldElement x0 = new FieldElement();
        FieldElement z0 = new FieldElement();

        // The base is the little-endian u value 6, then 3 in the same array; signRaw's nonce
        // ladder picks between these same two bases.
        byte[] base = new byte[32];
        base[0] = 6;
        ladder(x1, z1, scalar, base);

        base[0] = 3;
        ladder(x0, z0, scalar, base);

        FieldElement recp = new FieldElement();
        FieldElement tmp = new FieldElement();
        // One inversion of z1·z0 serves both divisions: recp·x1·z0 = x1/z1 and recp·x0·z1 = x0/z0.
        // Both output arrays need at least 32 bytes.
        multiply(recp, z1, z0);
        invert(recp, recp);
        multiply(tmp, recp, x1);
        multiply(tmp, tmp, z0);

        packInto(tmp, firstOut);

        multiply(tmp, recp, x0);
        multiply(tmp, tmp, z1);

        packInto(tmp, secondOut);
    }

    public static void signRaw(
            byte[] signature, // output
            byte[] challenge, // output
            byte[] nonce,
            byte[] scalarKey,
            byte[] prefixKey,
            byte[] input
    ) {
        // input and scalarKey must each have at least 32 bytes; x is their bytewise XOR.
        byte[] x = new byte[32];
        for (int i = 0; i < 32; ++i) {
            x[i] = (byte) (input[i] ^ scalarKey[i]);
        }
        // Bit 255 is cleared; fromBytes would drop it anyway, and clearing it also keeps it out of
        // the raw x hashed below.
        x[31] &= 0x7f;

        // y is 0 when x's curve expression is a square or zero and 1 otherwise; it picks the base,
        // the mapping flag and the output order.
        int y = 1 - (signBit(x));

        FieldElement scalarX0 = new FieldElement();
        FieldElement scalarZ0 = new FieldElement();

        byte[] scalar = new byte[32];
        // This array holds a base u, not a scalar: y = 1 gives 3 + 0 = 3 and y = 0 gives 3 + 3 =
        // 6, the two bases deriveKeyPair uses.
        scalar[0] = (byte) ((3 + (1 - (y)) * 3));
        ladder(scalarX0, scalarZ0, nonce, scalar);

        FieldElement xs = new FieldElement();
        FieldElement zs = new FieldElement();

        // A and B are fresh random bytes on each call, mapped and added by decodePoint with flag 1
        // − y.
        byte[] A = randomBytes();
        byte[] B = randomBytes();

        decodePoint(
                xs,
                zs,
                A,
                B,
                1 - y
        );

        FieldElement nx = new FieldElement();
        FieldElement nz = new FieldElement();
        FieldElement px = new FieldElement();
        FieldElement pz = new FieldElement();
        // Both ladders take x as their base: the nonce times x and prefixKey times x.
        ladder(
                nx, nz, nonce, x
        );
        ladder(
                px, pz, prefixKey, x
        );

        FieldElement u0 = new FieldElement();
        FieldElement u1 = new FieldElement();
        FieldElement u2 = new FieldElement();
        FieldElement u3 = new FieldElement();

        // combine turns the four projective pairs into affine values: u0 from the nonce on base 3
        // or 6, u1 from the decoded sum, u2 from nonce·x and u3 from prefixKey·x.
        combine(
                u0, u1, u2, u3, scalarX0, scalarZ0, xs, zs, nx, nz, px, pz
        );

        // The digest must produce at least 32 bytes, since the challenge copies 32 of them.
        MessageDigest md = ByteUtils.newDigest();

        // The challenge is the first 32 bytes of H(x || u0 || u1 || u2 || u3), with each value in
        // canonical 32-byte form.
        md.update(x);
        md.update(pack(u0));
        md.update(pack(u1));
        md.update(pack(u2));
        md.update(pack(u3));
        // MessageDigest.digest resets the object, so the next update starts a new hash.
        System.arraycopy(md.digest(), 0, challenge, 0, 32);

        // tag = H(0x42 || challenge)
        md.update((byte) 0x42);
        md.update(challenge);
        byte[] result = md.digest();

        // The first 16 bytes of the tag fill signature[64..80), so signature must hold at least 80
        // bytes.
        System.arraycopy(
                result,
                0,
                signature,
                64,
                16
        );

        FieldElement hs = new FieldElement();
        FieldElement hx = new FieldElement();

        // With y = 0, hs = u0 and hx = u1; with y = 1 they swap, so the order of the two values in
        // the signature follows y. u2 and u3 enter only the hash.
        select(
                hs, u0, u1, y
        );
        select(
                hx, u1, u0, y
        );
        // hs fills signature[0..32) and hx fills signature[32..64).
        packInto(hs, signature);

        System.arraycopy(
                pack(hx),
                0, signature, 32, 32
        );
    }

    /**
     * scalar is an output that receives 32 bytes, written only when the tag matches.
     */
    public static boolean verify(byte[] scalar, byte[] challenge, byte[] signature) {
        MessageDigest md = ByteUtils.newDigest();

        md.update((byte) 'A');
        md.update(challenge);
        byte[] result = md.digest();

        // The first 16 bytes of H('A' || challenge) must equal signature; constantTimeEquals
        // returns 0 on any length difference, so only a 16-byte signature can match.
        if (!(constantTimeEquals(Arrays.copyOfRange(result, 0, 16), signature) == 1))
            return false;

        // digest reset the object, so this is a fresh H('S' || challenge), whose first 32 bytes
        // become the output.
        md.update((byte) 'S');
        md.update(challenge);

        System.arraycopy(md.digest(), 0, scalar, 0, 32);

        return true;
    }

    /**
     * Leaves both key fields null.
     */
    private PasswordKeyExchange() {

    }

    /**
     * The first half of the scrypt output becomes scalarKey and the second half prefixKey.
     */
    public PasswordKeyExchange(String password, byte[] salt) {
        byte[] keys = scrypt(password, salt);
        init(keys);
    }

    /**
     * keys is expected to hold 64 bytes; init copies both halves, so later changes to the array do
     * not reach the instance.
     */
    public PasswordKeyExchange(byte[] keys) {
        init(keys);
    }

    /**
     * saltOut is filled whole with fresh random bytes and used as the scrypt salt, so new
     * PasswordKeyExchange(password, saltOut) rebuilds the same keys. scalarKeyOut gets bytes 0–31,
     * and the two points come from the ladder on bytes 32–63, the half an instance keeps as
     * prefixKey. scalarKeyOut needs at least 32 bytes.
     */
    public static void generateFromPassword(String password, byte[] firstPointOut, byte[] secondPointOut, byte[] scalarKeyOut, byte[] saltOut) {
        secureRandom.nextBytes(saltOut);
        byte[] keys = scrypt(password, saltOut);
        System.arraycopy(keys, 0, scalarKeyOut, 0, 32);
        deriveKeyPair(firstPointOut, secondPointOut, Arrays.copyOfRange(keys, 32, 64));
    }

    /**
     * Runs scrypt with N = 2^13 = 8192, r = 8 and p = 1 over the UTF-8 password bytes and returns
     * 64 bytes; GeneralSecurityException is rethrown unchecked.
     */
    private static byte[] scrypt(String password, byte[] salt) {
        try {
            // uptimeMillis feeds only the debug timing message.
            long t = SystemClock.uptimeMillis();
            byte[] result = SCrypt.scrypt(password.getBytes(Charset.forName("UTF-8")), salt, 1 << 13, 8, 1, 64);
            logger.debug("scrypt time: " + (SystemClock.uptimeMillis() - t));
            return result;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Arrays.copyOfRange returns new arrays, so the caller's keys array is not shared.
     */
    private void init(byte[] keys) {
        scalarKey = Arrays.copyOfRange(keys, 0, 32);
        prefixKey = Arrays.copyOfRange(keys, 32, 64);
    }

    /**
     * Replaced on each sign with 32 new random bytes, the nonce that signRaw runs both nonce
     * ladders with.
     */
    public byte[] randomNonce;
    public byte []buffer;

    /**
     * Written by signRaw during sign and read by verifyChallenge, which therefore depends on an
     * earlier sign on the same instance.
     */
    public byte[] challenge;

    /**
     * key is the 32-byte input masked with scalarKey. Each call draws a new nonce, replaces
     * challenge and returns a fresh 80-byte signature, so a later verifyChallenge sees the
     * challenge of the latest call.
     */
    public byte[] sign(byte[] key) {
        randomNonce = new byte[32];
        secureRandom.nextBytes(randomNonce);
        buffer = new byte[32];
        byte[] signature = new byte[80];
        challenge = new byte[32];

        signRaw(signature, challenge, randomNonce, scalarKey, prefixKey, key);

        return signature;
    }

    /**
     * Returns the 32 bytes verify derives from the stored challenge, or null when the 16-byte tag
     * check fails.
     */
    public byte[] verifyChallenge(byte[] signature) {
        byte []key = new byte[32];
        if (!verify(key, challenge, signature))
            return null;
        else
            return key;
    }
}
