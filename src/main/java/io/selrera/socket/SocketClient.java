/*
 * Talks to a loopback TCP port using framed binary messages. Each request is a little-endian
 * parameter count, a command byte and 4-byte parameters. Each response frame is a little-endian
 * length, a type byte and that many payload bytes. The public methods send a command and then wait
 * for frames of specific types, discarding any others.
 */
package io.selrera.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketClient {
    private Socket socket;
    private OutputStream output;
    private InputStream input;

    /**
     * Stores the low byte first, so 513 becomes 01 02 00 00 and -1 becomes FF FF FF FF.
     */
    private static void writeIntLE(byte[] data, int offset, int value) {
        data[offset] = (byte)value;
        data[offset + 1] = (byte)(value >> 8);
        data[offset + 2] = (byte)(value >> 16);
        data[offset + 3] = (byte)(value >> 24);
    }

    private static int readIntLE(byte[] data, int offset) {
        // Masking each byte with 0xff prevents sign extension, so a byte of 0x80 contributes 128
        // instead of setting all the higher bits.
        int a = (data[offset]&0xff) | ((data[offset+1]&0xff) << 8) | ((data[offset+2]&0xff) << 16);
        return a | ((data[offset+3]&0xff) << 24);
    }

    // Header: parameter count (little-endian int) and command byte, followed by the parameters
    private void sendCommand(int command, int[] params) throws IOException {
        // Two parameters give 5 + 2*4 = 13 bytes. Only the low 8 bits of command are sent.
        byte[] dataOut = new byte[5 + params.length * 4];
        writeIntLE(dataOut, 0, params.length);
        dataOut[4] = (byte)command;
        for (int i = 0; i < params.length; i++) {
            writeIntLE(dataOut, 5 + i * 4, params[i]);
        }
        output.write(dataOut);
    }

    // Reads frames until one of the requested type arrives; other frames are discarded
    private byte[] receiveResponse(int command) throws IOException {
        for (;;) {
            byte[] dataIn = new byte[5];
            int left = dataIn.length;
            // read may return fewer bytes than requested, so the loop continues until the 5-byte
            // header is full. End of stream throws.
            while (left > 0) {
                int read = input.read(dataIn, dataIn.length - left, left);
                if (read == -1) {
                    throw new IOException("Read failed");
                }
                left -= read;
            }
            // A negative length, or one of 10 MiB (10485760) or more, is rejected before the
            // payload buffer is allocated. Header bytes 03 00 00 00 02 mean a 3-byte payload of
            // type 2.
            final int responseLimit = 10 * 1024 * 1024;
            int length = readIntLE(dataIn, 0);
            if (length < 0 || length >= responseLimit) {
                throw new IOException("Bad data returned");
            }
            int responseType = dataIn[4] & 0xFF;
            byte[] data = new byte[length];
            left = length;
            while (left > 0) {
                int read = input.read(data, data.length - left, left);
                if (read == -1) {
                    throw new IOException("Read failed");
                }
                left -= read;
            }
            if (command == responseType) {
                return data;
            }
        }
    }

    public SocketClient() throws IOException {
        socket = new Socket("127.0.0.1", 1236);
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }

    public void close() throws IOException {
        socket.close();
    }

    public int query(int[] params) throws IOException {
        sendCommand(2, params);
        // A type-0 frame is awaited and its payload dropped before the type-1 frame. That frame's
        // first byte is returned as 0 to 255, and an empty payload gives (-1)&0xff, which is 255.
        receiveResponse(0);
        byte[] data = receiveResponse(1);
        return (data.length == 0 ? -1 : data[0])&0xff;
    }

    public void reset() throws IOException {
        sendCommand(0, new int[0]);
        receiveResponse(2);
    }

    public void startScan() throws IOException {
        sendCommand(1, new int[0]);
    }

    public int[] listIds() throws IOException {
        byte[] list = receiveResponse(3);
        // Every 4 payload bytes become one little-endian int, and bytes beyond a multiple of four
        // are ignored. An empty list returns null instead of an empty array.
        int[] result = new int[list.length / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = readIntLE(list, i * 4);
        }
        return result.length == 0 ? null : result;
    }
}
