/*
 * Maintains one RFCOMM connection to a remote Bluetooth device and turns its byte stream into
 * listener callbacks. connect starts a BluetoothIoThread that opens the socket, reads framed
 * packets in a loop and hands each one to a PacketDecoder. The decoder's events go to
 * remoteListener, which forwards them to callback, mostly by posting to handler. Connection
 * lifecycle events travel as numbered messages to the same handler (1 started, 2 connected, 3
 * error, 4 packet error, 5 disconnected), so they arrive on the looper of the Handler passed to
 * the constructor. send writes from the caller's thread through the live thread's output stream,
 * and ioThread is the shared state that marks whether a session exists.
 */
package com.google.android.tv.support.remote.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.tv.remote.PacketDecoder;
import com.google.android.tv.remote.PacketParser;
import com.google.android.tv.remote.RemoteConfig;
import com.google.android.tv.remote.RemoteConstants;
import com.google.android.tv.remote.RemoteListener;
import com.google.android.tv.remote.RemotePacketEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class BluetoothClient {
    final RemoteCallbacks.Listener callback;
    /**
     * Built in the constructor on the looper of the caller's handler; only that looper is taken
     * from the argument, and message dispatch uses the subclass defined there.
     */
    final Handler handler;
    final EventRelay sender;
    /**
     * Null when the platform has no Bluetooth adapter; connect then reports an error instead of
     * starting a thread.
     */
    private final BluetoothDevice remoteDevice;
    /**
     * Non-null from startIoThread until the thread's run exits, and it drives isConnected;
     * volatile because the IO thread clears it while callers on other threads read it.
     */
    private volatile BluetoothIoThread ioThread;

    /**
     * The decoder calls this on the reader thread. Most events are reposted to the handler.
     * Sequence responses call callback.onValue directly on the reader thread, and onAssetStart,
     * onAssetChunk and onAssetEnd go to the relay.
     */
    private final RemoteListener remoteListener = new RemoteListener() {
        public void onStatusCode(int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatusCode(code);
                }
            });
        }

        public void onResultCode(int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResultCode(code);
                }
            });
        }

        public void onFlagSet(byte flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFlagSet(flag);
                }
            });
        }

        public void onFlagCleared(byte flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFlagCleared(flag);
                }
            });
        }

        // Any flag value of 1 or more counts as set; 0 and negative bytes, such as (byte) 0x80,
        // are reported as cleared.
        public void onFlagChanged(final byte flag) {
            if (flag >= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFlagSet(flag);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFlagCleared(flag);
                    }
                });
            }
        }

        public void onSessionData(String sessionData) {
        }

        public void onSelectedText(long sequence, CharSequence text) {
            callback.onValue(sequence, text);
        }

        public void onTextAfterCursor(long sequence, CharSequence text) {
            callback.onValue(sequence, text);
        }

        public void onTextBeforeCursor(long sequence, CharSequence text) {
            callback.onValue(sequence, text);
        }

        public void onVisibilityChanged(final boolean shown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onToggle(shown);
                }
            });
        }

        public void onCompletions(final CompletionInfo[] completions) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompletions(completions);
                }
            });
        }

        public void onStartInput(final EditorInfo editorInfo, final boolean restarting,
                      final ExtractedText initialText, final boolean forward) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEditorInfo(editorInfo, restarting, initialText, forward);
                }
            });
        }

        public void onExtractedText(long sequence, ExtractedText text) {
            callback.onValue(sequence, text);
        }

        public void onCursorCapsMode(long sequence, int capsMode) {
            callback.onValue(sequence, capsMode);
        }

        public void onFinishInput() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReady();
                }
            });
        }

        // Replies at once from the reader thread; send is synchronized, so this reply cannot
        // interleave with a packet another thread is writing.
        public void onPing() {
            send(RemotePacketEncoder.MSG_TYPE_21);
        }

        public void onBundleReceived(final int sequence, final Bundle bundle) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onExtras(sequence, bundle);
                }
            });
        }

        public void onAssetStart(String id, String type, int version, int size,
                      Map<String, String> headers) {
            sender.onAssetStart(id, type, version, size, headers);
        }

        public void onAssetChunk(String id, int offset, int length, byte[] data) {
            sender.onAssetChunk(id, offset, length, data);
        }

        public void onAssetEnd(String id, int length) {
            sender.onAssetEnd(id, length);
        }

        public void onActivated() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPaired();
                }
            });
        }

        public void onDeactivated() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onClosed();
                }
            });
        }

        public void onConfigureResponse(final int code, final String name, final RemoteConfig config) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCommand(code, name, config);
                }
            });
        }
    };
    /**
     * Built in the constructor with remoteListener, which is initialized before the constructor
     * body runs, so the decoder never holds a null listener.
     */
    private final PacketDecoder protocolParser;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth; the IO thread only uses this
     * field when remoteDevice is non-null, which needs a non-null adapter.
     */
    private final BluetoothAdapter bluetoothAdapter =
            BluetoothAdapter.getDefaultAdapter();

    /**
     * The listener's handler, callback and sender fields are all assigned here, before any packet
     * can be decoded, because reading only starts after connect. getRemoteDevice throws
     * IllegalArgumentException for an address it does not accept.
     */
    public BluetoothClient(String remoteAddress, RemoteCallbacks.Listener callback, Handler handler) {
        remoteDevice = bluetoothAdapter == null ? null :
                bluetoothAdapter.getRemoteDevice(remoteAddress);
        this.callback = callback;
        this.protocolParser = new PacketDecoder(remoteListener);
        this.handler = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 to 5 are posted by connect and BluetoothIoThread; any other code is
                // ignored.
                switch (msg.what) {
                    case 1:
                        BluetoothClient.this.callback.onStarted();
                        break;

                    case 2:
                        BluetoothClient.this.callback.onConnected();
                        break;

                    case 3:
                        // Every sender of code 3 sets obj to an Exception, so this cast holds.
                        BluetoothClient.this.callback.onError((Exception) msg.obj);
                        break;

                    case 4:
                        // arg1 carries the negative code returned by PacketParser.readPacket or
                        // PacketDecoder.decode.
                        BluetoothClient.this.callback.onPacketError(msg.arg1);
                        break;

                    case 5:
                        BluetoothClient.this.callback.onDisconnected();
                        break;
                }
            }
        };
        // Asset events from the decoder go through this relay; it is built last so it receives the
        // final handler and callback.
        this.sender = new EventRelay(this.handler, this.callback);
    }

    /**
     * Socket creation runs synchronously on the calling thread; only socket.connect and reading
     * run on the new thread. A second call while a thread exists does nothing.
     */
    private void startIoThread() {
        if (ioThread != null) {
            return;
        }

        ioThread = new BluetoothIoThread(remoteDevice);
        try {
            ioThread.connect();
            ioThread.start();
        } catch (IOException e) {
            // The thread never started, so its finally will not clear the field; clearing it here
            // lets isConnected report false and a later connect retry. BluetoothIoThread.connect
            // has already posted the error.
            ioThread = null;
        }
    }

    public void connect() {
        if (this.remoteDevice != null) {
            startIoThread();
        } else {
            // Reported through the handler like socket errors, so the caller gets onError on its
            // looper rather than an exception.
            Message msg = handler.obtainMessage(3);
            msg.obj = new RuntimeException(("Bluetooth device not found"));
            handler.sendMessage(msg);
        }
    }

    public void disconnect() {
        if (ioThread == null) {
            return;
        }

        // Only signals the thread: the read loop then ends, closes the socket and posts code 5,
        // and ioThread is cleared when run returns, not here.
        ioThread.cancel();
    }

    /**
     * True from the moment a thread is created until its run exits, including while the socket is
     * still connecting.
     */
    public boolean isConnected() {
        return (ioThread != null);
    }

    public synchronized void send(byte[] packet) {
        // Reads the volatile field once, so a concurrent clear by the IO thread cannot cause a
        // null dereference between the check and the write.
        BluetoothIoThread thread = ioThread;
        if (thread == null) {
            Log.w("ATVRemote.BTClient", "Not connected, not sending");
            return;
        }
        thread.write(packet);
    }

    /**
     * One instance per connection attempt; after it ends, the next connect creates a new one.
     */
    private class BluetoothIoThread extends Thread {
        private final BluetoothDevice device;
        private InputStream inputStream;
        private volatile OutputStream outputStream;
        private BluetoothSocket socket;
        /**
         * Set by cancel from another thread and checked before connecting, before reading and on
         * each turn of the read loop.
         */
        boolean cancelled;

        BluetoothIoThread(BluetoothDevice device) {
            this.cancelled = false;
            this.device = device;
        }

        /**
         * Closing a connected socket makes a blocked read throw, which ends the read loop.
         */
        public void cancel() {
            cancelled = true;
            try {
                if (socket == null) {
                    return;
                }
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }

        /**
         * Posts code 1 before any other work, so onStarted comes before onError even when socket
         * creation fails.
         */
        void connect() throws IOException {
            handler.sendEmptyMessage(1);

            // An ongoing discovery scan slows connection setup, so it is cancelled first; run
            // repeats the check because time may pass before the thread starts.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            try {
                socket = device.createRfcommSocketToServiceRecord(RemoteConstants.SERVICE_UUID);
            } catch (IOException e) {
                Message msg = handler.obtainMessage(3);
                msg.obj = e;
                handler.sendMessage(msg);
                // Rethrown so that startIoThread drops this thread without starting it.
                throw e;
            }
        }

        @Override
        public void run() {
            try {
                // If cancel ran before the thread started, connecting is skipped entirely; the
                // finally still clears ioThread.
                if (!cancelled) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    try {
                        // Blocks until the remote accepts the RFCOMM connection or the attempt
                        // fails.
                        this.socket.connect();
                    } catch (IOException e) {
                        Log.e("ATVRemote.BTClient", "Failed to connect", e);
                        Message msg = handler.obtainMessage(3);
                        msg.obj = e;
                        handler.sendMessage(msg);
                        // On failure the socket is closed and run returns; no disconnect message
                        // follows, so the caller sees only onError.
                        try {
                            return;
                        } finally {
                            try {
                                this.socket.close();
                            } catch (IOException e2) {
                            }
                            return;
                        }
                    }
                    // Checks again because cancel may have been called while connect was blocking;
                    // in that case the socket is closed below and no message is posted.
                    if (!cancelled) {
                        try {
                            inputStream = this.socket.getInputStream();
                            outputStream = this.socket.getOutputStream();
                        } catch (IOException e) {
                            Log.e("ATVRemote.BTClient", "Failed to communicate with bluetooth device");
                            Message msg = handler.obtainMessage(3);
                            msg.obj = e;
                            handler.sendMessage(msg);
                            try {
                                this.socket.close();
                            } catch (IOException ignored) {
                            }
                            return;
                        }
                        // Posted only after both streams exist, so send can already write by the
                        // time onConnected runs.
                        handler.sendEmptyMessage(2);
                        // Reused for every read; each packet is copied out before the next read
                        // overwrites it.
                        byte[] packetBuffer = new byte[65536];
                        // Read packets until cancelled, disconnected, a read error or a -5 result.
                        while (!cancelled && this.socket.isConnected()) {
                            int packetSize;
                            try {
                                packetSize = PacketParser.readPacket(inputStream, packetBuffer);
                            } catch (IOException e) {
                                Log.e("ATVRemote.BTClient", "Communication error", e);
                                break;
                            }
                            // -5 ends the session like a read error; other negative sizes are
                            // reported as packet errors and reading continues. For example, a
                            // result of 12 yields a 12-byte array for decode, while -5 leaves the
                            // loop, closes the socket and posts code 5.
                            if (-5 == packetSize)
                                break;
                            if (packetSize < 0) {
                                Message msg = BluetoothClient.this.handler.obtainMessage(4);
                                msg.arg1 = packetSize;
                                BluetoothClient.this.handler.sendMessage(msg);
                            } else {
                                // The exact-size copy means decode sees only this packet's bytes,
                                // not leftovers from an earlier, larger packet in the shared
                                // buffer.
                                byte[] packet = new byte[packetSize];
                                System.arraycopy(packetBuffer, 0, packet, 0, packetSize);
                                // Decoder callbacks fire here on the IO thread, before the next
                                // read starts.
                                int i = BluetoothClient.this.protocolParser.decode(packet);
                                if (i < 0) {
                                    Log.w("ATVRemote.BTClient", "Received invalid packet: " + i);
                                    Message msg = BluetoothClient.this.handler.obtainMessage(4);
                                    msg.arg1 = i;
                                    BluetoothClient.this.handler.sendMessage(msg);
                                }
                            }
                        }
                        // Every loop exit, whether by cancel, lost connection, read error or -5,
                        // closes the socket and posts code 5.
                        try {
                            this.socket.close();
                        } catch (IOException ignored) {
                        }
                        handler.sendEmptyMessage(5);
                        return;
                    }
                    try {
                        this.socket.close();
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                // Runs on every exit path, including the early returns, so isConnected becomes
                // false and connect can start a new thread.
                ioThread = null;
            }
        }

        /**
         * Runs on the caller's thread, not the IO thread. Failures reach onException through the
         * handler.
         */
        public void write(byte[] content) {
            // Null until run has obtained the streams, so a send while the socket is still
            // connecting is logged and dropped.
            OutputStream out = outputStream;
            if (out == null) {
                Log.w("ATVRemote.BTClient", "Not connected, not sending");
                return;
            }
            try {
                out.write(content);
                // Flushed after each packet so it is sent right away rather than held in a buffer.
                out.flush();
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException(e);
                    }
                });
            }
        }
    }
}
