package com.google.android.tv.support.remote.discovery2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

/**
 * A class that writes a DNS record to a datagram packet.
 */
class DnsWriter {

    private ByteArrayOutputStream buffer;
    private DataOutputStream output;

    /**
     * Create a new instance of the writer.
     */
    public DnsWriter() {
        buffer = new ByteArrayOutputStream(16 * 1024);
        output = new DataOutputStream(buffer);
    }

    /**
     * @return the current contents of the writer as a data packet.
     */
    public DatagramPacket toPacket() {
        try { output.flush(); } catch (IOException e) {}
        byte[] bytes = buffer.toByteArray();
        // Always addressed to the mDNS group on port 5353.
        return new DatagramPacket(bytes, bytes.length,
                MdnsConstants.MDNS_ADDRESS, 5353);
    }

    /**
     * Write a set of labels as a DNS name.
     * @param name the name to write.
     */
    public void writeName(String name) {
        String[] labels = name.split("\\.");
        for (String label : labels) {
            byte[] bytes = label.getBytes(MdnsConstants.UTF8_CHARSET);
            writeUnsignedByte(bytes.length);
            writeBytes(bytes);
        }
    }

    /**
     * Write a value as an unsigned 2-byte (MSB, LSB) integer.
     * @param value the value to write.
     */
    public void writeUnsignedShort(int value) {
        // writeShort keeps only the low 16 bits.
        try { output.writeShort(value & 0xFFFFF); } catch (IOException e) {}
    }

    /**
     * Write a value as an unsigned byte
     * @param value the value to write.
     */
    public void writeUnsignedByte(int value) {
        try { output.writeByte(value & 0xFF); } catch (IOException e) {}
    }

    public void writeBytes(byte[] data) {
        try { output.write(data, 0, data.length); } catch (IOException e) {}
    }
}
