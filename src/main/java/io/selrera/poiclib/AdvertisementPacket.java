/*
 * Parses a fixed-layout advertisement payload into fields, reading multi-byte values little-endian
 * through ByteUtils. The optional three-byte address prefix is turned back into colon-separated
 * form, or a fixed fallback is used when it is absent.
 */
package io.selrera.poiclib;

class AdvertisementPacket {
    int advIndex;
    int bootBattery;
    int currentTime;
    int currentBattery;
    int bootCounter;
    byte[] bdAddrPrefix;

    AdvertisementPacket(byte[] bytes) {
        // Byte 0 is skipped. The array needs at least 13 bytes for the fields up to the boot
        // counter, or indexing throws.
        advIndex = bytes[1] & 0xFF;
        bootBattery = ByteUtils.readUnsignedShort(bytes, 2);
        currentTime = ByteUtils.readInt(bytes, 4);
        currentBattery = ByteUtils.readUnsignedShort(bytes, 8);
        // 24-bit counter: bytes 10 and 11 give the low 16 bits and byte 12 the top 8.
        bootCounter = ByteUtils.readUnsignedShort(bytes, 10) | ((bytes[12] & 0xFF) << 16);
        if (bytes.length >= 16) {
            bdAddrPrefix = new byte[3];
            System.arraycopy(bytes, 13, bdAddrPrefix, 0, 3);
        }
    }

    String getBdAddrPrefix() {
        if (bdAddrPrefix != null) {
            String hex = ByteUtils.bytesToHex(bdAddrPrefix);
            // Reverses the byte order, so stored bytes AA BB CC give "CC:BB:AA".
            return hex.substring(4, 6) + ":" + hex.substring(2, 4) + ":" + hex.substring(0, 2);
        } else {
            return "80:E4:DA";
        }
    }

    @Override
    public String toString() {
        return "AdvertisementPacket{" +
                "advIndex: " + advIndex +
                ", bootBattery: " + bootBattery +
                ", currentTime: " + currentTime +
                ", currentBattery: " + currentBattery +
                ", bootCounter: " + bootCounter +
                ", bdAddrPrefix: " + ByteUtils.bytesToHex(bdAddrPrefix) +
                "}";
    }
}
