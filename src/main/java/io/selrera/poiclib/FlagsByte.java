/*
 * Packs five small fields into one status byte.
 */
package io.selrera.poiclib;

class FlagsByte {
  boolean on;
  int mode;
  int type;
  int pressed;
  int duration;

  FlagsByte() {
  }

  FlagsByte(boolean on, int mode, int type, int pressed, int duration) {
    this.on = on;
    this.mode = mode;
    this.type = type;
    this.pressed = pressed;
    this.duration = duration;
  }

  /**
   * Layout: on is bit 0, mode from bit 1, type from bit 3, pressed from bit 4, duration from bit
   * 5, unmasked; on, mode 2, type 1 give 13.
   */
  int encode(byte[] buffer, int offset) {
    buffer[offset++] = (byte) ((on ? 1 : 0) |
            mode << 1 |
            type << 3|
            pressed << 4|
            duration << 5);
    return offset;
  }
}
