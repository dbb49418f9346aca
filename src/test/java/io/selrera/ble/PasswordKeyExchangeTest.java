/*
 * Runs the app's PasswordKeyExchange against a hub end built here from the verifier that
 * generateFromPassword fills in, using Curve25519 arithmetic on BigInteger. The hub picks a
 * secret, masks its point with the scalar key and sends it. The app's signature comes back: answer
 * splits its first 64 bytes into nonce and decoy by the curve flag and checks bytes 64 to 80.
 * answer must follow challengeClient, since it reads the x, secret and curve fields that call
 * sets.
 */
package io.selrera.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's end of the hub login and a stand-in for the hub's end, which holds only what a password
 * change sends it (the two points, the scalar key and the salt), agree on a session key; a wrong
 * password is caught by both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordKeyExchangeTest {

    /**
     * Field prime 2^255 - 19. A24 is (486662 - 2) / 4 = 121665, the constant the ladder's doubling
     * step needs.
     */
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger A24 = BigInteger.valueOf(121665);
    private static final SecureRandom random = new SecureRandom();

    /**
     * Reverses the 32 little-endian bytes into be[32] down to be[1], leaving be[0] zero, so
     * BigInteger reads a positive value even when the top byte is above 0x7f.
     */
    private static BigInteger decode(byte[] le) {
        byte[] be = new byte[33];
        for (int i = 0; i < 32; i++) {
            be[32 - i] = le[i];
        }
        return new BigInteger(be).mod(P);
    }

    /**
     * Below P, toByteArray yields at most 32 bytes; shorter arrays leave the upper bytes zero, so
     * 9 encodes as 09 followed by 31 zero bytes.
     */
    private static byte[] encode(BigInteger value) {
        byte[] le = new byte[32];
        byte[] be = value.toByteArray();
        for (int i = 0; i < be.length && i < 32; i++) {
            le[i] = be[be.length - 1 - i];
        }
        return le;
    }

    /** u-coordinate of scalar (bits 254..0) times the point with u-coordinate u. */
    private static byte[] multiply(byte[] scalar, byte[] uBytes) {
        BigInteger u = decode(uBytes);
        // (x2:z2) starts at the point at infinity and (x3:z3) at the input point; their difference
        // stays the input point throughout.
        BigInteger x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = u, z3 = BigInteger.ONE;
        for (int i = 254; i >= 0; i--) {
            // Bit i of the little-endian scalar is bit i%8 of byte i/8. Bit 255 is never read.
            boolean bit = ((scalar[i >>> 3] >> (i & 7)) & 1) == 1;
            // Swapping before and after the step lets one set of formulas double whichever point
            // the bit selects and add the pair.
            if (bit) {
                BigInteger t = x2; x2 = x3; x3 = t;
                t = z2; z2 = z3; z3 = t;
            }
            BigInteger a = x2.add(z2), aa = a.multiply(a).mod(P);
            BigInteger b = x2.subtract(z2), bb = b.multiply(b).mod(P);
            BigInteger e = aa.subtract(bb).mod(P);
            BigInteger c = x3.add(z3), d = x3.subtract(z3);
            BigInteger da = d.multiply(a).mod(P), cb = c.multiply(b).mod(P);
            x3 = da.add(cb).pow(2).mod(P);
            // Differential addition uses the input u, the fixed difference of the two points.
            z3 = u.multiply(da.subtract(cb).pow(2)).mod(P);
            x2 = aa.multiply(bb).mod(P);
            z2 = e.multiply(aa.add(A24.multiply(e))).mod(P);
            if (bit) {
                BigInteger t = x2; x2 = x3; x3 = t;
                t = z2; z2 = z3; z3 = t;
            }
        }
        // z2^(P-2) is z2's inverse mod P by Fermat's little theorem, turning (x2:z2) into an
        // affine u.
        return encode(x2.multiply(z2.modPow(P.subtract(BigInteger.valueOf(2)), P)).mod(P));
    }

    private static boolean onCurve(byte[] uBytes) {
        BigInteger u = decode(uBytes);
        // Euler's criterion: u is on y^2 = u^3 + 486662u^2 + u only when this right side is a
        // nonzero square, that is when rhs^((P-1)/2) = 1.
        BigInteger rhs = u.pow(3).add(BigInteger.valueOf(486662).multiply(u.pow(2))).add(u).mod(P);
        return rhs.modPow(P.subtract(BigInteger.ONE).shiftRight(1), P).equals(BigInteger.ONE);
    }

    private static byte[] hash(int prefix, byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        if (prefix >= 0) {
            md.update((byte) prefix);
        }
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    /** The hub's end, from the verifier a password change stores on it. */
    private static class Hub {
        final byte[] first = new byte[32], second = new byte[32], scalarKey = new byte[32], salt = new byte[16];
        byte[] x, secret, reply;
        boolean curve;
        byte[] sessionKey;

        Hub(String password) {
            PasswordKeyExchange.generateFromPassword(password, first, second, scalarKey, salt);
        }

        /** The masked point the hub sends first. */
        byte[] challengeClient() {
            while (true) {
                secret = new byte[32];
                random.nextBytes(secret);
                // Clears bit 255, which multiply never reads.
                secret[31] &= 0x7f;
                curve = random.nextBoolean();
                byte[] base = new byte[32];
                base[0] = (byte) (curve ? 6 : 3);
                x = multiply(secret, base);
                // Retries until the on-curve test matches the flag, which later picks the
                // signature half holding the nonce and which stored point enters the hash.
                if (onCurve(x) == curve) {
                    byte[] masked = new byte[32];
                    // XOR with the same scalar key again recovers x.
                    for (int i = 0; i < 32; i++) {
                        masked[i] = (byte) (x[i] ^ scalarKey[i]);
                    }
                    return masked;
                }
            }
        }

        /** Checks the client's signature; returns the reply that proves the hub knew the verifier. */
        byte[] answer(byte[] signature) throws Exception {
            byte[] nonce = Arrays.copyOfRange(signature, curve ? 0 : 32, curve ? 32 : 64);
            byte[] decoy = Arrays.copyOfRange(signature, curve ? 32 : 0, curve ? 64 : 32);
            // The challenge binds x, both signature halves, secret times nonce and secret times
            // first or second, chosen by the flag.
            byte[] challenge = hash(-1, x, nonce, decoy, multiply(secret, nonce), multiply(secret, curve ? first : second));
            // reply is stored before the proof check, so it holds the hub's value even when the
            // hub rejects, which the wrong-password test uses.
            reply = Arrays.copyOf(hash('A', challenge), 16);
            // The client's proof must equal the first 16 bytes of the challenge hashed under a
            // prefix different from the reply's and the session key's.
            if (!Arrays.equals(Arrays.copyOf(hash(0x42, challenge), 16), Arrays.copyOfRange(signature, 64, 80))) {
                return null;
            }
            sessionKey = hash('S', challenge);
            return reply;
        }
    }

    @Test
    public void bothEndsAgreeOnTheSessionKey() throws Exception {
        Hub hub = new Hub("correct horse");
        PasswordKeyExchange app = new PasswordKeyExchange("correct horse", hub.salt);
        byte[] reply = hub.answer(app.sign(hub.challengeClient()));
        assertNotNull(reply);
        byte[] key = app.verifyChallenge(reply);
        assertArrayEquals(hub.sessionKey, key);
        assertFalse(Arrays.equals(new byte[32], key));
    }

    @Test
    public void aWrongPasswordIsRejectedByBothEnds() throws Exception {
        Hub hub = new Hub("correct horse");
        PasswordKeyExchange app = new PasswordKeyExchange("wrong horse", hub.salt);
        byte[] signature = app.sign(hub.challengeClient());
        assertNull(hub.answer(signature));
        // a hub that answers anyway, from what it computed, is not accepted either
        assertNull(app.verifyChallenge(hub.reply));
    }
}
