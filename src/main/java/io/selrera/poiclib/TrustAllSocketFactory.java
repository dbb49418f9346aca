/*
 * Builds an Apache HttpClient SSLSocketFactory whose sockets come from a TLS SSLContext set up
 * with the platform's default key managers, trust managers and random source, not from the
 * superclass's own context. createSocketFactory is the entry point: it pairs the factory with the
 * browser-compatible hostname verifier and, if construction throws, prints the trace and returns
 * the library's default factory.
 */
package io.selrera.poiclib;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Field initializer; getInstance can throw NoSuchAlgorithmException, which the constructor
     * declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // the platform's default trust managers validate the server certificate chain
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public static KeyStore createKeyStore() {
        // Loading with null gives an empty store of the default type; if creating or loading
        // throws, the trace is printed and the store is returned as far as it got, possibly null.
        KeyStore trustStore = null;
        try

        {
            trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);
        }

        catch (Throwable t) {
            t.printStackTrace();
        }

        return trustStore;
    }

    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory result;
        try {
            result = new TrustAllSocketFactory(createKeyStore());
            result.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        } catch (Throwable t) {
            t.printStackTrace();
            result = SSLSocketFactory.getSocketFactory();
        }

        return result;
    }
}
