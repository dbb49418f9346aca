/*
 * Speaks the client side of the WebSocket protocol over a plain Socket. The constructor sends the
 * HTTP upgrade request, reads response lines up to the blank line, checks the 101 status and the
 * Sec-WebSocket-Accept value, and passes any bytes already read past the headers on to later frame
 * reads. send writes one text frame; receive reads frames, answering pings and close frames, until
 * a whole text message arrives. closeSent and closeReceived track the closing handshake; abort
 * sets both and closes the socket, and the constructor, send, receive and closeWithCode call it on
 * any failure before rethrowing.
 */
package io.selrera.core.websocket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WebSocketClient {
    /**
     * Once true, sendFrame writes nothing; closeReceived makes receive return null.
     */
    private boolean closeSent;
    private boolean closeReceived;
    private URI uri;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public WebSocketClient(URI uri, Map<String, String> headers) throws IOException {
        // A URI without a port (getPort() returns -1) connects to port 80.
        this(uri, headers, new Socket(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort()));
    }

    public WebSocketClient(URI uri, Map<String, String> headers, Socket socket) throws IOException {
        try {
            this.uri = uri;
            this.socket = socket;

            out = socket.getOutputStream();
            in = socket.getInputStream();

            // The 30-second read timeout stays in force after the handshake, so a read that times
            // out in receive throws and aborts the connection.
            socket.setSoTimeout(30000);

            // 16 random bytes Base64-encode to a 24-character key.
            byte[] nonceBytes = new byte[16];
            new Random().nextBytes(nonceBytes);
            // Flag 2: no line wrapping
            String key = Base64.encodeToString(nonceBytes, 2);

            // Stays null only when SHA-1 is unavailable, and the accept check is then skipped.
            String expectedAccept = null;
            try {
                // The expected Sec-WebSocket-Accept value is computed here and checked against the response.
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // The 20-byte SHA-1 digest of the key plus this fixed GUID encodes to a
                // 28-character string.
                String toDigest = key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
                expectedAccept = Base64.encodeToString(digest.digest(toDigest.getBytes()), 2);
            } catch (NoSuchAlgorithmException e) {
                // Should never happen
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("GET ");
            stringBuilder.append(uri.getPath());
            if (uri.getQuery() != null) {
                stringBuilder.append('?');
                stringBuilder.append(uri.getQuery());
            }
            stringBuilder.append(" HTTP/1.1\r\n");
            stringBuilder.append("Host: ");
            stringBuilder.append(uri.getHost());
            stringBuilder.append(":");
            stringBuilder.append(uri.getPort() == -1 ? 80 : uri.getPort());
            stringBuilder.append("\r\n");
            stringBuilder.append("Upgrade: WebSocket\r\n");
            stringBuilder.append("Connection: Upgrade\r\n");
            stringBuilder.append("Sec-WebSocket-Version: 13\r\n");
            stringBuilder.append("Sec-WebSocket-Key: ");
            stringBuilder.append(key);
            stringBuilder.append("\r\n");
            // Caller headers follow the fixed ones, so they cannot replace Host, Upgrade or the
            // key.
            for (Map.Entry<String, String> x : headers.entrySet()) {
                stringBuilder.append(x.getKey());
                stringBuilder.append(": ");
                stringBuilder.append(x.getValue());
                stringBuilder.append("\r\n");
            }
            stringBuilder.append("\r\n");

            out.write(stringBuilder.toString().getBytes());

            // The whole header block must fit in 16384 bytes: offset marks the start of the
            // current line, lineEnd how far '\n' has been searched for, bufferEnd how much has
            // been read. Nothing is shifted out, so a read happens only after every buffered byte
            // has been scanned.
            byte[] buffer = new byte[16384];
            int offset = 0;
            int lineEnd = 0;
            int bufferEnd = 0;

            List<String> response = new ArrayList<>();
            while (true) {
                if (lineEnd == bufferEnd) {
                    if (buffer.length == bufferEnd) {
                        throw new IOException("Too long response in handshake");
                    }
                    int n = in.read(buffer, bufferEnd, buffer.length - bufferEnd);
                    if (n == -1) {
                        throw new IOException("EOF in handshake");
                    }
                    bufferEnd += n;
                }

                for (; lineEnd < bufferEnd; lineEnd++) {
                    if (buffer[lineEnd] == '\n') {
                        break;
                    }
                }
                if (lineEnd == bufferEnd) {
                    continue;
                }
                lineEnd++;
                // trim drops the '\r' before '\n', so the bare CRLF after the headers yields the
                // empty line that ends them.
                String line = new String(buffer, offset, lineEnd - offset).trim();
                if (line.isEmpty()) {
                    if (response.size() == 0) {
                        throw new IOException("Empty WebSocket response");
                    }
                    // The status line must be a token, a space, 101 and a space, as in 'HTTP/1.1
                    // 101 Switching Protocols'.
                    if (!response.get(0).matches("^[^ ]+ 101 .*?$")) {
                        throw new IOException("Bad WebSocket response: " + response.get(0));
                    }
                    if (expectedAccept != null && !hasAccept(response, expectedAccept)) {
                        throw new IOException("Bad Sec-WebSocket-Accept in response");
                    }
                    in = new SequenceInputStream(new ByteArrayInputStream(buffer, lineEnd, bufferEnd - lineEnd), in);
                    return;
                }
                response.add(line);
                offset = lineEnd;
            }
        } catch (Throwable e) {
            abort();
            throw e;
        }
    }

    /**
     * Starts at index 1 to skip the status line; the header name matches ignoring case, the value
     * only exactly after trimming.
     */
    private static boolean hasAccept(List<String> response, String expected) {
        for (int i = 1; i < response.size(); i++) {
            String line = response.get(i);
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")
                    && line.substring(colon + 1).trim().equals(expected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one unfragmented frame (FIN set) with the mask bit set; once closeSent is true it
     * returns without writing, so send after closing drops the data.
     */
    private void sendFrame(int opcode, byte[] requestData) throws IOException {
        if (closeSent) {
            return;
        }
        int len = requestData.length;
        int lenField = 126;
        int len_bytes;
        // Lengths up to 125 fit in the 7-bit field; up to 65535 use field 126 and 2 length bytes,
        // larger ones 127 and 8. E.g. 300 bytes give 126 then 0x01 0x2C, an 8-byte header.
        if (len >= 126) {
            if (len <= 65535) {
                len_bytes = 2;
            } else {
                len_bytes = 8;
                lenField = 127;
            }
        } else {
            lenField = len;
            len_bytes = 0;
        }

        // Two header bytes, the extended length and an all-zero masking key.
        int headerLength = 2 + len_bytes + 4;
        byte[] buffer = new byte[headerLength + requestData.length];
        buffer[0] = (byte) (128 | opcode);
        buffer[1] = (byte) (128 | lenField);
        for (int i = 0; i < len_bytes; i++) {
            // Big-endian length bytes; the shift is done on a long because an int shift by 32 or
            // more would wrap its distance.
            buffer[i + 2] = (byte) ((long) requestData.length >> (8 * (len_bytes - 1 - i)));
        }
        System.arraycopy(requestData, 0, buffer, headerLength, requestData.length);

        out.write(buffer);
        out.flush();
    }

    /**
     * Loops because read may return fewer bytes than asked; end of stream before length bytes
     * arrive throws.
     */
    private void readFully(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n == -1) {
                throw new IOException("Unexpected end of stream");
            }
            offset += n;
            length -= n;
        }
    }

    /**
     * Sends the code as two big-endian bytes, then half-closes output. closeSent is set only after
     * sendFrame, which would otherwise return early; when the peer has already closed, the socket
     * is closed too.
     */
    public void closeWithCode(int code) throws IOException {
        try {
            if (!closeSent) {
                int codeHi = code >> 8;
                int codeLo = code;
                sendFrame(8, new byte[]{(byte) codeHi, (byte) codeLo});
                try {
                    socket.shutdownOutput();
                } catch (IOException e) {
                    // Ignore
                }
                closeSent = true;
            }
            if (closeReceived) {
                abort();
            }
        } catch (Throwable e) {
            abort();
            throw e;
        }
    }

    /**
     * Blocks until the peer's close frame; text messages arriving meanwhile are discarded, and the
     * loop also ends once abort sets closeReceived.
     */
    public void closeAndWait(int code) throws IOException {
        closeWithCode(code);
        while (!closeReceived) {
            receive();
        }
    }

    /**
     * Returns the next text message decoded as UTF-8, or null once the connection is closing or
     * closed; binary messages, pongs and unknown opcodes are read and dropped.
     */
    public String receive() throws IOException {
        if (closeReceived) {
            return null;
        }
        byte[] res;
        try {
            // Frames are read until a complete text message arrives; other messages are skipped.
            while (true) {
                // One pass assembles one message; firstOpcode stays -1 until a fragmented message
                // has started.
                List<byte[]> fragments = new ArrayList<>();
                int firstOpcode = -1;
                int totalLength = 0;
                boolean fragmented = false;
                int messageOpcode;
                while (true) {
                    byte[] buffer = new byte[10];

                    readFully(buffer, 0, 2);

                    // Reserved bits (0x70) must be zero and server frames must be unmasked, or the
                    // connection is aborted.
                    if ((buffer[0] & 0x70) != 0) {
                        throw new IOException("Unexpected nonzero reserved bytes");
                    }

                    if ((buffer[1] & 0x80) != 0) {
                        throw new IOException("Unexpected masked packet");
                    }

                    boolean fin = (buffer[0] & 0x80) != 0;
                    if (!fin) {
                        fragmented = true;
                    }
                    int opcode = buffer[0] & 0xf;
                    boolean first;
                    if (firstOpcode == -1) {
                        if (fin && opcode == 0) {
                            throw new IOException("Final fragment without start fragment");
                        }
                        messageOpcode = opcode;
                        first = true;
                    } else {
                        messageOpcode = firstOpcode;
                        first = false;
                    }

                    // The mask bit is clear, so this is the 7-bit length 0-127; 126 and 127 mean a
                    // 16- or 64-bit length follows.
                    int packetSize = buffer[1];
                    if (packetSize == 126) {
                        readFully(buffer, 2, 2);
                        packetSize = (buffer[3] & 0xff) | ((buffer[2] & 0xff) << 8);
                    } else if (packetSize == 127) {
                        readFully(buffer, 2, 8);
                        long longSize = 0;
                        for (int i = 0; i < 8; i++) {
                            longSize |= ((long) (buffer[9 - i] & 0xff)) << (i * 8);
                        }
                        // The limit is 2 MiB (2097152 bytes) for one frame and, just below, for
                        // all fragments of a message together.
                        if (longSize < 0 || longSize > 1024 * 1024 * 2) {
                            throw new IOException("Too large packet received");
                        }
                        packetSize = (int) longSize;
                    }

                    int newLength = totalLength + packetSize;
                    if (newLength > 1024 * 1024 * 2) {
                        throw new IOException("Too large packet received");
                    }
                    byte[] data = new byte[packetSize];
                    readFully(data, 0, packetSize);

                    // Control frames may arrive between fragments; they are handled at once and
                    // leave the message being assembled unchanged.
                    if (opcode >= 8) {
                        if (!fin) {
                            throw new IOException("Received unexpected fragmented control frame");
                        }
                        if (opcode == 9) {
                            // Ping
                            sendFrame(10, data);
                        } else if (opcode == 8) {
                            // A payload under 2 bytes counts as code 1000; the code is echoed
                            // back, and with closeReceived already set closeWithCode then closes
                            // the socket.
                            int code = packetSize >= 2 ? (((data[0] & 0xff) << 8) | (data[1] & 0xff)) : 1000;
                            closeReceived = true;
                            try {
                                socket.shutdownInput();
                            } catch (IOException e) {
                                // Ignore
                            }
                            closeWithCode(code);
                            return null;
                        }
                    } else {
                        // A data frame other than a continuation (opcode 0) may only start a
                        // message.
                        if (opcode != 0 && !first) {
                            throw new IOException("Previous packet was not finished");
                        }
                        if (opcode == 0 || opcode == 1 || opcode == 2) {
                            fragments.add(data);
                            totalLength = newLength;
                        }
                    }

                    // An unfragmented frame ends the pass at once, a control frame too, which then
                    // yields a skipped message; a fragmented message ends at a final continuation
                    // frame.
                    if (!fragmented || fin && opcode == 0) {
                        break;
                    }
                    // Later frames then count as part of the message begun with this opcode.
                    firstOpcode = messageOpcode;
                }

                // Only text (opcode 1) is returned; anything else starts another read.
                if (messageOpcode != 1) {
                    continue;
                }

                res = new byte[totalLength];
                int offset = 0;
                for (byte[] p : fragments) {
                    System.arraycopy(p, 0, res, offset, p.length);
                    offset += p.length;
                }
                break;
            }
        } catch (Throwable e) {
            abort();
            throw e;
        }
        return new String(res, StandardCharsets.UTF_8);
    }

    public void send(String request) throws IOException {
        try {
            sendFrame(1, request.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            abort();
            throw e;
        }
    }

    /**
     * Marks both directions closed, so later sends write nothing and receive returns null; errors
     * from closing are ignored and repeated calls are harmless.
     */
    public void abort() {
        closeSent = true;
        closeReceived = true;
        try {
            socket.close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
