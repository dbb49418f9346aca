/*
 * Manages a Bluetooth LE link to one peripheral at a time. It scans for advertisements, opens a
 * GATT connection when the address given to connect appears, runs a password-based key exchange,
 * and then carries an authenticated, encrypted packet session that can resume after the link
 * drops. Public methods check their arguments on the caller's thread and do their work on the
 * supplied Handler's thread, and the GATT callbacks post most of their state changes to that same
 * thread. GattHandler holds the state of one GATT connection: framing, the write queue, handshake
 * progress, keys and counters. The outer class holds scanning, timers, callbacks and the session
 * counters that outlive a connection. A caller connects, waits for onHandshakeDone, calls
 * startSession, and sends packets only once the session is active.
 */
package io.selrera.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleLinkManager {
    private static final Logger logger = LoggerFactory.getLogger(BleLinkManager.class);

    /**
     * Process-wide instance slot. setInstance and getInstance only store and return it, and
     * nothing here assigns it, so getInstance returns null until some caller has set it.
     */
    private static BleLinkManager sInstance;

    public static void setInstance(BleLinkManager instance) {
        sInstance = instance;
    }

    public static BleLinkManager getInstance() {
        return sInstance;
    }

    private Context mContext;
    private Handler mHandler;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Checked first by the scan, connect and disconnect operations on the handler. After
     * construction only AdapterStateReceiver changes it: it clears the flag on every adapter
     * broadcast and sets it again only for STATE_ON.
     */
    private boolean bluetoothEnabled;
    /**
     * Set at the end of the constructor. connect throws IllegalStateException while it is false.
     */
    private boolean started;
    private BleScanner.ScanListener mScanListener;
    private AdapterStateReceiver stateReceiver;

    public BleLinkManager(Context context, Handler handler) {
        if (context == null)
            throw new IllegalArgumentException("context");
        if (handler == null)
            throw new IllegalArgumentException("handler");

        // The listener decodes each advertisement on whatever thread the scanner calls it from,
        // then posts all state changes to the handler. The handler checks the scanning flag again
        // because the scan may have stopped after the result was delivered.
        mScanListener = new BleScanner.ScanListener() {
            @Override
            public void onScanResult(int callbackType, final BleScanner.ScanResult result) {
                final String address = result.getDevice().getAddress();

                // The kind stays 2 when the manufacturer data for id 0x030f is absent, shorter
                // than 8 bytes, or has a first byte other than 1. With valid data, bit value 2 in
                // byte 1 gives kind 0 and takes precedence; if neither bit value 2 nor 4 is set
                // the kind is 1; bit value 4 alone leaves 2. Example: byte 1 of 0x06 gives 0, 0x00
                // gives 1 and 0x04 gives 2.
                int deviceKind = 2;
                String modelName = null;
                byte[] data = result.getManufacturerSpecificData(0x030f);
                if (data != null && data.length >= 8 && data[0] == 1) {
                    boolean isDuo = (data[1] & 2) != 0;
                    boolean isTwist = (data[1] & 4) != 0;

                    if (isDuo) {
                        deviceKind = 0;
                    } else if (!isTwist) {
                        deviceKind = 1;
                    }

                    if (data.length >= 13) {
                        // Bytes 8 to 12 form a 40-bit little-endian number. The two highest bytes
                        // are shifted as long, so bit 31 and above do not wrap or sign-extend as
                        // they would in int arithmetic.
                        long model = (data[8] & 0xff) | (data[9] & 0xff) << 8 |
                                (data[10] & 0xff) << 16 | (long) (data[11] & 0xff) << 24 | (long) (data[12] & 0xff) << 32;

                        // The model string packs five fields of that number. Bits 28 to 37 give a
                        // group from 0 to 1023, written as two characters counted from 'A' in base
                        // 26. Bits 23 to 27 give one more character, bits 17 to 22 a two-digit
                        // number, and the low 17 bits a five-digit number. Example: group 27,
                        // middle field 2, bits 17 to 22 equal to 5 and low bits 42 give
                        // "HBBBC05-00042".
                        int group = (int) (model >> 28) & 1023;
                        modelName = "HB" + (char) ((group / 26) + 65) + (char) ((group % 26) + 65) + (char) (((int) (model >> 23) & 31) + 65) + String.format(Locale.getDefault(), "%02d", (int) (model >> 17) & 63) + "-" + String.format(Locale.getDefault(), "%05d", (int) model & 131071);
                    }
                }

                final int finalDeviceKind = deviceKind;
                final String finalModelName = modelName;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) {
                            logger.debug("Dropping advertisement packet since BLE scanning is not active");
                            return;
                        }

                        // A result for the address passed to connect opens a GATT connection only
                        // while no gatt exists. Kind 0 devices are refused with disconnect reason
                        // 5 unless the stored password equals that literal. Otherwise the connect
                        // path's scan reference is released before connectGatt, so the reference
                        // count drops by exactly one.
                        if (gatt == null && deviceAddress != null && deviceAddress.equals(address)) {
                            if (finalDeviceKind == 0 && !"abc".equals(password)) {
                                disconnectWithReason(5);
                            } else {
                                reconnectPending = false;
                                stopBleScanning();
                                connectGatt(result.getDevice());
                            }
                        }

                        // Discovery reporting is separate from the connect path. While startScan
                        // is in effect, each address is reported once, tracked in seenAddresses,
                        // which every accepted startScan recreates.
                        if (scanRequested) {
                            if (!seenAddresses.contains(address)) {
                                seenAddresses.add(address);
                                scanCallback.onDeviceFound(address, finalModelName, finalDeviceKind);
                            }
                        }
                    }
                });
            }

            // A scan failure goes through stopScan. That ends a startScan request and calls
            // onScanStopped, but stopScan does nothing when only the connect path is scanning.
            @Override
            public void onScanFailed(int errorCode) {
                logger.error("onScanFailed: " + errorCode);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                });
            }
        };
        mContext = context;
        mHandler = handler;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        stateReceiver = new AdapterStateReceiver();
        // The enabled flag is read once here. Later adapter changes reach this object only through
        // the registered AdapterStateReceiver.
        mContext.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        started = true;
    }

    /**
     * Runs the task inline when already on the handler's looper thread, and posts it otherwise.
     * Calls made from handler callbacks therefore take effect before the caller continues, while
     * calls from other threads return before the task has run.
     */
    private void runOnHandler(Runnable runnable) {
        if (mHandler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * A second startScan while one is in effect is ignored and the first callback is kept. Each
     * accepted scan takes one scan reference, which it shares with the connect and reconnect
     * scanning through startBleScanning.
     */
    public void startScan(final ScanCallback scanCallback) {
        if (scanCallback == null) {
            throw new IllegalArgumentException("scanCallback");
        }
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (!BleLinkManager.this.bluetoothEnabled) {
                    BleLinkManager.logger.debug("Bluetooth is not active");
                    return;
                }
                if (BleLinkManager.this.scanRequested) {
                    BleLinkManager.logger.debug("scanning is already active");
                    return;
                }

                BleLinkManager.this.scanCallback = scanCallback;
                BleLinkManager.this.scanRequested = true;
                BleLinkManager.this.seenAddresses = new HashSet<String>();
                BleLinkManager.this.startBleScanning();
            }
        });
    }

    /**
     * Releases only the reference taken by startScan. If a connect is still waiting for its
     * device, the radio keeps scanning because the reference count stays above zero. onScanStopped
     * is called even when the rate limit in stopBleScanning defers the actual stop.
     */
    public void stopScan() {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (!BleLinkManager.this.bluetoothEnabled) {
                    BleLinkManager.logger.debug("Bluetooth is not active");
                    return;
                }
                if (!BleLinkManager.this.scanRequested) {
                    BleLinkManager.logger.debug("scanning wasn't active");
                    return;
                }


                BleLinkManager.this.scanRequested = false;
                BleLinkManager.this.stopBleScanning();
                BleLinkManager.this.scanCallback.onScanStopped();
            }
        });
    }

    /**
     * Replaces the callback used by later link events. connect also sets it, so whichever is set
     * last wins.
     */
    public void setConnectionCallback(ConnectionCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback");
        }
        connectCallback = callback;
    }

    /**
     * Argument checks run on the caller's thread and throw; state changes run on the handler. A
     * hashed password must be 128 characters, matching the hex string onKeyExchanged produces from
     * 64 bytes. The cached salt and key exchange are dropped only when the password text or its
     * hashed flag changes. Reconnecting with the same password therefore lets a hello carrying the
     * same salt skip deriving the key exchange again.
     */
    public void connect(final String address, final String password, final boolean passwordHashed, final ConnectionCallback callback) {
        if (!started) {
            throw new IllegalStateException("not started");
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IllegalArgumentException("bdAddr");
        }
        if (callback == null) {
            throw new IllegalArgumentException("connectCallback");
        }
        if (password == null) {
            throw new IllegalArgumentException("password is null");
        }
        if (passwordHashed && password.length() != 128) {
            throw new IllegalArgumentException("password");
        }

        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (!BleLinkManager.this.bluetoothEnabled) {
                    BleLinkManager.logger.debug("Bluetooth is not active");
                    return;
                }
                // Only one connect can be in effect. A second call is ignored, keeping the first
                // address and callback, until a disconnect or an adapter change clears connecting.
                if (BleLinkManager.this.connecting) {
                    BleLinkManager.logger.debug("connection is already active");
                    return;
                }

                BleLinkManager.this.connectCallback = callback;
                BleLinkManager.this.connecting = true;
                BleLinkManager.this.deviceAddress = address;
                if (BleLinkManager.this.password == null || !password.equals(BleLinkManager.this.password) || passwordHashed != BleLinkManager.this.passwordHashed) {
                    BleLinkManager.this.password = password;
                    if (passwordHashed) {
                        byte[] mKeyHash = ByteUtils.hexToBytes(password);
                        BleLinkManager.this.keyExchange = new PasswordKeyExchange(mKeyHash);
                        BleLinkManager.this.salt = null;
                    } else {
                        BleLinkManager.this.keyExchange = null;
                        BleLinkManager.this.salt = null;
                    }
                    BleLinkManager.this.passwordHashed = passwordHashed;
                }
                // The connect scan takes one scan reference, released when the device is found, on
                // disconnect, or on an adapter change. The 30 s timer disconnects with reason 1
                // unless a session start or continue cancels it first, or a BUSY reply extends it.
                BleLinkManager.this.reconnectPending = true;
                BleLinkManager.this.startBleScanning();
                BleLinkManager.this.connectTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        BleLinkManager.this.disconnectWithReason(1);
                    }
                };
                BleLinkManager.this.mHandler.postDelayed(BleLinkManager.this.connectTimeoutRunnable, 30000);
            }
        });
    }

    public void disconnect() {
        disconnectWithReason(0);
    }

    /**
     * Tears the link down on the handler and maps the reason to callbacks. 0 (disconnect) reports
     * onDisconnected 4; 1 (connect timeout) reports 0; 2 (reconnect window expired) reports
     * session loss and then 0; 3 (handshake failure) reports 1; 4 reports 3; 5 (refused device
     * kind) reports 5. For reasons other than 1 and 2, onSessionLost is called only if a session
     * was active. A pending password change then ends with onResult(false).
     */
    private void disconnectWithReason(final int reason) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                // Captured before the early returns because deviceAddress is cleared below, while
                // every callback still has to report the old address.
                String oldAddress = BleLinkManager.this.deviceAddress;

                if (!BleLinkManager.this.bluetoothEnabled) {
                    BleLinkManager.logger.debug("Bluetooth is not active");
                    return;
                }

                // Timers are cancelled before the connecting check, so they are removed even when
                // there is no connection left to end.
                BleLinkManager.this.mHandler.removeCallbacks(BleLinkManager.this.connectTimeoutRunnable);
                BleLinkManager.this.connectTimeoutRunnable = null;
                BleLinkManager.this.mHandler.removeCallbacks(BleLinkManager.this.reconnectRunnable);
                BleLinkManager.this.mHandler.removeCallbacks(BleLinkManager.this.keepAliveRunnable);
                BleLinkManager.this.mHandler.removeCallbacks(BleLinkManager.this.linkTimeoutRunnable);
                logger.debug("removed link inactivity timeout runnable " + BleLinkManager.this.linkTimeoutRunnable);

                if (!BleLinkManager.this.connecting) {
                    BleLinkManager.logger.debug("connection was not activated");
                    return;
                }

                // Only the connect path's scan reference is released here. A scan started by
                // startScan keeps running.
                if (BleLinkManager.this.reconnectPending) {
                    BleLinkManager.this.reconnectPending = false;
                    BleLinkManager.this.stopBleScanning();
                }
                final boolean lastSessionActive = BleLinkManager.this.sessionActive;
                BleLinkManager.this.sessionActive = false;
                // A new random session id means the next session start does not carry the id of
                // the session just ended.
                BleLinkManager.this.sessionId = BleLinkManager.random.nextLong();
                BleLinkManager.this.connecting = false;
                BleLinkManager.this.deviceAddress = null;
                if (BleLinkManager.this.gatt != null) {
                    // keep at least 15 ms between connecting and closing the gatt
                    long timeSinceConnect = SystemClock.uptimeMillis() - BleLinkManager.this.connectStartTime;
                    // Example: closing 5 ms after connectGatt sleeps for 10 ms. The sleep runs on
                    // the handler thread and delays its other queued work.
                    if (timeSinceConnect < 15) {
                        try {
                            Thread.sleep(15 - timeSinceConnect);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    BleLinkManager.this.gatt.disconnect();
                    BleLinkManager.this.gatt.close();

                    BleLinkManager.this.gatt = null;
                }

                // A session that was requested but never became active is reported as a failed
                // start before the disconnect callbacks run.
                if (BleLinkManager.this.sessionRequested && !lastSessionActive) {
                    BleLinkManager.this.sessionCallback.onSessionStartFailed(oldAddress);
                }
                BleLinkManager.this.sessionRequested = false;

                if (reason == 0) {
                    if (lastSessionActive) {
                        BleLinkManager.this.sessionCallback.onSessionLost(oldAddress, false);
                    }
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 4);
                } else if (reason == 1) {
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 0);
                } else if (reason == 2) {
                    BleLinkManager.this.sessionCallback.onSessionLost(oldAddress, false);
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 0);
                } else if (reason == 3) {
                    if (lastSessionActive) {
                        BleLinkManager.this.sessionCallback.onSessionLost(oldAddress, false);
                    }
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 1);
                } else if (reason == 4) {
                    if (lastSessionActive) {
                        BleLinkManager.this.sessionCallback.onSessionLost(oldAddress, false);
                    }
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 3);
                } else if (reason == 5) {
                    if (lastSessionActive) {
                        BleLinkManager.this.sessionCallback.onSessionLost(oldAddress, false);
                    }
                    BleLinkManager.this.connectCallback.onDisconnected(oldAddress, 5);
                }
                BleLinkManager.this.clearPendingPassword(false);
            }
        });
    }

    /**
     * Succeeds only when the handshake has just finished (state 6) on a live gatt; otherwise
     * onSessionStartFailed is called at once. sessionRequested stays set across GATT reconnects.
     * After a later handshake or a LINK_ACK the session start is therefore sent again
     * automatically, which is how a dropped session resumes.
     */
    public void startSession(final SessionCallback sessionCallback) {
        if (sessionCallback == null) {
            throw new IllegalArgumentException("sessionCallback");
        }
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (BleLinkManager.this.gatt == null || BleLinkManager.this.gattHandler.handshakeState != 6) {
                    BleLinkManager.logger.debug("Trying to start session in incorrect state");
                    sessionCallback.onSessionStartFailed(BleLinkManager.this.deviceAddress);
                    return;
                }

                BleLinkManager.this.sessionRequested = true;
                BleLinkManager.this.sessionCallback = sessionCallback;
                BleLinkManager.this.gattHandler.sendSessionStart();
            }
        });
    }

    /**
     * Packets are counted and kept in outgoingQueue even while the link is down. They stay there
     * until the peer acknowledges them in a session-continue reply, and that reply also resends
     * the rest. sendEncrypted gets a clone, so encrypting does not touch the queued array.
     */
    public void sendPacket(final byte[] data) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (!BleLinkManager.this.sessionActive) {
                    BleLinkManager.logger.error("application session is not active");
                } else {
                    BleLinkManager.logger.debug("Outgoing pkt #" + BleLinkManager.this.sentCount + ": " + ByteUtils.bytesToHex(data));

                    BleLinkManager.this.sentCount++;
                    BleLinkManager.this.outgoingQueue.add(data);
                    if (BleLinkManager.this.gatt != null && BleLinkManager.this.gattHandler.isSessionReady()) {
                        BleLinkManager.this.gattHandler.sendEncrypted(data.clone());
                    }
                }
            }
        });
    }

    /**
     * Both fields are cleared before onResult runs. The callback can therefore start another
     * changePassword, which refuses while mPasswordCallback is set.
     */
    private void clearPendingPassword(boolean success) {
        mPendingPassword = null;
        PasswordCallback callback = mPasswordCallback;
        mPasswordCallback = null;
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * The verifier is generated on the caller's thread before anything is posted. The 112-byte
     * record holds the salt (16 bytes), the verification value (32), Y (32) and X (32). It is sent
     * as encrypted control type 4, and the peer's type 5 reply decides the result. A change
     * requested while another is pending fails immediately.
     */
    public void changePassword(final String password, final PasswordCallback callback) {
        if (password == null) {
            throw new IllegalArgumentException("password");
        }
        final byte[] clientY = new byte[32];
        final byte[] clientX = new byte[32];
        final byte[] clientVerification = new byte[32];
        final byte[] newSalt = new byte[16];
        PasswordKeyExchange.generateFromPassword(password, clientY, clientX, clientVerification, newSalt);

        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (mPasswordCallback != null) {
                    callback.onResult(false);
                    return;
                }

                byte[] newPassword = new byte[112];
                System.arraycopy(newSalt, 0, newPassword, 0, 16);
                System.arraycopy(clientVerification, 0, newPassword, 16, 32);
                System.arraycopy(clientY, 0, newPassword, 48, 32);
                System.arraycopy(clientX, 0, newPassword, 80, 32);

                if (!sessionActive || gatt == null || !gattHandler.isSessionReady()) {
                    logger.error("session is not active when setting new password");
                    callback.onResult(false);
                    return;
                }

                mPasswordCallback = callback;
                mPendingPassword = password;
                gattHandler.sendSetPassword(newPassword);
            }
        });
    }

    private ScanCallback scanCallback;
    private ConnectionCallback connectCallback;
    private SessionCallback sessionCallback;
    private PasswordCallback mPasswordCallback;

    /**
     * The service UUID is passed to the scanner and used to find the service after discovery.
     * Writes go to the peer through the first characteristic, and notifications come back through
     * the second.
     */
    private static final UUID serviceUuid = UUID.fromString("31300c0e-ac7a-4de5-8ebe-779decafc200");
    private static final UUID writeCharUuid = UUID.fromString("31300c0e-ac7a-4de5-8ebe-779decafc201");
    private static final UUID notifyCharUuid = UUID.fromString("31300c0e-ac7a-4de5-8ebe-779decafc202");
    private static final SecureRandom random = new SecureRandom();
    /**
     * Times of actual radio scan starts. Entries older than 30 s are pruned, and stopBleScanning
     * uses the rest to decide whether to defer a stop.
     */
    private ArrayList<Long> scanTimestamps = new ArrayList<>();
    private boolean scanning;
    private boolean scanRequested;
    private HashSet<String> seenAddresses;
    /**
     * Number of holders that want the radio to scan; startScan and the connect/reconnect path each
     * take one. The radio starts when the count goes from 0 to 1 and stops when it goes from 1 to
     * 0.
     */
    private int scanRefCount;

    private boolean connecting;
    private String deviceAddress;
    private BluetoothGatt gatt;
    private GattHandler gattHandler;
    private String password;
    private String mPendingPassword;
    private boolean passwordHashed;
    private byte[] salt;
    private PasswordKeyExchange keyExchange;

    /**
     * Random id sent in every session start, which the peer's reply must echo. It is replaced each
     * time the link is torn down.
     */
    private long sessionId = random.nextLong();
    private boolean sessionRequested;
    private boolean sessionActive;
    /**
     * sentCount numbers the packets given to sendPacket. receivedCount counts data packets
     * accepted in state 8 and is reported in session starts and keep-alives. ackedCount is how
     * many sent packets the peer has confirmed, so outgoingQueue's size is always sentCount minus
     * ackedCount.
     */
    private long sentCount;
    private long receivedCount;
    private long ackedCount;
    private ArrayDeque<byte[]> outgoingQueue = new ArrayDeque<>();
    /**
     * True while the connect path holds a scan reference. Every release clears it first, so that
     * reference is dropped only once.
     */
    private boolean reconnectPending;
    private Runnable stopScanRunnable;
    private Runnable connectTimeoutRunnable;
    private Runnable reconnectRunnable;
    private Runnable keepAliveRunnable;
    private Runnable linkTimeoutRunnable;
    private long connectStartTime;

    /**
     * connectGatt creates a new instance for each attempt, so the MTU, write queue, receive
     * buffer, keys and counters start fresh on every reconnect. Posted work compares its gatt with
     * the current one and drops results from a connection that has been replaced.
     */
    private class GattHandler extends BluetoothGattCallback {
        private int mtu;
        private boolean servicesPending;
        private BluetoothGattCharacteristic writeCharacteristic;
        private boolean connected;
        private boolean sessionReady;
        /**
         * Handshake progress: 1 hello sent; 2 deriving a key from a new salt off the handler; 3
         * waiting for the peer's Y; 4 Y received while still deriving; 5 key exchange sent; 6 keys
         * derived; 7 session start sent; 8 session running; -1 failed.
         */
        private int handshakeState;
        /**
         * Non-zero local reason set just before a deliberate gatt.disconnect. The disconnect
         * handler reports it through onConnectionLost in place of the GATT status.
         */
        private int failureCode;
        private ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
        private ArrayDeque<Byte> receiveBuffer = new ArrayDeque<>();
        private byte[] remoteY;
        private byte[] verificationKey;
        private Mac hmacOut;
        private Mac hmacIn;
        private byte[] aesOut;
        private byte[] aesIn;
        /**
         * Counters for the two directions, starting at 0 on each connection. Each one is mixed
         * into the MAC, used as the CTR counter, and advanced by one per encrypted frame.
         */
        private long sendCounter;
        private long recvCounter;

        public boolean isSessionReady() {
            return sessionReady;
        }


        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            logger.debug("onConnectionStateChange " + status + ", " + newState);

            // On API 21 and above, the 500-byte MTU request leads to onMtuChanged, which starts
            // service discovery. Below 21 there is no MTU exchange, so onMtuChanged is called
            // directly with the default of 23.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt == BleLinkManager.this.gatt) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                gatt.requestMtu(500);
                            }
                            connected = true;
                            connectCallback.onGattReady(deviceAddress);
                            if (Build.VERSION.SDK_INT < 21) {
                                onMtuChanged(gatt, 23, BluetoothGatt.GATT_SUCCESS);
                            }
                        }
                    }
                });
            } else {
                // Any state other than connected counts as a disconnect. While connect is still in
                // effect the manager scans for the same address again. If a session had been
                // ready, a 60 s timer ends the attempt with reason 2 unless a session start or
                // continue cancels it. connected separates a dropped link (onConnectionLost, using
                // failureCode when it is set) from a failed attempt (onConnectFailed).
                final int finalStatus = status;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("Handling disconnect");
                        // The gatt is closed even when it is no longer current, which releases a
                        // connection that was replaced.
                        gatt.close();

                        boolean lastSessionReady = sessionReady;
                        if (gatt == BleLinkManager.this.gatt) {
                            BleLinkManager.this.gatt = null;
                            sessionReady = false;
                            mHandler.removeCallbacks(BleLinkManager.this.keepAliveRunnable);
                            logger.debug("Removing " + BleLinkManager.this.linkTimeoutRunnable);
                            mHandler.removeCallbacks(BleLinkManager.this.linkTimeoutRunnable);

                            if (BleLinkManager.this.connecting) {
                                BleLinkManager.this.reconnectPending = true;
                                BleLinkManager.this.startBleScanning();
                            }
                            if (connected) {
                                connectCallback.onConnectionLost(deviceAddress, failureCode != 0 ? failureCode : finalStatus);
                            } else {
                                connectCallback.onConnectFailed(deviceAddress, finalStatus);
                            }
                            clearPendingPassword(false);
                            if (BleLinkManager.this.connecting && lastSessionReady) {
                                reconnectRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        disconnectWithReason(2);
                                    }
                                };
                                mHandler.postDelayed(reconnectRunnable, 60000);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            logger.debug("onMtuChanged " + mtu + " " + status);
            // The negotiated MTU sets the chunk size in sendFramed to the MTU minus 3.
            // servicesPending makes onServicesDiscovered act only on the discovery started here.
            this.mtu = mtu;
            servicesPending = true;
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            logger.debug("onServicesDiscovered " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            if (servicesPending) {
                servicesPending = false;
            } else {
                return;
            }

            // A missing service or characteristic sets failureCode to -1, -2 or -3 and
            // disconnects. Because connected is already true, the code reaches the caller through
            // onConnectionLost.
            BluetoothGattService service = BleLinkManager.this.gatt.getService(serviceUuid);
            if (service == null) {
                logger.error("BLE Protocol service missing");
                failureCode = -1;
                gatt.disconnect();
                return;
            }
            writeCharacteristic = service.getCharacteristic(writeCharUuid);
            if (writeCharacteristic == null) {
                logger.error("Write Characteristic missing");
                failureCode = -2;
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
            if (notifyCharacteristic == null) {
                logger.error("Notify Characteristic missing");
                failureCode = -3;
                gatt.disconnect();
                return;
            }
            // Writes are sent without response. The write queue still advances only on
            // onCharacteristicWrite.
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            // The hello is posted to the handler and sent only if this gatt is still the current
            // one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BleLinkManager.this.gatt == gatt) {
                        sendHello();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            logger.debug("onCharacteristicRead " + status);
            byte[] data = characteristic.getValue();

            StringBuilder s = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                s.append(String.format("%02x", data[i]));
            }
            logger.debug(s.toString());
        }

        /**
         * Only successful completions advance the queue. The head, which is the chunk just
         * written, is removed and the next chunk is written, so at most one write is in flight. A
         * completion that finds an empty queue throws on the handler thread.
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            logger.debug("onCharacteristicWrite " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (BleLinkManager.this.gatt == gatt) {
                        if (writeQueue.pollFirst() == null) {
                            logger.error("onCharacteristicWrite - completion for no request");
                            throw new NoSuchElementException();
                        } else if (writeQueue.size() > 0) {
                            writeCharacteristic.setValue(writeQueue.getFirst());
                            BleLinkManager.this.gatt.writeCharacteristic(writeCharacteristic);
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        /**
         * The value is read on the callback thread, and the bytes are processed on the handler
         * only if this gatt is still current.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            logger.debug("onCharacteristicChanged");
            final byte[] value = characteristic.getValue();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < value.length; i++) {
                s.append(String.format("%02x", value[i]));
            }
            logger.debug(s.toString());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == BleLinkManager.this.gatt) {
                        logger.debug("Received: " + ByteUtils.bytesToHex(value));
                        onBytesReceived(value);
                    }
                }
            });
        }

        /**
         * The head of the queue is the write in flight. A new chunk is written at once only when
         * the queue was empty; otherwise onCharacteristicWrite sends it in turn.
         */
        private void enqueueWrite(byte[] data) {
            writeQueue.add(data);
            if (writeQueue.size() == 1) {
                writeCharacteristic.setValue(data);
                BleLinkManager.this.gatt.writeCharacteristic(writeCharacteristic);
            }
        }

        /**
         * Control type 4 followed by the 112-byte record from changePassword, sent encrypted.
         */
        public void sendSetPassword(byte[] data) {
            byte[] pkt = new byte[1 + 112];
            pkt[0] = 4;
            System.arraycopy(data, 0, pkt, 1, data.length);
            sendFramed(pkt, false, true);
        }

        public void sendEncrypted(byte[] data) {
            sendFramed(data, true, true);
        }

        /**
         * With encrypt set, the payload first goes through AES-CTR with the send counter. An HMAC
         * is then computed over a type byte (1 for data, 0 for control), the 8-byte counter and
         * the encrypted payload, and its first 6 bytes are appended. The counter advances by one
         * per frame.
         */
        private void sendFramed(byte[] data, boolean isData, boolean encrypt) {
            int payloadBytes = data.length;
            if (encrypt) {
                logger.debug("Encrypting " + data.length + " bytes");

                byte[] buffer;
                ByteUtils.applyAesCtr(data, aesOut, sendCounter);
                hmacOut.update(isData ? (byte) 1 : (byte) 0);
                buffer = new byte[8];
                ByteUtils.writeLong(buffer, 0, sendCounter++);
                hmacOut.update(buffer);
                hmacOut.update(data);
                byte[] hash = hmacOut.doFinal();
                data = Arrays.copyOf(data, data.length + 6);
                System.arraycopy(hash, 0, data, payloadBytes, 6);
            }
            // The header carries the payload length without the MAC. Control frames use two bytes:
            // 192, or 224 when encrypted, plus the length mod 32, then the length divided by 32.
            // Example: a 17-byte encrypted session start gets 241, 0. Encrypted data of up to 127
            // bytes takes a single length byte.
            byte[] dataWithHeader;
            if (!isData) {
                dataWithHeader = new byte[2 + data.length];
                int i = 192;
                if (encrypt) {
                    i = 224;
                }
                dataWithHeader[0] = (byte) ((i + (payloadBytes % 32)));
                dataWithHeader[1] = (byte) (payloadBytes / 32);
                System.arraycopy(data, 0, dataWithHeader, 2, data.length);
            } else if (encrypt && payloadBytes <= 127) {
                dataWithHeader = new byte[1 + data.length];
                dataWithHeader[0] = (byte) payloadBytes;
                System.arraycopy(data, 0, dataWithHeader, 1, data.length);
            } else if (encrypt) {
                // Longer data uses 128 plus the length mod 64, then the length divided by 64. If
                // that quotient exceeds 127, it is split into a low 7-bit byte with bit 128 set
                // and a high byte. Example: 200 bytes give 136, 3, and 9000 bytes give 168, 140,
                // 1, which onBytesReceived decodes as 40 + 140 * 64.
                int payloadBytesHigh = payloadBytes / 64;
                if (payloadBytesHigh <= 127) {
                    dataWithHeader = new byte[2 + data.length];
                    dataWithHeader[0] = (byte) ((128 + (payloadBytes % 64)));
                    dataWithHeader[1] = (byte) payloadBytesHigh;
                    System.arraycopy(data, 0, dataWithHeader, 2, data.length);
                } else {
                    dataWithHeader = new byte[3 + data.length];
                    dataWithHeader[0] = (byte) ((128 + (payloadBytes % 64)));
                    dataWithHeader[1] = (byte) ((payloadBytesHigh | 128));
                    dataWithHeader[2] = (byte) (payloadBytesHigh >> 7);
                    System.arraycopy(data, 0, dataWithHeader, 3, data.length);
                }
            } else {
                dataWithHeader = data;
            }
            // Frames are cut into chunks of the MTU minus 3, the space left after the 3-byte ATT
            // header. Example: with the default MTU of 23, a 45-byte frame goes out as 20, 20 and
            // 5 bytes.
            int payloadPerPacket = mtu - 3;
            for (int offset = 0; offset < dataWithHeader.length; offset += payloadPerPacket) {
                enqueueWrite(Arrays.copyOfRange(dataWithHeader, offset, offset + payloadPerPacket < dataWithHeader.length ? offset + payloadPerPacket : dataWithHeader.length));
            }
        }

        /**
         * The plain hello is a single zero byte, or 0 followed by 1 when a hashed password is in
         * use.
         */
        private void sendHello() {
            sendFramed(passwordHashed ? new byte[]{0, 1} : new byte[1], false, false);

            handshakeState = 1;
        }

        /**
         * Encrypted control type 0, with the session id at offset 1 and receivedCount at offset 9.
         * Setting state 7 is what makes the peer's session reply types acceptable.
         */
        private void sendSessionStart() {
            byte[] sessionInfo = new byte[1 + 8 + 8];
            sessionInfo[0] = 0;
            ByteUtils.writeLong(sessionInfo, 1, sessionId);
            ByteUtils.writeLong(sessionInfo, 9, receivedCount);
            sendFramed(sessionInfo, false, true);

            handshakeState = 7;
        }

        private Mac createHmac(byte[] key) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                return mac;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each key is HMAC-SHA256 of the purpose string, keyed with the verification key and
         * truncated: 32 bytes for the MAC keys and 16 for the AES keys, with a separate key per
         * direction.
         */
        private byte[] deriveKey(byte[] key, String purpose, int bytes) {
            Mac hmac = createHmac(key);

            return Arrays.copyOf(hmac.doFinal(purpose.getBytes()), bytes);
        }

        /**
         * Signs the peer's Y with the current key exchange and sends the 80-byte result as plain
         * control type 1; remoteY is dropped once used. keyExchange must already be set, which is
         * why a Y that arrives before salt derivation finishes waits in state 4.
         */
        private void sendKeyExchange() {
            byte[] data = new byte[1 + 80];
            data[0] = 1;
            byte[] deriveKey = keyExchange.sign(remoteY);
            remoteY = null;
            BleLinkManager.logger.debug("X: " + bytesToString(deriveKey));
            System.arraycopy(deriveKey, 0, data, 1, 80);
            sendFramed(data, false, false);
            this.handshakeState = 5;
        }

        private String bytesToString(byte[] bytes) {
            StringBuilder res = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                res.append(bytes[i]);
                if (i != bytes.length - 1) {
                    res.append(", ");
                }
            }
            return res.toString();
        }

        /**
         * Plain control packets drive the handshake. A packet whose type, length or timing does
         * not fit the current state is ignored.
         */
        private void handlePlainPacket(byte[] data) {
            if (data.length == 0) {
                return;
            }
            final int packetType = data[0] & 0xff;
            // The salt in the hello reply must match the password form. A hashed password expects
            // no salt and fails with reason 3 if one arrives; a plain password needs a 16-byte
            // salt. The same salt as last time reuses the cached key exchange and goes straight to
            // state 3. A new salt is derived on a new thread, off the handler.
            if (packetType == 0 && this.handshakeState == 1) {  // Hello
                if (passwordHashed) {
                    if (data.length >= 1 + 16) {
                        this.handshakeState = -1;
                        BleLinkManager.logger.error("Can't use hashed password");
                        disconnectWithReason(3);
                        return;
                    }
                } else if (data.length < 1 + 16) { // Illegal
                    return;
                } else {
                    final byte[] newSalt = Arrays.copyOfRange(data, 1, 1 + 16);
                    if (!Arrays.equals(newSalt, salt)) {
                        handshakeState = 2;
                        final BluetoothGatt gatt = BleLinkManager.this.gatt;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final PasswordKeyExchange exchange = new PasswordKeyExchange(password, newSalt);
                                runOnHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The derived exchange is used only if the connection is
                                        // unchanged and still waiting. State 4 means the peer's Y
                                        // has already arrived, so the key exchange is sent right
                                        // away.
                                        if (gatt == BleLinkManager.this.gatt && (handshakeState == 2 || handshakeState == 4)) {
                                            keyExchange = exchange;
                                            salt = newSalt;

                                            if (handshakeState == 2) {
                                                handshakeState = 3;
                                            } else {
                                                sendKeyExchange();
                                            }
                                        }

                                    }
                                });
                            }
                        }).start();
                        return;
                    } else {
                        BleLinkManager.logger.debug("salt: " + bytesToString(salt));
                    }
                }
                this.handshakeState = 3;
            } else if (packetType == 1 && data.length >= 1 + 32 && (this.handshakeState == 3 || this.handshakeState == 2)) {
                remoteY = Arrays.copyOfRange(data, 1, 1 + 32);
                logger.debug("Y: " + bytesToString(remoteY));
                if (handshakeState == 2) { // waiting for salt
                    this.handshakeState = 4;
                } else {
                    sendKeyExchange();
                }
            } else if (packetType == 2 && data.length >= 1 + 16 && this.handshakeState == 5) {
                BleLinkManager.logger.debug("other's verification: " + bytesToString(Arrays.copyOfRange(data, 1, 1 + 16)));

                verificationKey = keyExchange.verifyChallenge(Arrays.copyOfRange(data, 1, 1 + 16));
                if (verificationKey == null) {
                    BleLinkManager.logger.error("Illegal verification");
                    this.handshakeState = -1;
                    disconnectWithReason(3);
                    return;
                }
                hmacOut = createHmac(deriveKey(verificationKey, "hmac_to_server", 32));
                hmacIn = createHmac(deriveKey(verificationKey, "hmac_to_client", 32));
                aesOut = deriveKey(verificationKey, "aes_to_server", 16);
                aesIn = deriveKey(verificationKey, "aes_to_client", 16);

                handshakeState = 6;
                if (sessionRequested) {
                    sendSessionStart();
                }

                connectCallback.onHandshakeDone(deviceAddress);
            }
        }

        /**
         * Checks the 6-byte MAC against counters from recvCounter minus encryptionFudge up to
         * recvCounter plus encryptionFudge; with a fudge of 0, only recvCounter itself is tried. A
         * frame that fails is dropped without advancing the counter. A match at a different
         * counter resets recvCounter to that value.
         */
        private void handleEncryptedPacket(byte[] msgBuf, byte[] hmacBuf, boolean isData) {
            if (handshakeState < 6) {
                BleLinkManager.logger.error("Got an encrypted packet but link is not encrypted yet");
                return;
            }

            long match = -1;

            int encryptionFudge = 0;
            for (long tryRecvCnt = recvCounter - encryptionFudge; tryRecvCnt < recvCounter + 1 + encryptionFudge; tryRecvCnt++) {

                byte[] buffer;
                buffer = new byte[8];
                hmacIn.update(isData ? (byte) 1 : (byte) 0);
                ByteUtils.writeLong(buffer, 0, tryRecvCnt);
                hmacIn.update(buffer);
                hmacIn.update(msgBuf);
                byte[] hmacHash = hmacIn.doFinal();

                // Differences are ORed across all 6 bytes rather than stopping at the first
                // mismatch.
                int result = 0;
                int length = 6;
                for (int i = 0; i < length; i++) {
                    result |= hmacHash[i] ^ hmacBuf[i];
                }

                if (result == 0) {
                    match = tryRecvCnt;
                    break;
                }
            }

            if (match == -1) {
                BleLinkManager.logger.error("Bad message authentication code!");
                return;
            }
            if (match != recvCounter) {
                BleLinkManager.logger.error("Counter is shifted, " + match + " vs " + recvCounter);
                recvCounter = match;
            }

            // Once the session is running, each authenticated frame pushes the 60 s inactivity
            // disconnect back.
            if (sessionReady) {
                logger.debug("moving forward link inactivity timeout " + BleLinkManager.this.linkTimeoutRunnable);
                mHandler.removeCallbacks(BleLinkManager.this.linkTimeoutRunnable);
                mHandler.postDelayed(BleLinkManager.this.linkTimeoutRunnable, 60000);
            }

            // Decryption uses the counter the frame was authenticated with, then advances it.
            ByteUtils.applyAesCtr(msgBuf, aesIn, recvCounter++);
            logger.debug("Decrypted " + msgBuf.length + " bytes");

            if (!isData) {
                if (msgBuf.length == 0) {
                    return;
                }
                final int packetType = msgBuf[0] & 0xff;
                boolean wasActive = sessionActive;
                boolean startedSession = false;
                // Session reply types 0 and 1 are accepted only after a session start (state 7)
                // and must echo sessionId; a mismatch disconnects with failureCode -4 or -5. Type
                // 0 starts fresh: every queued packet is dropped and all counters are zeroed.
                if (packetType == 0 && msgBuf.length >= 1 + 8 && handshakeState == 7) { // Session
                    if (ByteUtils.readLong(msgBuf, 1) != sessionId) {
                        BleLinkManager.logger.error("Wrong session id");
                        failureCode = -4;
                        gatt.disconnect();
                        return;
                    }
                    sessionActive = true;
                    ackedCount = 0;
                    outgoingQueue.clear();
                    receivedCount = 0;
                    sentCount = 0;
                    startedSession = true;
                } else if (packetType == 1 && msgBuf.length >= 1 + 16 && handshakeState == 7) { // We are continuing session
                    if (ByteUtils.readLong(msgBuf, 1) != sessionId) {
                        BleLinkManager.logger.error("Wrong session id");
                        failureCode = -5;
                        gatt.disconnect();
                        return;
                    }

                    // Type 1 carries how many of our packets the peer has received, which must lie
                    // between ackedCount and sentCount or failureCode -6 results. Example:
                    // sentCount is 10, ackedCount 4 and six packets are queued. The peer reports
                    // 7, so three are dropped and the other three are resent with fresh
                    // encryption.
                    long serverRecvCnt = ByteUtils.readLong(msgBuf, 9);

                    if (serverRecvCnt < ackedCount || serverRecvCnt > sentCount) {
                        BleLinkManager.logger.error("Illegal serverRecvCnt: " + serverRecvCnt + ", max is " + sentCount);
                        failureCode = -6;
                        gatt.disconnect();
                        return;
                    }
                    logger.debug("continuing session with previously num acked packets: " + ackedCount + ", server is now acking num packets: " + serverRecvCnt);

                    while (ackedCount < serverRecvCnt) {
                        outgoingQueue.removeFirst();
                        ackedCount++;
                    }

                    //Send all packets in the queue again
                    long i = 0;
                    for (byte[] bytes : outgoingQueue) {
                        BleLinkManager.logger.debug("Resending packet #" + (i + serverRecvCnt));
                        sendFramed(bytes.clone(), true, true);
                        i++;
                    }

                    startedSession = true;
                } else if (packetType == 3) { // BUSY
                    // If the connect timeout is still pending, BUSY replaces it with a 70 s one.
                    // The handshake state does not change.
                    if (connectTimeoutRunnable != null) {
                        mHandler.removeCallbacks(connectTimeoutRunnable);
                        mHandler.postDelayed(connectTimeoutRunnable, 70000);
                    }
                    connectCallback.onBusy();
                    return;
                } else if (packetType == 4 && msgBuf.length >= 65 && (handshakeState >= 6 && handshakeState <= 7)) { // new hashed password
                    final byte[] x = new byte[32];
                    final byte[] y = new byte[32];

                    System.arraycopy(msgBuf, 1, x, 0, 32);
                    System.arraycopy(msgBuf, 33, y, 0, 32);

                    passwordHashed = true;
                    password = null;
                    salt = null;
                    keyExchange = new PasswordKeyExchange(Arrays.copyOfRange(msgBuf, 1, 65));
                    connectCallback.onKeyExchanged(gatt.getDevice().getAddress(), ByteUtils.bytesToHex(x) + ByteUtils.bytesToHex(y));
                    return;
                } else if (packetType == 5 && msgBuf.length >= 2 && handshakeState >= 6 && mPendingPassword != null) { // Set new password finished
                    boolean success = msgBuf[1] == 0;
                    if (success) {
                        passwordHashed = false;
                        password = mPendingPassword;
                        salt = null;
                        keyExchange = null;
                    }
                    clearPendingPassword(success);
                    return;
                } else if (packetType == 6) { // LINK_ACK
                    if (BleLinkManager.this.sessionRequested) {
                        sendSessionStart();
                    }
                    connectCallback.onLinkAck();
                    return;
                }

                // A started or continued session allows data frames (state 8) and cancels the
                // connect timeout and the reconnect window. It also starts a 30 s keep-alive
                // carrying receivedCount and a 60 s inactivity timer that disconnects the gatt.
                if (startedSession) {
                    handshakeState = 8;
                    BleLinkManager.logger.debug("Started or continued");
                    sessionReady = true;

                    mHandler.removeCallbacks(connectTimeoutRunnable);
                    connectTimeoutRunnable = null;
                    mHandler.removeCallbacks(reconnectRunnable);
                    keepAliveRunnable = new Runnable() {
                        @Override
                        public void run() {
                            byte[] data = new byte[1 + 8];
                            data[0] = 2;
                            ByteUtils.writeLong(data, 1, receivedCount);
                            sendFramed(data, false, true);
                            mHandler.postDelayed(this, 30000);
                        }
                    };
                    mHandler.postDelayed(keepAliveRunnable, 30000);
                    linkTimeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            BleLinkManager.logger.error("Link inactivity timeout " + this);
                            gatt.disconnect();
                        }
                    };
                    BleLinkManager.logger.debug("link inactivity timeout: " + linkTimeoutRunnable);
                    mHandler.postDelayed(linkTimeoutRunnable, 60000);

                    // A fresh start over a session that was already active is first reported as
                    // lost with reconnecting set to true. If that callback ends the connection,
                    // deviceAddress becomes null and no start is reported.
                    if (packetType == 0) {
                        if (wasActive) {
                            sessionCallback.onSessionLost(deviceAddress, true);
                            if (deviceAddress == null) {
                                return;
                            }
                        }
                        sessionCallback.onSessionStarted(deviceAddress);
                    } else {
                        sessionCallback.onSessionResumed(deviceAddress);
                    }
                }
            } else if (handshakeState == 8) {
                // Data frames are delivered only in state 8. Earlier ones are authenticated and
                // decrypted, which still advances the counter, and then dropped.
                BleLinkManager.logger.debug("Receiving packet #" + receivedCount + ": " + ByteUtils.bytesToHex(msgBuf));
                receivedCount++;
                sessionCallback.onPacketReceived(deviceAddress, msgBuf);
            }
        }

        /**
         * Reassembles one frame from notification chunks. A frame is a length header, then the
         * payload, then a 6-byte MAC when it is encrypted. Complete frames are taken in order.
         * Bytes of an incomplete frame stay buffered until the next notification arrives.
         */
        private void onBytesReceived(byte[] data) {
            boolean isData = true;
            boolean isEncrypted = false;
            for (byte b : data) {
                receiveBuffer.add(b);
            }

            // At least two bytes must be buffered before any header is parsed, even a single-byte
            // one.
            if (receiveBuffer.size() < 2) {
                return;
            }

            Iterator<Byte> iterator = receiveBuffer.iterator();
            int firstByte = iterator.next() & 0xff;
            int secondByte = iterator.next() & 0xff;
            int payloadSize = 0;
            int payloadIndex = 0;
            int extraLengthBytes = 0;
            // When both header bytes are 128 or more, the second byte contributes only its low 7
            // bits and a third byte supplies the higher bits.
            if (firstByte >= 128 && secondByte >= 128) { // length continues in a third byte
                if (receiveBuffer.size() < 3) {
                    return;
                }
                secondByte = (secondByte & (~128)) | ((iterator.next() & 0xff) << 7);
                extraLengthBytes = 1;
            }
            // Example: a first byte of 241 has bit values 64 and 32 set, giving an encrypted
            // control frame of 241 mod 32 + 0 * 32 = 17 bytes. A first byte of 20 gives an
            // encrypted 20-byte data frame. A header starting below 128 always means data with a
            // MAC.
            if (firstByte < 128) { // Single byte length
                payloadSize = firstByte;
                payloadIndex = 1;
                isData = true;
                isEncrypted = true;
            } else if ((firstByte & 64) != 0) { // multi-byte length, control packet
                payloadSize = firstByte % 32 + secondByte * 32;
                payloadIndex = extraLengthBytes + 2;
                isData = false;
                if ((firstByte & 32) != 0) { // MAC
                    isEncrypted = true;
                }
            } else { // multi-byte length, data packet
                payloadSize = firstByte % 64 + secondByte * 64;
                payloadIndex = extraLengthBytes + 2;
                isData = true;
                isEncrypted = true;
            }

            // Example: a 17-byte encrypted control frame with a 2-byte header is taken only once
            // 25 bytes are buffered.
            int totalBytes = payloadIndex + payloadSize + (isEncrypted ? 6 : 0);

            if (receiveBuffer.size() < totalBytes) {
                // Incomplete packet
                return;
            }

            iterator = receiveBuffer.iterator();
            for (int i = payloadIndex; i > 0; i--) {
                iterator.next();
                iterator.remove();
            }

            // Complete packet
            byte[] msgBuf = new byte[payloadSize];
            for (int i = 0; i < payloadSize; i++) {
                msgBuf[i] = iterator.next();
                iterator.remove();
            }
            byte[] hmacBuf = null;
            if (isEncrypted) {
                hmacBuf = new byte[6];
                for (int i = 0; i < 6; i++) {
                    hmacBuf[i] = iterator.next();
                    iterator.remove();
                }

                handleEncryptedPacket(msgBuf, hmacBuf, isData);
            } else {
                handlePlainPacket(msgBuf);
            }
            // Leftover bytes may already hold the next frame, so parsing repeats. It does so only
            // while this handler still owns the current gatt, because handling the previous frame
            // may have disconnected it.
            if (!receiveBuffer.isEmpty() && BleLinkManager.this.gatt != null && BleLinkManager.this.gattHandler == this) {
                onBytesReceived(new byte[0]);
            }
        }
    }

    /**
     * Any adapter state broadcast, not only turning off, resets scanning, timers, the gatt and the
     * session, and reports onScanStopped and onDisconnected with reason 2 where they apply.
     * bluetoothEnabled is set again only for STATE_ON.
     */
    private class AdapterStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                logger.debug("Bluetooth manager state change: " + adapterState + ". Adapter enabled? " + BleLinkManager.this.bluetoothAdapter.isEnabled());
                boolean graceful = BleLinkManager.this.bluetoothEnabled;
                BleLinkManager.this.bluetoothEnabled = false;

                String oldAddress = BleLinkManager.this.deviceAddress;
                BleLinkManager.this.deviceAddress = null;
                // The connect reference is released first and the count is then forced to 0. Every
                // scan holder, startScan included, is forgotten, and onScanStopped below tells the
                // scan caller.
                if (BleLinkManager.this.reconnectPending) {
                    BleLinkManager.this.reconnectPending = false;
                    BleLinkManager.this.stopBleScanning();
                }

                BleLinkManager.this.scanning = false;
                BleLinkManager.this.scanRefCount = 0;
                BleLinkManager.this.scanTimestamps.clear();
                mHandler.removeCallbacks(BleLinkManager.this.stopScanRunnable);
                BleLinkManager.this.stopScanRunnable = null;
                mHandler.removeCallbacks(BleLinkManager.this.connectTimeoutRunnable);
                mHandler.removeCallbacks(BleLinkManager.this.reconnectRunnable);
                mHandler.removeCallbacks(BleLinkManager.this.keepAliveRunnable);
                mHandler.removeCallbacks(BleLinkManager.this.linkTimeoutRunnable);
                if (BleLinkManager.this.gatt != null) {
                    BleLinkManager.this.gatt.close();
                    BleLinkManager.this.gatt = null;
                }

                boolean wasConnecting = BleLinkManager.this.connecting;
                boolean lastSessionActive = BleLinkManager.this.sessionActive;
                BleLinkManager.this.sessionActive = false;
                BleLinkManager.this.sessionId = random.nextLong();

                if (BleLinkManager.this.scanRequested) {
                    BleLinkManager.this.scanRequested = false;
                    scanCallback.onScanStopped();
                }
                if (wasConnecting) {
                    BleLinkManager.this.connecting = false;
                    if (BleLinkManager.this.sessionRequested && !lastSessionActive) {
                        sessionCallback.onSessionStartFailed(oldAddress);
                    }
                    BleLinkManager.this.sessionRequested = false;
                    // Both branches report reason 2. An active session is reported lost only when
                    // the connect timeout had already been cleared, as happens once a session has
                    // started.
                    if (BleLinkManager.this.connectTimeoutRunnable != null) {
                        connectCallback.onDisconnected(oldAddress, 2);
                    } else {
                        if (lastSessionActive) {
                            sessionCallback.onSessionLost(oldAddress, false);
                        }
                        connectCallback.onDisconnected(oldAddress, 2);
                    }
                }
                clearPendingPassword(false);
                if (adapterState == BluetoothAdapter.STATE_ON) {
                    BleLinkManager.this.bluetoothEnabled = true;
                }
                BleLinkManager.this.connectTimeoutRunnable = null;
            }
        }
    }

    /**
     * Only the count's move from 0 to 1 acts. If a deferred stop is pending, it is cancelled and
     * the radio simply keeps scanning. Otherwise a real start is recorded in scanTimestamps, and
     * entries older than 30 s are then pruned.
     */
    private void startBleScanning() {
        if (scanRefCount++ != 0) {
            logger.debug("startBleScanning, but just noting a new client");
            return;
        }
        if (stopScanRunnable != null) {
            logger.debug("startBleScanning, but mStopScanRunnable != null");
            mHandler.removeCallbacks(stopScanRunnable);
            stopScanRunnable = null;
            return;
        }
        if (scanning) {
            logger.debug("startBleScanning, but BLE scanning is already active");
            return;
        }

        logger.debug("Really starting scanning");

        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        BleScanner.instance.startScan(bluetoothAdapter, serviceUuid, mScanListener);
        scanTimestamps.add(SystemClock.uptimeMillis());

        while (scanTimestamps.size() > 0 &&
                SystemClock.uptimeMillis() - scanTimestamps.get(0) > 30000) {
            logger.debug("Removing one item in list");
            scanTimestamps.remove(0);
        }
        scanning = true;
    }

    private void stopBleScanning() {
        if (--scanRefCount != 0) {
            logger.debug("stopBleScanning, but reference counter is not yet 0");
            return;
        }
        if (stopScanRunnable != null) {
            logger.debug("stopBleScanning, but mStopScanRunnable != null");
            return;
        }

        logger.debug("scan times: " + scanTimestamps.size());

        // after 5 scan starts within 30 s, the actual stop is delayed until 30 s after the oldest start
        if (scanTimestamps.size() >= 5) {
            // Example: starts at 0, 5, 10, 15 and 20 s followed by a stop at 22 s post the stop
            // for 30 s, and a start before then cancels it.
            long oldestStart = scanTimestamps.get(0);
            long diff = SystemClock.uptimeMillis() - oldestStart;
            logger.debug("diff: " + diff);
            if (diff <= 30000) {
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("Really stopping scanning in timeout");
                        BleScanner.instance.stopScan(bluetoothAdapter, mScanListener);
                        BleLinkManager.this.scanning = false;
                        stopScanRunnable = null;
                    }
                };
                // postAtTime takes an uptimeMillis time, the same base as the stored timestamps.
                mHandler.postAtTime(stopScanRunnable, scanTimestamps.get(0) + 30000);
                return;
            }
        }

        logger.debug("Really stopping scanning");

        BleScanner.instance.stopScan(bluetoothAdapter, mScanListener);
        scanning = false;
    }

    /**
     * autoConnect is false, and on API 23 and above the LE transport is requested explicitly. Each
     * attempt gets a new GattHandler. If connectGatt returns null, the manager resumes scanning
     * for the device and reports onConnectFailed with -1.
     */
    private void connectGatt(BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(BleLinkManager.this.mContext, false, gattHandler = new GattHandler(), BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(BleLinkManager.this.mContext, false, gattHandler = new GattHandler());
        }

        logger.debug("Got new gatt " + gatt);
        // connectStartTime feeds the 15 ms minimum wait in disconnectWithReason.
        connectStartTime = SystemClock.uptimeMillis();
        connectCallback.onGattConnecting(deviceAddress);
        if (gatt == null) {
            this.reconnectPending = true;
            startBleScanning();
            connectCallback.onConnectFailed(deviceAddress, -1);
        }
    }

    /**
     * Callback classes with empty default methods, so a subclass overrides only the events it
     * needs.
     */
    public static class ScanCallback {
        public void onDeviceFound(String deviceAddress, String model, int deviceKind) {
        }

        public void onScanStopped() {
        }
    }

    /**
     * A successful link calls onGattConnecting, onGattReady and onHandshakeDone in that order.
     * onConnectionLost receives either a negative failureCode or the GATT status.
     */
    public static class ConnectionCallback {
        public void onBusy() {
        }

        public void onConnectFailed(String deviceAddress, int reason) {
        }

        public void onConnectionLost(String deviceAddress, int status) {
        }

        public void onDisconnected(String deviceAddress, int reason) {
        }

        public void onLinkAck() {
        }

        public void onKeyExchanged(String address, String mKeyHash) {
        }

        public void onGattConnecting(String deviceAddress) {
        }

        public void onGattReady(String deviceAddress) {
        }

        public void onHandshakeDone(String deviceAddress) {
        }
    }

    /**
     * onSessionLost's flag is true only when a fresh session replaces an active one on a live
     * link.
     */
    public static class SessionCallback {
        public void onPacketReceived(String deviceAddress, byte[] data) {
        }

        public void onSessionLost(String deviceAddress, boolean reconnecting) {
        }

        public void onSessionResumed(String deviceAddress) {
        }

        public void onSessionStartFailed(String deviceAddress) {
        }

        public void onSessionStarted(String deviceAddress) {
        }
    }

    public interface PasswordCallback {
        void onResult(boolean success);
    }

    /**
     * The adapter receiver is unregistered only here, when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        if (stateReceiver != null) {
            mContext.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        super.finalize();
    }
}
