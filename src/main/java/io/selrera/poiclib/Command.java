/*
 * Base for commands serialized as one opcode byte followed by the subclass's encode output,
 * written into a 20-byte scratch buffer and trimmed to length.
 */
package io.selrera.poiclib;

abstract class Command {
  protected byte opcode;

  protected Command() {

  }

  abstract int encode(byte[] buffer, int offset);

  byte[] toBytes() {
    byte[] buf = new byte[20];
    buf[0] = opcode;
    int len = encode(buf, 1);
    byte[] retval = new byte[len];
    for (int i = 0; i < len; i++) {
      retval[i] = buf[i];
    }
    return retval;
  }

}
