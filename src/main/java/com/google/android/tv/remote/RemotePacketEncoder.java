/*
 * Encodes outgoing packets as a 4-byte header (marker 1, type, 16-bit big-endian payload length)
 * followed by a payload. Fixed messages are prebuilt arrays. The build methods fill one static
 * buffer through PacketBuilder, whose constructor takes a class-wide lock and whose toByteArray
 * stamps the length, copies the bytes and releases the lock. Each builder must therefore end in
 * exactly one toByteArray call.
 */
package com.google.android.tv.remote;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"PointlessArithmeticExpression", "SameParameterValue"})
public class RemotePacketEncoder {
  private static final byte[] KEY_TYPE_5;
  private static final byte[] KEY_TYPE_6;
  private static final byte[] KEY_TYPE_7;
  private static final byte[] KEY_TYPE_9;
  private static final byte[] KEY_TYPE_10;
  private static final byte[] MSG_TYPE_11;
  private static final byte[] MSG_TYPE_12;
  private static final byte[] MSG_TYPE_20;
  public static final byte[] MSG_TYPE_21;
  public static final byte[] MSG_TYPE_28;
  public static final byte[] MSG_TYPE_29;
  // Shared by every instance; 65539 is the 4-byte header plus the largest length a 16-bit field
  // can hold.
  private static final ByteBuffer buffer = ByteBuffer.allocate(65539);
  // Next sequence number handed out by buildNextKeyEventPacket, starting at 0.
  long sequence = 0;

  private static final ReentrantLock lock = new ReentrantLock();

  static {
    MSG_TYPE_11 = new byte[]{1, 11, 0, 0};
    MSG_TYPE_12 = new byte[]{1, 12, 0, 0};
    KEY_TYPE_5 = new byte[]{1, 5, 0, 0};
    KEY_TYPE_6 = new byte[]{1, 6, 0, 0};
    KEY_TYPE_7 = new byte[]{1, 7, 0, 0};
    // The length field 4 covers the four payload bytes that follow; the other prebuilt packets
    // have an empty payload.
    KEY_TYPE_9 = new byte[]{1, 9, 0, 4, 1, 0, 0, 0};
    KEY_TYPE_10 = new byte[]{1, 10, 0, 4, 1, 0, 0, 0};
    MSG_TYPE_20 = new byte[]{1, 20, 0, 0};
    MSG_TYPE_21 = new byte[]{1, 21, 0, 0};
    MSG_TYPE_28 = new byte[]{1, 28, 0, 0};
    MSG_TYPE_29 = new byte[]{1, 29, 0, 0};
  }

  public byte[] getPacket29() {
    return MSG_TYPE_29;
  }

  public byte[] getPacket11() {
    return MSG_TYPE_11;
  }

  public byte[] getPacket12() {
    return MSG_TYPE_12;
  }


  // The payload is two ints, two flag bytes, two zero bytes, then the string: with text "ab" it is
  // 4+4+1+1+1+1+1+4+2 = 19 bytes, so the packet is 23 bytes.
  public byte[] buildConfigurePacket(int firstValue, int secondValue, byte firstFlag, byte secondFlag, String text) {
    PacketBuilder builder = new PacketBuilder((byte) 0);
    builder
        .writeInt(firstValue)
        .writeInt(secondValue)
        .writeByte(firstFlag)
        .writeByte(secondFlag)
        .writeByte((byte) 0)
        .writeByte((byte) 0)
        .writeString(text);
    return builder.toByteArray();
  }

  // The payload is 16 bytes (long, int, int), so each key event packet is 20 bytes with length
  // field 16.
  public byte[] buildKeyEventPacket(long sequenceNumber, int action, int keyCode) {
    PacketBuilder builder = new PacketBuilder((byte) 2);
    builder
        .writeLong(sequenceNumber)
        .writeInt(action)
        .writeInt(keyCode);
    return builder.toByteArray();
  }

  public byte[] buildNextKeyEventPacket(int action, int keyCode) {
    // Post-increment, so the first call sends 0 and the next sends 1.
    return buildKeyEventPacket(sequence++, action, keyCode);
  }

  public byte[] buildTriplePacket(int first, int second, int third) {
    PacketBuilder builder = new PacketBuilder((byte) 13);
    builder
        .writeInt(first)
        .writeInt(second)
        .writeInt(third);
    return builder.toByteArray();
  }

  // Copies data unchanged as the payload, with no length prefix beyond the header.
  public byte[] buildRawPacket(byte[] data) {
    PacketBuilder builder = new PacketBuilder((byte) 14);
    builder.writeBytes(data);
    return builder.toByteArray();
  }

  @SuppressWarnings("UnusedReturnValue")
  private class PacketBuilder {
    public PacketBuilder(byte type) {
      // A second builder on the same thread would reuse the shared buffer mid-packet, and the
      // reentrant lock would not stop it, so the lock is released and the call fails instead.
      if (lock.isHeldByCurrentThread()) {
        lock.unlock();
        throw new RuntimeException(String.format("Thread %s already building packet", Thread.currentThread().toString()));
      }
      lock.lock();
      ((Buffer) buffer).clear();
      writeHeader(type);
    }

    private void updateLength() {
      // The absolute put at index 2 leaves position unchanged; position minus the 4 header bytes
      // is the payload size.
      buffer.putShort(2, (short) (buffer.position() - 4));
    }

    // Header: marker byte 1, packet type, 16-bit payload length filled in later
    private void writeHeader(byte type) {
      writeByte((byte) 1).writeByte(type).writeShort((short) 0);
    }

    /**
     * Copies from the buffer start up to position, then releases the lock taken in the
     * constructor.
     */
    public byte[] toByteArray() {
      updateLength();
      byte[] result = new byte[buffer.position()];
      System.arraycopy(buffer.array(), buffer.arrayOffset(), result, 0, buffer.position());
      lock.unlock();
      return result;
    }

    public RemotePacketEncoder.PacketBuilder writeLong(long x) {
      buffer.putLong(x);
      return this;
    }

    public RemotePacketEncoder.PacketBuilder writeShort(short x) {
      buffer.putShort(x);
      return this;
    }

    public RemotePacketEncoder.PacketBuilder writeInt(int x) {
      buffer.putInt(x);
      return this;
    }

    public RemotePacketEncoder.PacketBuilder writeByte(byte x) {
      buffer.put(x);
      return this;
    }

    /**
     * Mirrors PacketParser.readString: a 0 byte, an int length, then the default-charset bytes;
     * null becomes the single byte 1.
     */
    public RemotePacketEncoder.PacketBuilder writeString(CharSequence x) {
      if (x != null) {
        byte[] buf = x.toString().getBytes();
        buffer.put((byte) 0);
        buffer.putInt(buf.length);
        buffer.put(buf);
      } else {
        buffer.put((byte) 1);
      }
      return this;
    }

    public RemotePacketEncoder.PacketBuilder writeBytes(byte[] bytes) {
      buffer.put(bytes);
      return this;
    }
  }
}
