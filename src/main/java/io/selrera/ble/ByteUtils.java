package io.selrera.ble;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte helpers of the hub link: hex, little-endian longs, SHA-256 and the AES-CTR frame cipher.
 */
class ByteUtils {

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two digits per byte, high nibble first, either case.
     */
    static byte[] hexToBytes(String s) {
        if (s == null) {
            return null;
        }
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) + Character.digit(s.charAt(2 * i + 1), 16));
        }
        return result;
    }

    static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hexChars[i * 2] = hexArray[(bytes[i] & 0xFF) >>> 4];
            hexChars[i * 2 + 1] = hexArray[bytes[i] & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Eight bytes little-endian from offset.
     */
    static long readLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xffL);
        }
        return value;
    }

    static void writeLong(byte[] bytes, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            bytes[offset + i] = (byte) (value >>> (i * 8));
        }
    }

    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts (or decrypts) data in place with AES-CTR; the initial counter block is the frame
     * counter, little-endian, followed by eight zero bytes.
     */
    static void applyAesCtr(byte[] data, byte[] key, long counter) {
        byte[] iv = new byte[16];
        writeLong(iv, 0, counter);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(data);
            System.arraycopy(out, 0, data, 0, data.length);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
