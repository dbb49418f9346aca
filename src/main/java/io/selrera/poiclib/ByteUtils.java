/*
 * Static helpers for hex, Base64 and little-endian conversions, SHA-256 lookup and a piecewise
 * battery curve, plus a Logger whose methods all do nothing.
 */
package io.selrera.poiclib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ByteUtils {

    /**
     * Every method is empty, so log calls made through this class have no effect.
     */
    public static class Logger {
        public static Logger forClass(Class<?> c) {
            return new Logger();
        }
        public void info(Object... args) {}
        public void debug(Object... args) {}
        public void error(Object... args) {}
        public void warn(Object... args) {}
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Reads two hex digits per byte, high digit first, so "0A1F" gives {0x0A, 0x1F}. A null input
     * returns null, and the input is expected to have an even length.
     */
    public static byte[] hexToBytes(String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            result[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return result;
    }

    public static byte[] base64ToBytes(String base64) {
        if (base64 == null) {
            return null;
        }
        return android.util.Base64.decode(base64, 0);
    }

    public static String parseMacAddress(String base64) {
        try {
            // Flag 8 is Base64.URL_SAFE. Returns null unless exactly three bytes decode, and keeps
            // them in stored order, unlike AdvertisementPacket.getBdAddrPrefix.
            byte[] decoded = android.util.Base64.decode(base64, 8);
            if (decoded == null || decoded.length != 3) {
                return null;
            }
            String hex = bytesToHex(decoded);
            return hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" +
                    hex.substring(4, 6);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            // Writes the high nibble first, so byte 0x5C becomes "5C".
            hexChars[j << 1] = hexArray[v >>> 4];
            hexChars[(j << 1) + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long readLong(byte[] bid) {
        // Little-endian over the first eight bytes. From index 3 on the mask is a long, so
        // shifting into bit 31 and above does not sign-extend.
        return (bid[0] & 0xff) |
                (bid[1] & 0xff) << 8 |
                (bid[2] & 0xff) << 16 |
                (bid[3] & 0xffL) << 24 |
                (bid[4] & 0xffL) << 32 |
                (bid[5] & 0xffL) << 40 |
                (bid[6] & 0xffL) << 48 |
                (bid[7] & 0xffL) << 56;
    }

    public static byte[] longToBytes(long l) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Inverse of readLong: byte i holds bits 8i to 8i+7.
            result[i] = (byte)(l >>> (i*8));
        }
        return result;
    }

    public static byte[] copyOf(byte[] a, int len) {
        byte[] copy = new byte[len];
        for (int i = 0; i < len; i++) {
            copy[i] = a[i];
        }
        return copy;
    }

    /**
     * Returns null, after printing the stack trace, when the platform lacks SHA-256.
     */
    public static MessageDigest sha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Little-endian, giving a result from 0 to 65535.
     */
    public static int readUnsignedShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) |
                ((bytes[offset+1] & 0xFF) << 8);
    }

    /**
     * Values at or above 0x80000000 come out negative, because the high half is shifted into the
     * sign bit.
     */
    public static int readInt(byte[] bytes, int offset) {
        return (readUnsignedShort(bytes, offset)) |
                (readUnsignedShort(bytes, offset+2) << 16);
    }

    public static long macToLong(String macAddress) {
        // "AA:BB:CC:DD:EE:FF" becomes 0xAABBCCDDEEFF. Non-hex text makes parseLong throw.
        return Long.parseLong(macAddress.replace(":", ""), 16);
    }

    // Piecewise linear mapping in 16.16 fixed point
    public static int batteryPercent(int milliVolts) {
        if (milliVolts > 1705) {
            return 100;
        } else if (milliVolts > 1584) {
            return (((milliVolts - 1584) << 16) / 121 * 72 >> 16) + 28;
        } else if (milliVolts > 1360) {
            return (((milliVolts - 1360) << 16) / 224 * 24 >> 16) + 4;
        } else if (milliVolts > 1136) {
            return ((milliVolts - 1136) << 16) / 224 * 4 >> 16;
        } else {
            return 0;
        }
    }

    /**
     * Accepts only ASCII 0 to 9, unlike Character.isDigit.
     */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
