package io.selrera.services.java;

import static org.junit.Assert.assertEquals;

import io.selrera.standin.AccountServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The account server's stand-in over HTTPS on this machine, with a certificate for its host name (and the other names
 * that this machine's lookup gives its address) made for this run with the JDK's keytool. While it runs, HTTPS
 * connections trust that certificate, as a device trusts the real server's.
 */
public final class TrustedAccountServer implements AutoCloseable {
    public final AccountServer server;
    private final SSLSocketFactory previousFactory;

    /** On 127.0.0.1 at a free port. */
    public TrustedAccountServer(String appId) throws Exception {
        this(appId, "127.0.0.1", 0);
    }

    /** At the host name (resolved on this machine) and port that the app's settings name. */
    public TrustedAccountServer(String appId, String hostname, int port) throws Exception {
        StringBuilder names = new StringBuilder(hostname.matches("[0-9.]+") ? "ip:" + hostname : "dns:" + hostname);
        // and each other name that this machine's lookup (the run's hosts file) gives the server's address, as the
        // vendor's hosts that the app's code names, which the stand-in serves
        String hosts = System.getProperty("jdk.net.hosts.file");
        for (String line : hosts == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(hosts))) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length && InetAddress.getByName(fields[0]).equals(InetAddress.getByName(hostname)); i++) {
                if (!fields[i].equals(hostname)) {
                    names.append(",dns:").append(fields[i]);
                }
            }
        }
        File keys = new File(Files.createTempDirectory("account-server").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + hostname, "-ext", "SAN=" + names, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        server = new AccountServer(serverContext, appId, new InetSocketAddress(InetAddress.getByName(hostname), port));

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    @Override
    public void close() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop();
    }
}
