/*
 * Decodes the remote protocol's wire format: readPacket splits a stream into length-prefixed
 * packets, and the ByteBuffer readers unpack fields from a packet body. Strings carry a presence
 * byte and an int length, which is the layout RemotePacketEncoder writes.
 */
package com.google.android.tv.remote;

import android.os.Bundle;
import android.view.inputmethod.ExtractedText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class PacketParser {

  /**
   * Reads one packet into out and returns its total length. It returns -2 if out cannot hold the
   * 4-byte header or the whole packet, or -5 if the stream ends first.
   */
  public static int readPacket(InputStream in, byte[] out) throws IOException {
    if (out.length < 4) {
      return -2;
    }
    if (-5 == readFully(in, out, 0, 4)) {
      return -5;
    }
    // Bytes 2 and 3 hold the payload length, high byte first: the header 01 02 00 10 gives 16, so
    // the packet is 20 bytes in total.
    int readLen = (out[3 - 1] & 0xFF) << 8 | (out[3] & 0xFF);

    boolean allocatedExtra = false;
    // When out is too small, a new array is used so the payload is still consumed and the stream
    // stays at the next header, but the caller still gets -2.
    if (out.length < readLen + 4) {
      out = new byte[readLen + 4];
      allocatedExtra = true;
    }

    if (-5 == readFully(in, out, 4, readLen)) {
      return -5;
    }

    if (allocatedExtra) {
      return -2;
    }

    return readLen + 4;
  }

  /**
   * Keeps reading until exactly maxLen bytes have landed at offset, because a single read may
   * return fewer; it returns -5 on end of stream.
   */
  private static int readFully(InputStream in, byte[] out, int offset, int maxLen) throws IOException {
    int totalRead = 0;
    int pos = 0;
    while (pos < maxLen) {
      int readLen = in.read(out, offset + pos, maxLen - totalRead);
      if (readLen < 0) {
        return -5;
      }
      pos += readLen;
      totalRead += readLen;
    }
    return totalRead;
  }


  /**
   * Fills bundle from a header int, a short count of type bytes, then one key string and typed
   * value per type byte. It returns the header's field count, or -10 on a bad header or an unknown
   * type.
   */
  static int readBundle(ByteBuffer in, Bundle bundle) {
    final int info = in.getInt();

    final int magic = info & 0xFFFF0000;
    if (magic != 16449536 && magic != 65601536) {
      return -10;
    }
    // The low byte is the field count, accepted only from 1 to 4.
    final int numFields = info & 0xFF;

    if (numFields <= 0 || numFields > 4) {
      return -10;
    }

    final short bufSize = in.getShort();
    if (bufSize < 0 || bufSize > in.remaining()) {
      return -10;
    }

    final byte[] typeBuf = new byte[bufSize];

    in.get(typeBuf);

    for (int i = 0; i < bufSize; i++) {
      final String key = readString(in).toString();
      switch (typeBuf[i]) {
        case 0:
          bundle.putByte(key, in.get());
          break;
        case 1:
          bundle.putShort(key, in.getShort());
          break;
        case 2:
          bundle.putInt(key, in.getInt());
          break;
        case 3:
          bundle.putLong(key, in.getLong());
          break;
        case 4:
          bundle.putFloat(key, in.getFloat());
          break;
        case 5:
          bundle.putBoolean(key, in.get() == 1);
          break;
        case 6:
          bundle.putString(key, readString(in).toString());
          break;
        default:
          return -10;
      }
    }
    return numFields;
  }


  /**
   * A zero leading byte means a string follows as an int length and bytes decoded with the
   * platform charset; any other value yields null.
   */
  static CharSequence readString(ByteBuffer in) {
    if (in.get() != 0) {
      return null;
    }
    int len = in.getInt();
    if (len < 0 || len > in.remaining()) {
      throw new BufferUnderflowException();
    }
    byte[] buf = new byte[len];
    in.get(buf, 0, len);
    return new String(buf);
  }


  /**
   * Uses the same presence byte as readString, then reads the text and six ints in field order.
   */
  static ExtractedText readExtractedText(ByteBuffer packet) {
    if (packet.get() != 0) {
      return null;
    }
    ExtractedText result = new ExtractedText();
    result.text = readString(packet);
    result.startOffset = packet.getInt();
    result.partialStartOffset = packet.getInt();
    result.partialEndOffset = packet.getInt();
    result.selectionStart = packet.getInt();
    result.selectionEnd = packet.getInt();
    result.flags = packet.getInt();
    return result;
  }

  static String readNullableString(ByteBuffer packet) {
    CharSequence tmp = readString(packet);
    return tmp != null ? tmp.toString() : null;
  }

}
