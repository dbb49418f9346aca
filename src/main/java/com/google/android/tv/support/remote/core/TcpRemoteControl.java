/*
 * Connects to a receiver over TLS at the host and port from the entry's URI, once a ClientInitTask
 * has supplied the credential store. While not disconnected, a failure that is an SSLException
 * starts pairing on the port after the remote's port instead of reporting an error. When pairing
 * succeeds the listener connects again, and otherwise it reports onError. disconnect sets a flag
 * that stops later reconnects and error reports, cancels any running pairing and closes the
 * client.
 */
package com.google.android.tv.support.remote.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.tv.remote.credentials.CredentialStore;
import com.google.android.tv.support.remote.discovery.DeviceEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Receiver reached over TCP at the host and port of the entry's URI. The client certificate is
 * loaded (or made) in the background first. A receiver that refuses the TLS connection does not
 * know this client: pairing then runs on the next port, asking for the code through
 * onPairingRequired, and the connection is tried again once pairing succeeds.
 */
class TcpRemoteControl extends RemoteDeviceBase {
    private static final String TAG = "ATVRemote.TcpDevice";

    private final int port;
    private final RemoteCallbacks.Listener callbackAdapter;
    /**
     * Stays null when the host cannot be resolved, and connect then reports onError.
     */
    private InetAddress address;
    private CredentialStore credentials;
    private TcpClient client;
    private PairingClient pairingClient;
    /**
     * Set by disconnect and never cleared, so this object cannot connect again afterwards.
     */
    private boolean disconnected;

    TcpRemoteControl(Context context, DeviceEntry device, ReceiverStub callback, Handler handler) {
        super(context, device, callback, handler);
        Uri uri = device.getUri();
        port = uri.getPort();
        try {
            address = InetAddress.getByName(uri.getHost());
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unknown host " + uri.getHost(), e);
        }

        callbackAdapter = new RemoteCallbackAdapter(this, callback, inputState, protocol) {
            @Override
            public void onHandshakeCompleted() {
            }

            @Override
            public void onException(Exception e) {
                notifyError(e);
            }

            @Override
            public void onFailure(Exception error) {
                // An SSLException leads to pairing instead of a failure report, but after
                // disconnect it takes the ordinary failure path.
                if (error instanceof SSLException && !disconnected) {
                    pair();
                } else {
                    super.onFailure(error);
                }
            }
        };

        new ClientInitTask() {
            @Override
            protected void onPostExecute(CredentialStore store) {
                credentials = store;
                connect();
            }
        }.execute(context);
    }

    private void connect() {
        if (disconnected) {
            return;
        }
        // Runs only after the credential store is set, either from ClientInitTask or after pairing
        // succeeds.
        if (address == null) {
            callback.onError(this);
            return;
        }
        client = new TcpClient(mContext, address, port, callbackAdapter, credentials, uiHandler);
        client.connect(true);
    }

    private void pair() {
        // Only one pairing runs at a time, so further TLS failures during pairing are ignored.
        if (pairingClient != null) {
            return;
        }
        // Pairing uses the next port: a remote on port 7000 pairs on 7001. The fixed client name
        // and the device model are passed as this client's names.
        pairingClient = new PairingClient(address, port + 1, credentials, new PairingClient.Listener() {
            @Override
            public void onResult(PairingClient pairing, PairingClient.PairingResult result) {
                // Cleared first, so a later TLS failure can start a new pairing.
                pairingClient = null;
                if (result == PairingClient.PairingResult.SUCCEEDED) {
                    connect();
                } else if (!disconnected) {
                    Log.w(TAG, "Pairing failed: " + result);
                    callback.onError(TcpRemoteControl.this);
                }
            }

            @Override
            public void onPairingStarted(PairingClient pairing) {
                // The code shown on the receiver's screen then comes back through setSessionData.
                callback.onPairingRequired(TcpRemoteControl.this);
            }
        }, "AndroidTvRemote", Build.MODEL);
        pairingClient.start();
    }

    @Override
    public void disconnect() {
        // Set before cancelling and closing, so any callbacks that arrive later see it and neither
        // reconnect nor report errors.
        disconnected = true;
        if (pairingClient != null) {
            pairingClient.cancel();
            pairingClient = null;
        }
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * The pairing code; ignored when no pairing runs.
     */
    @Override
    public void setSessionData(String sessionData) {
        if (pairingClient != null) {
            pairingClient.setSecret(sessionData);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    protected void sendPacket(byte[] packet) {
        // Packets sent before connect has created a client are dropped.
        if (client != null) {
            client.send(packet);
        }
    }
}
