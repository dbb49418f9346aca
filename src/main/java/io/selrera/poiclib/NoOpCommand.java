/*
 * Opcode 24 with no payload, so toBytes returns a single byte.
 */
package io.selrera.poiclib;

class NoOpCommand extends Command {
  NoOpCommand() {
    opcode = 24;
  }

  @Override
  int encode(byte[] buffer, int offset) {
    return offset;
  }
}
