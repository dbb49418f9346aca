/*
 * Checks the client's wire format from both ends. In each test, a server thread accepts one
 * connection, reads the request and writes reply frames, while the test thread calls the client.
 * The server socket is bound before every test and closed after it. A frame is a four-byte
 * little-endian header value, then one type byte, then the body.
 */
package io.selrera.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the client against a loopback stand-in for the IR bridge on the port the client names. */
public class SocketClientTest {
    private ServerSocket bridge;

    @Before
    public void listen() throws IOException {
        bridge = new ServerSocket();
        // Set before bind so that a port still held in TIME_WAIT by the previous test's connection
        // can be bound again.
        bridge.setReuseAddress(true);
        bridge.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1236));
    }

    @After
    public void close() throws IOException {
        bridge.close();
    }

    /**
     * Builds a reply frame: the body length goes in the low header byte with the upper three bytes
     * zero, the type goes in byte 4, and each body value is cut to a byte. For example, frame(1,
     * 0x80) is {1, 0, 0, 0, 1, 0x80}.
     */
    private static byte[] frame(int type, int... body) {
        byte[] f = new byte[5 + body.length];
        f[0] = (byte) body.length;
        f[4] = (byte) type;
        for (int i = 0; i < body.length; i++) {
            f[5 + i] = (byte) body[i];
        }
        return f;
    }

    @Test
    public void queryFramesItsParametersAndReadsTheResultFrame() throws Exception {
        // A one-element array lets the server lambda hand back the bytes it read, because a lambda
        // cannot assign a local variable.
        final byte[][] received = new byte[1][];
        Thread server = new Thread(() -> {
            try (Socket s = bridge.accept()) {
                received[0] = new byte[13];
                new DataInputStream(s.getInputStream()).readFully(received[0]);
                OutputStream out = s.getOutputStream();
                out.write(frame(0));
                // The empty type-0 frame and the type-9 frame come before the result, so the
                // client is expected to read past them. The 0x80 in the type-1 frame, read as
                // unsigned, gives the 128 that the test asserts.
                out.write(frame(9, 1, 2, 3));
                out.write(frame(1, 0x80));
                out.flush();
            } catch (IOException ignored) {
            }
        });
        server.start();
        SocketClient client = new SocketClient();
        assertEquals(128, client.query(new int[] {7, 300}));
        client.close();
        // Joining first makes sure the server has finished its read and that its write to received
        // is visible to this thread.
        server.join();
        // The expected request has 2 in the header and type 2, then each parameter as a four-byte
        // little-endian int: 7 is 7,0,0,0 and 300 = 0x12C is 44,1,0,0.
        assertArrayEquals(new byte[] {2, 0, 0, 0, 2, 7, 0, 0, 0, 44, 1, 0, 0}, received[0]);
    }

    @Test
    public void aNegativeLengthIsRejected() throws Exception {
        Thread server = new Thread(() -> {
            try (Socket s = bridge.accept()) {
                s.getInputStream().read(new byte[5]);
                // The header bytes 0,0,0,0x80 give the little-endian value 0x80000000, which is
                // negative as an int; the type byte is 2.
                s.getOutputStream().write(new byte[] {0, 0, 0, (byte) 0x80, 2});
                s.getOutputStream().flush();
                // Blocks until the client closes, which keeps the connection open so the client
                // fails on the bad length rather than on end of stream.
                s.getInputStream().read();
            } catch (IOException ignored) {
            }
        });
        server.start();
        SocketClient client = new SocketClient();
        try {
            client.reset();
            fail();
        } catch (IOException e) {
            assertEquals("Bad data returned", e.getMessage());
        }
        client.close();
        server.join();
    }
}
