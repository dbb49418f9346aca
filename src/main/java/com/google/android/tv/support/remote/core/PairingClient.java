/*
 * Runs one pairing handshake with a device over TLS on a background worker and reports the outcome
 * on the main thread. start() creates a PairingThread, which connects, sets up a JSON-wire client
 * pairing session and calls doPair; when the session asks for the secret, the worker tells the
 * listener pairing has begun and then blocks until setSecret() or cancel() wakes it. Each run
 * posts exactly one onResult to the listener from its finally block, even when setup fails. On
 * success the peer certificate is stored in the identity.
 */
package com.google.android.tv.support.remote.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.tv.remote.security.Identity;
import com.google.polo.exception.PoloException;
import com.google.polo.pairing.ClientPairingSession;
import com.google.polo.pairing.PairingContext;
import com.google.polo.pairing.PairingListener;
import com.google.polo.pairing.PairingSession;
import com.google.polo.pairing.message.EncodingOption;
import com.google.polo.ssl.DummySSLSocketFactory;
import com.google.polo.wire.WireFormat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class PairingClient {
    private final InetAddress address;

    private final int port;

    private final Identity identity;

    /**
     * Bound to the main looper, so every Listener callback reaches the caller on the main thread.
     */
    private final Handler handler;

    private final Listener listener;

    private final String serviceName;

    private final String clientName;

    /**
     * Null when idle; start() refuses to run a second attempt while this is set, and cancel() or
     * the worker's own finally clears it.
     */
    private PairingThread pairingThread;

    public PairingClient(InetAddress address, int port, Identity identity, Listener listener, String serviceName, String clientName) {
        this.address = address;
        this.port = port;
        this.identity = identity;
        this.listener = listener;
        this.serviceName = serviceName;
        this.clientName = clientName;

        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Detaches the attempt at once so start() can launch a new one; the old worker still finishes
     * and posts its own onResult, normally FAILED_CANCELED.
     */
    public void cancel() {
        if (this.pairingThread != null) {
            this.pairingThread.cancel();
            this.pairingThread = null;
        }
    }

    /**
     * A secret given while no attempt is running is dropped.
     */
    public void setSecret(String secret) {
        if (this.pairingThread != null) {
            this.pairingThread.setSecret(secret);
        }
    }

    public void start() {
        if (this.pairingThread != null)
            return;

        this.pairingThread = new PairingThread();
        this.pairingThread.start();
    }

    public interface Listener {
        public void onResult(PairingClient pairingClient, PairingResult result);

        public void onPairingStarted(PairingClient pairingClient);
    }

    public enum PairingResult {
        SUCCEEDED,
        FAILED_CONNECTION,
        FAILED_CANCELED,
        FAILED_SECRET,
        ALREADY_PAIRING,
    }

    private class PairingThread extends Thread {
        /**
         * Runs on its own looper so that a session teardown requested by cancel() never runs on
         * the caller's thread, which is often the main thread.
         */
        private final Handler networkHandler;

        private boolean cancelled;

        private String secret;

        private ClientPairingSession protocol;

        private PairingThread() {
            super();

            HandlerThread handlerThread = new HandlerThread("PairingClient.Network");
            handlerThread.start();
            this.networkHandler = new Handler(handlerThread.getLooper());
        }

        /**
         * Called on the worker from inside doPair. Blocks on this object's monitor until
         * setSecret() or cancel() calls notify(); returns null for a cancel, an interrupt, or a
         * wake-up that left no secret, and the caller treats null as a reason to tear down.
         */
        private String awaitSecret() {
            synchronized (this) {
                if (this.cancelled) {
                    return null;
                }

                if (this.secret != null) {
                    return this.secret;
                }

                try {
                    this.wait();
                } catch (InterruptedException e) {
                    Log.e("ATVRemote.Pairing", "Exception occurred", e);
                    return null;
                }

                if (this.cancelled) {
                    return null;
                } else {
                    return this.secret;
                }
            }
        }

        /**
         * The flag and notify() wake a blocked awaitSecret(); the posted teardown ends a doPair
         * that is still waiting on the network. If the session is not built yet, the later
         * cancelled check in the input-role callback stops it instead.
         */
        public void cancel() {
            synchronized (this) {
                this.cancelled = true;
                this.notify();

                this.networkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (protocol == null) {
                            return;
                        }

                        protocol.teardown();
                    }
                });
            }
        }

        /**
         * Only one secret per attempt: a second call throws IllegalStateException.
         */
        public void setSecret(String secret) {
            synchronized (this) {
                if (this.secret != null) {
                    throw new IllegalStateException("Secret already set: " + this.secret);
                }

                this.secret = secret;

                this.notify();
            }
        }

        @Override
        public void run() {
            // Stays FAILED_CONNECTION unless doPair returns, so every early return and any
            // exception below is reported as a connection failure.
            PairingResult result = PairingResult.FAILED_CONNECTION;

            try {
                /***
                 *
                 * Connect to the device from this pairing thread
                 *
                 ***/

                SSLSocketFactory socketFactory;
                try {
                    socketFactory = DummySSLSocketFactory.fromKeyManagers(PairingClient.this.identity.getKeyManagers());
                } catch (GeneralSecurityException e) {
                    // Unchecked, so it escapes run(); the finally block still posts
                    // FAILED_CONNECTION before the thread ends.
                    throw new IllegalStateException("Cannot build socket factory", e);
                }

                // A failure to connect below returns at once; the finally block reports
                // FAILED_CONNECTION.
                SSLSocket socket;
                try {
                    socket = (SSLSocket)socketFactory.createSocket(PairingClient.this.address, PairingClient.this.port);
                } catch (UnknownHostException e) {
                    return;
                } catch (IOException e) {
                    return;
                }

                PairingContext connection;
                try {
                    connection = PairingContext.fromSslSocket(socket, false);
                } catch (PoloException e) {
                    return;
                } catch (IOException e) {
                    return;
                }

                this.protocol = new ClientPairingSession(WireFormat.JSON.getWireInterface(connection), connection, serviceName, clientName);
                // The same hexadecimal option is registered for input and output, so the entered
                // secret must be a hex string that the session's encoder can decode.
                EncodingOption encoding = new EncodingOption(EncodingOption.EncodingType.ENCODING_HEXADECIMAL, 4);

                this.protocol.addInputEncoding(encoding);
                this.protocol.addOutputEncoding(encoding);

                /***
                 *
                 * Run the pairing exchange with the device; the secret is awaited on this thread
                 *
                 ***/

                PairingListener pairingListener = new PairingListener() {
                    @Override
                    public void onSessionCreated(PairingSession pairingSession) {

                    }

                    @Override
                    public void onLogMessage(LogLevel logLevel, String s) {

                    }

                    @Override
                    public void onSessionEnded(PairingSession pairingSession) {

                    }

                    // The client takes the input role, so the user types the code shown on the
                    // device. This callback blocks the worker until a secret arrives or the
                    // attempt is cancelled.
                    @Override
                    public void onPerformInputDeviceRole(PairingSession session) {
                        if (!cancelled) {
                            PairingClient.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPairingStarted(PairingClient.this);
                                }
                            });
                        }

                        String secret = awaitSecret();
                        if (cancelled || secret == null) {
                            session.teardown();
                            // Cancel the session when pairing was cancelled or no secret is provided
                        } else {
                            // A secret that is not valid hex throws IllegalArgumentException from
                            // the decoder; that and a bad session state both end the session, so
                            // doPair returns false.
                            try {
                                session.setSecret(session.getEncoder().decodeToBytes(secret));
                            } catch (IllegalArgumentException e) {
                                session.teardown();
                            } catch (IllegalStateException e) {
                                session.teardown();
                            }
                        }
                    }

                    @Override
                    public void onPerformOutputDeviceRole(PairingSession session, byte[] bytes) {

                    }
                };

                // Blocks for the whole exchange, including the wait in awaitSecret().
                if (this.protocol.doPair(pairingListener)) {
                    identity.storeCertificate(connection.getPeerCertificate());

                    result = PairingResult.SUCCEEDED;
                } else {
                    // A false result is blamed on the secret unless cancel() was called, since
                    // teardown from cancel also makes doPair fail.
                    result = cancelled ? PairingResult.FAILED_CANCELED : PairingResult.FAILED_SECRET;
                }

                try {
                    socket.close();
                } catch (IOException e) {
                    // Ignore, nothing to do here
                }
            } finally {
                final PairingResult finalResult = result;

                PairingClient.this.handler.post(new Runnable() {
                    @Override public void run() {
                        listener.onResult(PairingClient.this, finalResult);
                    }
                });

                // Cleared from the worker thread so that start() may launch a new attempt, unless
                // a cancel already let a newer attempt take its place.
                if (PairingClient.this.pairingThread == this) PairingClient.this.pairingThread = null;
                // quitSafely lets a teardown already queued by cancel() run before the network
                // looper stops.
                networkHandler.getLooper().quitSafely();
            }
        }
    }
}
