/*
 * Maps a string to an SPU constant by exact name: null or empty gives FLIC, unrecognised names
 * give UNKNOWN.
 */
package io.selrera.core.buttons;

public enum SPU {
    FLIC, FIND_MY_PHONE, LIGHT, ATTENTION, AUDIO, SELFIE, UNKNOWN;

    public static SPU getSPUEnum(String spu) {
        if (spu == null || spu.isEmpty()) {
            return FLIC;
        }
        try {
            return valueOf(spu);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
