/*
 * Opcode 25 plus index as four little-endian bytes; index 258 encodes as 25, 2, 1, 0, 0.
 */
package io.selrera.poiclib;

class SetIndexCommand extends Command {
  int index;

  SetIndexCommand() {
    opcode = 25;
  }

  @Override
  int encode(byte[] buffer, int offset) {
    buffer[offset++] = (byte) index;
    buffer[offset++] = (byte) (index >> 8);
    buffer[offset++] = (byte) (index >> 16);
    buffer[offset++] = (byte) (index >> 24);
    return offset;
  }
}
