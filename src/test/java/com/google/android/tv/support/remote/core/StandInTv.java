/*
 * Runs a TV on a chosen address with two TLS servers on neighbouring ports: the remote port and,
 * one above it, the pairing port. One pool runs the pairing exchange once, the accept loop on the
 * remote port and one task for each accepted connection. The pairing exchange publishes the code
 * it shows through shownCode. Each remote connection answers the configure request and appends the
 * packets after it to received. Closing the servers ends both accept calls.
 */
package com.google.android.tv.support.remote.core;

import com.google.android.tv.remote.PacketParser;
import com.google.polo.pairing.PairingContext;
import com.google.polo.pairing.message.EncodingOption;
import com.google.polo.wire.PoloWireInterface;
import com.google.polo.wire.WireFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * A TV on this machine that the remote has not paired yet: its remote port, and after it the pairing port, which shows a
 * code and takes the secret made from it. The remote port serves every connection that gets through its TLS handshake:
 * it answers the configure request and keeps the packets that follow.
 */
public class StandInTv implements AutoCloseable {
    public final InetAddress host;
    /**
     * Both servers share one key pair and self-signed certificate, so a remote that pairs with one
     * can reach the other.
     */
    private final SSLServerSocket remote;
    private final SSLServerSocket pairing;
    /** The code the TV shows once a remote asks to pair. */
    public final AtomicReference<String> shownCode = new AtomicReference<>();
    /** The packets the remote sent after configuring, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * A cached pool, since every remote connection takes its own thread beside the pairing and
     * accept loops.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public StandInTv(String address) throws Exception {
        host = InetAddress.getByName(address);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509Certificate certificate = ReceiverTest.selfSigned(keys);
        // Cleared as in the other setups, so the receiver does not reuse an earlier test's shared
        // client.
        ClientInitTask.sharedClient = null;
        // Pairing listens on the port after the remote port.
        SSLServerSocket server = null;
        SSLServerSocket pairingServer = null;
        // The remote port comes from the system and the pairing port must be exactly one above it;
        // when that port is taken, both are dropped and a new pair is tried, up to 20 times.
        for (int i = 0; pairingServer == null && i < 20; i++) {
            server = ReceiverTest.tvServer(keys, certificate, 0, host);
            try {
                pairingServer = ReceiverTest.tvServer(keys, certificate, server.getLocalPort() + 1, host);
            } catch (IOException e) {
                server.close();
            }
        }
        remote = server;
        pairing = pairingServer;
        // Both loops start here, so the ports accept connections as soon as the constructor
        // returns.
        threads.submit(this::pair);
        threads.submit(this::serve);
    }

    public int port() {
        return remote.getLocalPort();
    }

    /**
     * Serves a single pairing connection: the request, options offering a 4-symbol hexadecimal
     * code, and configuration are each acknowledged in turn, and expect stops the exchange on any
     * other order.
     */
    private Void pair() throws Exception {
        try (SSLSocket socket = (SSLSocket) pairing.accept()) {
            PairingContext connection = PairingContext.fromSslSocket(socket, true);
            PoloWireInterface wire = WireFormat.JSON.getWireInterface(connection);
            expect(wire, "PAIRING_REQUEST");
            wire.sendMessage(new JSONObject().put("type", "PAIRING_REQUEST_ACK"));
            expect(wire, "OPTIONS");
            wire.sendMessage(new JSONObject().put("type", "OPTIONS").put("output_encodings", new JSONArray()
                    .put(new EncodingOption(EncodingOption.EncodingType.ENCODING_HEXADECIMAL, 4).toJson())));
            expect(wire, "CONFIGURATION");
            wire.sendMessage(new JSONObject().put("type", "CONFIGURATION_ACK"));
            // The digest covers the remote's public key, then the TV's own, then the byte 0x5A;
            // the remote has to hash in the same order to produce the same secret.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(connection.getPeerCertificate().getPublicKey().getEncoded());
            digest.update(connection.getLocalCertificate().getPublicKey().getEncoded());
            byte[] alpha = digest.digest(new byte[]{0x5A});
            // The shown code is the digest's first byte in hex followed by "5A"; if that byte were
            // 0x3C the code would be "3C5A".
            shownCode.set(String.format("%02X5A", alpha[0]));
            // The remote must send the whole digest, Base64-encoded, as its secret; only an exact
            // match is acknowledged, and anything else gets an error message.
            boolean matches = Base64.getEncoder().encodeToString(alpha).equals(wire.getNextMessage().getString("secret"));
            wire.sendMessage(new JSONObject().put("type", matches ? "SECRET_ACK" : "ERROR"));
        }
        return null;
    }

    /** Reads the next message; another type than the protocol's next ends the pairing. */
    private static void expect(PoloWireInterface wire, String type) throws Exception {
        String got = wire.getNextMessage().getString("type");
        if (!type.equals(got)) {
            throw new IllegalStateException("expected " + type + ", got " + got);
        }
    }

    /**
     * Keeps accepting until close() shuts the remote server, which makes accept throw a
     * SocketException and ends the loop.
     */
    private Void serve() throws IOException {
        while (true) {
            final SSLSocket socket;
            try {
                socket = (SSLSocket) remote.accept();
            } catch (SocketException closed) {
                return null;
            }
            // Each connection runs on its own pool thread, so a reconnect after pairing is served
            // while an earlier connection is still open; a failed handshake ends only that task.
            threads.submit(() -> {
                try (SSLSocket connection = socket) {
                    connection.startHandshake();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[65536];
                    // The configure request is read and dropped; only the packets after the answer
                    // are recorded.
                    PacketParser.readPacket(in, buffer);
                    connection.getOutputStream().write(ReceiverTest.configureSuccess());
                    connection.getOutputStream().flush();
                    // Packets are recorded until readPacket returns zero or a negative code, which
                    // includes end of stream when the remote disconnects.
                    for (int size; (size = PacketParser.readPacket(in, buffer)) > 0; ) {
                        received.add(Arrays.copyOf(buffer, size));
                    }
                }
                return null;
            });
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the servers makes any waiting accept fail, and shutdownNow interrupts the rest
        // of the pool's tasks.
        remote.close();
        pairing.close();
        threads.shutdownNow();
    }
}
