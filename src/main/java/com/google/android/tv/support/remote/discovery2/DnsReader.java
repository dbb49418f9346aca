package com.google.android.tv.support.remote.discovery2;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class that reads DNS data from a datagram packet.
 */
class DnsReader {
    private final byte[] data;
    private final int length;
    private int mPos;
    private int limit;
    /**
     * Maps byte offsets of names already read to the labels from that offset to the name's end.
     */
    private final Map<Integer, List<String>> namePointers;

    /**
     * Create a new reader.
     * @param packet the packet to read from.
     */
    public DnsReader(DatagramPacket packet) {
        data = packet.getData();
        length = packet.getLength();
        mPos = 0;
        limit = -1;
        namePointers = new HashMap<Integer, List<String>>();
    }

    /**
     * Throws EOFException when fewer than count bytes remain, so truncated packets surface as
     * IOException in the receive loop.
     */
    private void ensureAvailable(int count) throws EOFException {
        if (getRemaining() < count) throw new EOFException();
    }

    /**
     * Peek at the next byte without advancing the position.
     * @return the next byte.
     * @throws EOFException if there are no more data to read.
     */
    public byte readByte() throws EOFException {
        ensureAvailable(1);
        return data[mPos];
    }

    /**
     * Read a label sequence as a list of strings.
     * @return the sequence of labels read.
     * @throws IOException if the read fails, or the offset pointer is incorrect.
     */
    public String[] readName() throws IOException {
        // Read the labels for a domain name.
        Map<Integer, List<String>> names = new HashMap<Integer, List<String>>();
        List<String> labels = new ArrayList<String>();
        while (getRemaining() > 0) {
            byte peek = readByte();
            if (peek == 0) {
                ++mPos; // Skip terminator.
                break;
            }
            boolean pointer = ((peek & 0xC0) == 0xC0);
            int offset = mPos;
            List<String> list;
            if (pointer) {
                int hi = readUnsignedByte();
                int lo = readUnsignedByte();
                // The top two bits mark a pointer. The remaining 14 bits are the offset, for
                // example 0xC0 0x0C gives 12.
                short ptr = (short) ((((hi & 0x3F) << 8) | (lo & 0xFF)));
                list = namePointers.get((int) ptr);
                if (list == null) {
                    throw new IOException("invalid label pointer");
                }
            } else {
                String label = readString();
                list = new ArrayList<String>();
                list.add(label);
            }
            labels.addAll(list);
            // Now add the labels to any pointers
            for (Iterator<Integer> iter = names.keySet().iterator(); iter.hasNext(); ) {
                int key = iter.next();
                List<String> namesList = names.get(key);
                // Each label read is appended to every earlier offset's list, so each offset maps
                // to its suffix.
                namesList.addAll(list);
            }
            names.put(offset, list);
            if (!pointer) {
                continue;
            }
            break;
        }
        namePointers.putAll(names);
        return (String[]) labels.toArray(new String[labels.size()]);
    }

    /**
     * Read a chunk of two bytes as an unsigned short, MSB, LSB.
     * @return the unsigned short read as an integer.
     * @throws EOFException if there are no more data to read.
     */
    public int readUnsignedShort() throws EOFException {
        ensureAvailable(2);
        return (((int)(data[mPos++] & 0xFF)) << 8) |
                ((int)(data[mPos++] & 0xFF));
    }

    /**
     * Read a chunk of 4 bytes as an unsigned long, MSB, LSB.
     * @return the unsigned int read as a long.
     * @throws EOFException if there are no more data to read.
     */
    public long readUnsignedInt() throws EOFException {
        ensureAvailable(4);
        return
            ((((long)(data[mPos++] & 0xFF)) << 24) |
            ((long)(data[mPos++] & 0xFF) << 16) |
            ((long)(data[mPos++] & 0xFF) << 8) |
            ((long)(data[mPos++] & 0xFF)));
    }

    /**
     * Read a single unsigned byte as an integer.
     * @return the unsigned byte read as an integer.
     * @throws EOFException if there are no more data to read.
     */
    public int readUnsignedByte() throws EOFException {
        ensureAvailable(1);
        return (int) (data[mPos++] & 0xFF);
    }

    /**
     * @return the current position in the data array.
     */
    public int getPosition() { return mPos; }

    /**
     * @return the number of data available.
     */
    public int getRemaining() {
        // A negative limit means the packet length bounds all reads.
        return (limit < 0 ? length : limit) - mPos;
    }

    /**
     * Read a string of UTF8 characters.
     * @return the string read.
     * @throws EOFException if there are not enough data to read.
     */
    public String readString() throws EOFException {
        // One length byte (0..255) followed by that many bytes, decoded as UTF-8.
        int length = readUnsignedByte();
        ensureAvailable(length);
        String s = new String(data, mPos, length, MdnsConstants.UTF8_CHARSET);
        mPos += length;
        return s;
    }

    /**
     * Skip the number of bytes in the data.
     * @param count the number of bytes to skip.
     * @throws EOFException if there are not enough bytes in the stream to skip.
     */
    public void skip(int count) throws EOFException {
        ensureAvailable(count);
        mPos += count;
    }

    /**
     * Attempts to read sufficient bytes to fill the buffer from the data.
     * @param buffer the buffer to fill.
     * @throws EOFException if there isn't enough data.
     */
    public void readFully(byte[] buffer) throws EOFException {
        ensureAvailable(buffer.length);
        System.arraycopy(data, mPos, buffer, 0, buffer.length);
        mPos += buffer.length;
    }
}
