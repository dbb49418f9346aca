/*
 * Drives Receiver.create end to end under Robolectric against TLS servers on loopback and a
 * shadowed Bluetooth socket. Each test records the receiver's callbacks by method name through a
 * proxy and pumps the main looper until an expected event shows up, since the callbacks go through
 * a main-looper Handler. The static helpers build a self-signed RSA certificate and a TLS server
 * that demands a client certificate but trusts any. They also provide a TV loop that answers the
 * configure request and returns what it read. StandInTv uses these helpers. Before each server is
 * made, ClientInitTask.sharedClient is cleared.
 */
package com.google.android.tv.support.remote.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.tv.remote.PacketParser;
import com.google.android.tv.remote.RemoteConstants;
import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.remote.credentials.CredentialStore;
import com.google.android.tv.support.remote.discovery.DeviceEntry;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Each test builds its own server and receiver and disconnects them at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * The TV certificate is stored beforehand, so the receiver skips pairing: it goes straight to
     * TLS, sends the configure packet, waits for the answer, then sends the key event.
     */
    @Test
    public void remoteConnectsToAPairedTvAndSendsAKeyPress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SSLServerSocket server = pairedTv(context);
        ExecutorService tv = Executors.newSingleThreadExecutor();
        Future<List<byte[]>> received = tv.submit(remoteTv(server));

        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        Receiver receiver = Receiver.create(context, tvEntry(server), recorder(events), new Handler(Looper.getMainLooper()));
        // A tcp entry yields the TCP control.
        assertTrue(receiver instanceof TcpRemoteControl);

        await(events, "onConfigured");
        assertEquals(Arrays.asList("onStarted", "onConnected", "onConfigured"), events);
        assertTrue(receiver.isConnected());

        receiver.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
        List<byte[]> packets = received.get(20, TimeUnit.SECONDS);
        RemotePacketEncoder encoder = new RemotePacketEncoder();
        // The configure packet carries the identifier the receiver keeps in its shared
        // preferences, so the expected bytes are rebuilt from that same stored value.
        String id = context.getSharedPreferences("ATVRemoteSDK", 0).getString("identifier", null);
        assertArrayEquals(encoder.buildConfigurePacket(1, 1, (byte) 0x20, (byte) 0x03, id), packets.get(0));
        assertArrayEquals(encoder.buildNextKeyEventPacket(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP), packets.get(1));

        receiver.disconnect();
        server.close();
        tv.shutdown();
    }

    /**
     * Pairing runs between two connection attempts, which is why onStarted appears twice in the
     * expected order.
     */
    @Test
    public void unknownTvIsPairedWithTheCodeItShowsThenConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StandInTv tv = new StandInTv("127.0.0.1")) {
            List<String> events = Collections.synchronizedList(new ArrayList<String>());
            Receiver receiver = Receiver.create(context, DeviceEntry.fromUri(Uri.parse("tcp://127.0.0.1:" + tv.port()
                    + "/_androidtvremote._tcp#Living%20Room")), recorder(events), new Handler(Looper.getMainLooper()));
            await(events, "onPairingRequired");
            long deadline = System.currentTimeMillis() + 20000;
            // The code is set on the TV's pairing thread only after the configuration step, so
            // onPairingRequired can arrive before it exists.
            while (tv.shownCode.get() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // The receiver sends the code the TV shows, and only a matching code lets the later
            // connection through.
            receiver.setSessionData(tv.shownCode.get());
            await(events, "onConfigured");

            assertEquals(Arrays.asList("onStarted", "onPairingRequired", "onStarted", "onConnected", "onConfigured"), events);
            receiver.sendKeyEvent(KeyEvent.KEYCODE_POWER, KeyEvent.ACTION_UP);
            byte[] power = new RemotePacketEncoder().buildNextKeyEventPacket(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER);
            // Packets after configuring are collected on the TV's own thread, so the test polls
            // until the first one lands.
            deadline = System.currentTimeMillis() + 20000;
            while (tv.received.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertArrayEquals(power, tv.received.get(0));
            receiver.disconnect();
        }
    }

    /**
     * The TV's certificate is never stored, so the remote port's handshake fails and the receiver
     * turns to pairing on the next port, where nothing answers.
     */
    @Test
    public void unknownTvWhosePairingPortDoesNotAnswerIsReportedAsAnErrorOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Cleared before the server is built, like the other setups, so no earlier test's shared
        // client is reused.
        ClientInitTask.sharedClient = null;
        SSLServerSocket server = tvServer(keys, selfSigned(keys), 0);
        ExecutorService tv = Executors.newSingleThreadExecutor();
        tv.submit(remoteTv(server));
        // Counted before the receiver starts, so threads from earlier tests do not count against
        // this one.
        int networkThreads = pairingNetworkThreads();

        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        Receiver receiver = Receiver.create(context, tvEntry(server), recorder(events), new Handler(Looper.getMainLooper()));
        await(events, "onError");
        // The extra wait and looper run give a second, late onError time to be delivered before
        // the list is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onStarted", "onError"), events);
        // The ended pairing attempt leaves no network thread behind.
        long deadline = System.currentTimeMillis() + 5000;
        while (pairingNetworkThreads() > networkThreads && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(pairingNetworkThreads() <= networkThreads);

        receiver.disconnect();
        server.close();
        tv.shutdownNow();
    }

    /**
     * Counts live threads with the pairing client's network thread name; the loop above polls this
     * until it drops back to the baseline or 5 seconds pass.
     */
    private static int pairingNetworkThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("PairingClient.Network") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The Bluetooth permissions are granted first so the receiver can open the RFCOMM socket; the
     * shadow socket's output sink is then read as the TV side.
     */
    @Test
    public void bluetoothTvGetsTheBluetoothRemoteAndIsConfiguredOverRfcomm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DeviceEntry entry = DeviceEntry.fromUri(Uri.parse("bt://00:11:22:33:44:55#Bedroom"));
        // The URI fragment becomes the device name.
        assertEquals("Bedroom", entry.getName().toString());

        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        Receiver receiver = Receiver.create(context, entry, recorder(events), new Handler(Looper.getMainLooper()));
        assertTrue(receiver instanceof BluetoothRemoteControl);
        await(events, "onConnected");
        shadowOf(Looper.getMainLooper()).idle();

        // This asks for a socket to the same address and service UUID; the test reads the remote's
        // writes from its output sink and feeds the TV's answer into its input.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(RemoteConstants.SERVICE_UUID);
        byte[] buffer = new byte[1024];
        int size = PacketParser.readPacket(shadowOf(socket).getOutputStreamSink(), buffer);
        // Byte 1 is the type, and the first packet the remote writes has type 0.
        assertEquals(0, buffer[1]);
        // onConfigured only comes once the configure answer is fed in.
        shadowOf(socket).getInputStreamFeeder().write(configureSuccess());
        await(events, "onConfigured");
        assertEquals(Arrays.asList("onStarted", "onConnected", "onConfigured"), events);

        receiver.sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
        size = PacketParser.readPacket(shadowOf(socket).getOutputStreamSink(), buffer);
        assertArrayEquals(new RemotePacketEncoder().buildNextKeyEventPacket(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT),
                Arrays.copyOf(buffer, size));
        receiver.disconnect();
    }

    /** A TV's remote port on loopback whose certificate the client knows, as after pairing. */
    public static SSLServerSocket pairedTv(Context context) throws Exception {
        KeyPair tvKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509Certificate tvCertificate = selfSigned(tvKeys);
        CredentialStore store = new CredentialStore(context);
        // The store is initialized before the certificate goes in; with the TV's certificate
        // stored, the receiver treats this TV as already paired.
        store.initialize();
        store.storeCertificate(tvCertificate);
        ClientInitTask.sharedClient = null;
        return tvServer(tvKeys, tvCertificate, 0);
    }

    /**
     * The host and port pick the TCP transport, and the fragment, with its space escaped, carries
     * the name.
     */
    private static DeviceEntry tvEntry(SSLServerSocket server) {
        return DeviceEntry.fromUri(Uri.parse("tcp://127.0.0.1:" + server.getLocalPort()
                + "/_androidtvremote._tcp#Living%20Room"));
    }

    /**
     * Each callback, whatever it is, only adds its method name to the list and returns null.
     */
    private Receiver.ReceiverStub recorder(final List<String> events) {
        return (Receiver.ReceiverStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Receiver.ReceiverStub.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

    /** Runs the main looper until the receiver reports the event. */
    private static void await(List<String> events, String event) throws InterruptedException {
        // Each round runs the pending main-looper messages and sleeps 20 ms; after 20 seconds it
        // returns without failing, and the caller's assertions report a missing event.
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The TV's remote port: skips connections whose TLS handshake fails, answers the configure
     * request and returns it with the packet after it.
     */
    public static Callable<List<byte[]>> remoteTv(final SSLServerSocket server) {
        return new Callable<List<byte[]>>() {
            @Override
            public List<byte[]> call() throws Exception {
                // A connection whose handshake fails, such as a client with no accepted
                // certificate, is closed and the loop waits for the next one, so retries are
                // served.
                while (true) {
                    try (SSLSocket socket = (SSLSocket) server.accept()) {
                        try {
                            socket.startHandshake();
                        } catch (IOException refused) {
                            continue;
                        }
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();
                        byte[] buffer = new byte[65536];
                        List<byte[]> packets = new ArrayList<>();
                        // The first packet is the configure request; it is answered before the
                        // next packet is read, because the remote only sends key events after
                        // configuring.
                        packets.add(Arrays.copyOf(buffer, PacketParser.readPacket(in, buffer)));
                        out.write(configureSuccess());
                        out.flush();
                        packets.add(Arrays.copyOf(buffer, PacketParser.readPacket(in, buffer)));
                        return packets;
                    }
                }
            }
        };
    }

    /** The TV's answer to the configure request: code, name, version and flags. */
    static byte[] configureSuccess() {
        byte[] name = "Living Room".getBytes();
        // Same layout as the decoder test: 4-byte header, code 0, one byte, length-prefixed name,
        // then version 1 and flags 0, with a length field of 28.
        ByteBuffer packet = ByteBuffer.allocate(4 + 4 + 5 + name.length + 8);
        packet.put((byte) 1).put((byte) 1).putShort((short) (packet.capacity() - 4));
        packet.putInt(0).put((byte) 0).putInt(name.length).put(name).putInt(1).putInt(0);
        return packet.array();
    }

    /**
     * Subject and issuer are both CN=tv, the serial is 1, validity runs from one day before to one
     * day after now, and it is signed with the pair's own private key.
     */
    static X509Certificate selfSigned(KeyPair keys) throws Exception {
        X500Name name = new X500Name("CN=tv");
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** A TLS server on loopback that asks for a client certificate and accepts any. */
    private static SSLServerSocket tvServer(KeyPair keys, X509Certificate certificate, int port) throws Exception {
        return tvServer(keys, certificate, port, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * The key and certificate go into an in-memory PKCS12 store that feeds the server's key
     * manager; the password only protects that store.
     */
    static SSLServerSocket tvServer(KeyPair keys, X509Certificate certificate, int port, InetAddress host) throws Exception {
        char[] password = "tv".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, password);
        keyStore.setKeyEntry("tv", keys.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // The trust manager checks nothing, so any client certificate passes the handshake, while
        // the client must still trust this server's certificate.
        tls.init(keyManagers.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // Port 0 lets the system choose a free port, and the backlog is 1.
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(port, 1, host);
        // Needing client auth makes the handshake fail for a client that presents no certificate.
        server.setNeedClientAuth(true);
        return server;
    }
}
