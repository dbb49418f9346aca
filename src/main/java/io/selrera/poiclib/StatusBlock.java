/*
 * Serializes five FlagsByte values, one byte each in field order, then an enabled byte of 1 or 0,
 * six bytes in all, returning the offset after them.
 */
package io.selrera.poiclib;

class StatusBlock {
  boolean enabled;
  FlagsByte flagsFirst = new FlagsByte();
  FlagsByte flagsSecond = new FlagsByte();
  FlagsByte flagsThird = new FlagsByte();
  FlagsByte flagsFourth = new FlagsByte();
  FlagsByte flagsFifth = new FlagsByte();

  int encode(byte[] buffer, int offset) {
    offset = flagsFirst.encode(buffer, offset);
    offset = flagsSecond.encode(buffer, offset);
    offset = flagsThird.encode(buffer, offset);
    offset = flagsFourth.encode(buffer, offset);
    offset = flagsFifth.encode(buffer, offset);
    buffer[offset++] = (byte) (enabled ? 1 : 0);
    return offset;
  }
}
