// Stand-in for the Polo pairing library's PairingContext (com.google.polo, not served by Maven
// Central): the TLS connection of one pairing exchange and the certificates of both ends.
package com.google.polo.pairing;

import com.google.polo.exception.PoloException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Completes the handshake inside fromSslSocket and keeps the first certificate of each end. An end
 * without a local certificate, or a peer that showed none, fails with PoloException.
 */
public class PairingContext {
    private final SSLSocket socket;
    private final Certificate localCertificate;
    private final Certificate peerCertificate;
    private final boolean server;

    private PairingContext(SSLSocket socket, Certificate localCertificate, Certificate peerCertificate, boolean server) {
        this.socket = socket;
        this.localCertificate = localCertificate;
        this.peerCertificate = peerCertificate;
        this.server = server;
    }

    /**
     * Completes the TLS handshake; both ends must have shown a certificate.
     */
    public static PairingContext fromSslSocket(SSLSocket socket, boolean isServer) throws PoloException, IOException {
        socket.startHandshake();
        SSLSession session = socket.getSession();
        Certificate[] local = session.getLocalCertificates();
        if (local == null || local.length == 0) {
            throw new PoloException("No local certificate");
        }
        try {
            return new PairingContext(socket, local[0], session.getPeerCertificates()[0], isServer);
        } catch (SSLPeerUnverifiedException e) {
            throw new PoloException(e);
        }
    }

    public Certificate getLocalCertificate() {
        return localCertificate;
    }

    public Certificate getPeerCertificate() {
        return peerCertificate;
    }

    public boolean isServer() {
        return server;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
