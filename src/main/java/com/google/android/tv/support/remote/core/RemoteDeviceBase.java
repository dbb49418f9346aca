/*
 * Holds a remote device's state that does not depend on the transport: the pairing flag and
 * configuration data, the input tracker, the packet encoder and the callback to report to.
 * Subclasses supply the transport through sendPacket and isConnected, while this class builds
 * packets with protocol. Key, voice and packet-29 sends are refused with NotConfiguredException
 * until onConfigureSuccess has set configured. startPairing sends a configure packet carrying a
 * per-device identifier, and errors and configuration notices reach the callback through
 * uiHandler.
 */
package com.google.android.tv.support.remote.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.util.Pair;

import com.google.android.tv.remote.RemoteConfig;
import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.support.remote.discovery.DeviceEntry;

import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public abstract class RemoteDeviceBase extends Receiver {
    private static final String TAG = "ATVRemote.Device";

    /**
     * Keyed by request sequence number; resolveResult removes an entry when its answer arrives.
     */
    private final SimpleArrayMap<Long, PendingResult<Object>> pendingResults = new ArrayMap<Long, PendingResult<Object>>();

    private final AtomicLong sequence = new AtomicLong(1);

    /**
     * Set only by onConfigureSuccess and cleared by startPairing and resetPairingState; key, voice
     * and packet-29 sends require it.
     */
    protected boolean configured = false;

    protected int configCode;
    protected String configName;
    protected RemoteConfig remoteConfig;
    protected float scale;
    protected final AudioMonitor inputState;
    protected final Receiver.ReceiverStub callback;
    protected final RemotePacketEncoder protocol;
    protected boolean closed = false;
    /**
     * Set to (1, 1) when a configure packet is sent; startPairing compares against it to detect a
     * finished pairing.
     */
    protected Pair<Integer, Integer> pairState;
    protected final android.os.Handler uiHandler;
    protected float threshold;

    protected RemoteDeviceBase(Context context, DeviceEntry device,
                               Receiver.ReceiverStub callback, Handler handler) {
        super(context, device);
        this.callback = callback;
        this.protocol = new RemotePacketEncoder();
        this.inputState = new AudioMonitor();
        this.threshold = 0.75F;
        this.uiHandler = handler;
    }

    /**
     * Produces six random bytes as lowercase, colon-separated hex in MAC address form, 17
     * characters long. Example: a first byte of 0x01 becomes (0x01 | 0x02) & 0xfe = 0x02, and a
     * byte of -1 prints as ff, because %02x formats a negative Byte as its unsigned value.
     */
    private static String generateDeviceId() {
        SecureRandom random = new SecureRandom();
        byte[] ba = new byte[6];
        random.nextBytes(ba);
        // Locally administrated, unicast.
        ba[0] = (byte) ((ba[0] | 2) & 0xfe);

        StringBuilder sb = new StringBuilder(18);
        for (byte b : ba) {
            if (sb.length() > 0)
                sb.append(":");
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void sendPacket29() {
        if (!configured) {
            notifyError(new Receiver.NotConfiguredException());
            return;
        }

        sendPacket(protocol.getPacket29());
    }

    /**
     * Does nothing while the transport is down. If it is already configured for the (1, 1)
     * exchange, it replays onConfigureSuccess with the stored values and notifies the callback
     * without sending anything. Otherwise it clears configured and sends a new configure packet,
     * and configured stays false until onConfigureSuccess is called.
     */
    final void startPairing() {
        if (!isConnected())
            return;

        Pair<Integer, Integer> waitingResponse = new Pair<Integer, Integer>(1, 1);

        // Already paired.
        if (configured && pairState.equals(waitingResponse)) {
            onConfigureSuccess(configCode, configName, remoteConfig);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onConfigured(RemoteDeviceBase.this);
                }
            });
            return;
        }

        configured = false;
        pairState = waitingResponse;

        scale = 1f;

        String id = getDeviceIdentifier();
        Log.i(TAG, "Device identifier: " + id);
        sendPacket(protocol.buildConfigurePacket(1, 1,
                (byte) 0x20, (byte) 0x03, id));
    }

    @Override
    public final boolean isInputActive() {
        return this.inputState.isActive();
    }

    protected final void resetPairingState() {
        configured = false;
        configCode = 0;
        configName = null;
    }

    @Override
    public final void startVoice() {
        if (configured) {
            sendPacket(protocol.getPacket11());
        } else {
            notifyError(new Receiver.NotConfiguredException());
        }
    }

    @Override
    public final void stopVoice() {
        if (configured) {
            sendPacket(protocol.getPacket12());
        } else {
            notifyError(new Receiver.NotConfiguredException());
        }
    }

    /**
     * Each sequence resolves at most once: the entry is removed first, so a duplicate or unknown
     * sequence is only logged.
     */
    protected void resolveResult(long sequence, Object result) {
        PendingResult<Object> pending = this.pendingResults.remove(sequence);
        if (pending == null) {
            Log.w("ATVRemote.Responder", "Could not find caller for sequence " + sequence);
            return;
        }
        pending.setResult(result);
    }

    @Override
    public final void sendKeyEvent(int keyCode, int action) {
        if (configured) {
            sendPacket(protocol.buildNextKeyEventPacket(action, keyCode));
        } else {
            notifyError(new Receiver.NotConfiguredException());
        }
    }

    protected final void onConfigureSuccess(int configCode, String configName, RemoteConfig remoteConfig) {
        this.configured = true;
        this.configCode = configCode;
        this.configName = configName;
        this.remoteConfig = remoteConfig;

        Log.v(TAG, "onConfigureSuccess: " + this.configCode + " " + this.configName +
                " " + this.remoteConfig);
    }

    /**
     * On API levels above 22, a random identifier is generated once and stored in shared
     * preferences, so later calls return the same value. On older levels, the Bluetooth address is
     * used when the BLUETOOTH permission is granted (a check result of 0), and the Wi-Fi MAC
     * address is used otherwise.
     */
    protected final String getDeviceIdentifier() {
        if (Build.VERSION.SDK_INT > 22) {
            SharedPreferences prefs = this.mContext.getSharedPreferences("ATVRemoteSDK", 0);
            String deviceId = prefs.getString("identifier", null);
            if (deviceId != null) {
                return deviceId;
            }

            deviceId = generateDeviceId();
            Log.v("ATVRemote.Device", "Generating a unique identifier " + deviceId);
            prefs.edit().putString("identifier", deviceId).apply();
            return deviceId;
        } else if (this.mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH")
                != 0) {
            WifiManager wifiManager =
                    (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getMacAddress();
        } else {
            return BluetoothAdapter.getDefaultAdapter().getAddress();
        }
    }

    protected abstract void sendPacket(byte[] packet);

    /**
     * Posted to uiHandler, so the callback receives errors on that handler's thread even when the
     * failure is detected on another thread.
     */
    protected final void notifyError(final Exception error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onException(RemoteDeviceBase.this, error);
            }
        });
    }

    protected final void runOnUiThread(Runnable r) {
        uiHandler.post(r);
    }

    private static class PendingResult<T> {
        final CountDownLatch latch = new CountDownLatch(1);
        T result;

        public PendingResult() {
        }

        /**
         * The result is stored before countDown, so any thread released from latch.await sees it.
         */
        public void setResult(T result) {
            this.result = result;
            latch.countDown();
        }

    }
}
