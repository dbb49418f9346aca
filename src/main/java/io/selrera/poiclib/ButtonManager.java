/*
 * Scans for buttons, connects to them over Bluetooth LE, runs the pairing and session handshake,
 * and turns the button's notifications into listener callbacks and logged events. init must run
 * before anything else, because it creates the scanner, the button store, the MAC range checker
 * and the upload queue, and those fields stay null until then. Each connection gets a GattCallback
 * that moves through stage 0 (unlock over HTTP or session check), stage 1 (waiting for the
 * button's confirmation) and stage 2 (ready), while outgoing commands pass through sendPayload,
 * which signs them once a session key and nonce exist. Per-button state lives on the shared button
 * objects and is guarded by synchronizing on each button; timers run on the main-thread handler,
 * and network and upload work runs on a private looper thread.
 */
package io.selrera.poiclib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ButtonManager {

    /**
     * Shared logger; the nested GattCallback and other classes in this package log through it.
     */
    static final ByteUtils.Logger LOG = ByteUtils.Logger.forClass(ButtonManager.class);

    /**
     * Vendor service holding two characteristics: the config characteristic carries outgoing
     * commands and incoming status, handshake and transfer notifications, while the button
     * characteristic carries signed press events; 2902 is the standard Client Characteristic
     * Configuration descriptor, which is written to turn notifications on.
     */
    private static final UUID FLIC_SERVICE_UUID = UUID.fromString("f02adfc0-26e7-11e4-9edc-0002a5d5c51b");
    private static final UUID CONFIG_CHAR_UUID = UUID.fromString("cc7efce0-26e8-11e4-8fd2-0002a5d5c51b");
    private static final UUID BUTTON_CHAR_UUID = UUID.fromString("06053ec0-26e9-11e4-adc2-0002a5d5c51b");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Standard GATT assigned numbers (Generic Access 0x1800, Device Name 0x2A00, Appearance
     * 0x2A01, Peripheral Privacy Flag 0x2A02, Preferred Connection Parameters 0x2A04, Generic
     * Attribute 0x1801, Service Changed 0x2A05); apart from Generic Access and Device Name, which
     * discovery requires, they only label entries in the discovery summary.
     */
    private static final UUID GAP_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    private static final UUID APPEARANCE_CHAR_UUID = UUID.fromString("00002A01-0000-1000-8000-00805F9B34FB");
    private static final UUID PPF_CHAR_UUID = UUID.fromString("00002A02-0000-1000-8000-00805F9B34FB");
    private static final UUID DEVICE_NAME_CHAR_UUID = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
    private static final UUID PPCP_CHAR_UUID = UUID.fromString("00002A04-0000-1000-8000-00805F9B34FB");
    private static final UUID GATT_SERVICE_UUID = UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
    private static final UUID SVCC_CHAR_UUID = UUID.fromString("00002A05-0000-1000-8000-00805F9B34FB");
    /**
     * Standard HID service UUID 0x1812, matched both against the device's cached SDP UUIDs in
     * isHidDevice and against the services that GATT discovery exposes.
     */
    private static final ParcelUuid HID_SERVICE_UUID = ParcelUuid.fromString("00001812-0000-1000-8000-00805f9b34fb");


    /**
     * Source of the pairing random sent in stage 0 and of the client random sent when an existing
     * session is verified.
     */
    private SecureRandom random = new SecureRandom();


    private Context context;
    private MacRangeChecker syncer;
    private BluetoothScanner scanner;
    private FlicDatabaseHelper deviceStore;
    /**
     * Holds analytics events for batched upload; it is opened on the looper thread in init, and
     * logEvent decides which events reach it.
     */
    private BatchUploadQueue uploadQueue = new BatchUploadQueue(10 * 1000, 100);
    /**
     * Known buttons keyed by upper-case MAC address, loaded from the store in init; the public
     * lookup methods synchronize on this map itself.
     */
    private Map<String, FlicButton> devices;
    /**
     * Optional second scan listener, notified alongside defaultListener of scan errors, found
     * devices and finished scans; it may be null.
     */
    ScanCallbackAdapter listener;

    /**
     * Asks the input-device profile proxy to connect or disconnect the button's HID link. The
     * auto-connect priority is set first, so it changes even when the call below is skipped or no
     * proxy is bound. For a disconnect, the call is skipped if the profile already reports the
     * device as disconnected or disconnecting.
     */
    void setProfileConnection(final String address, boolean connected) {
        BluetoothProfile proxy = profile;
        setAutoConnectPriority(address, connected);
        if (proxy != null) {
            BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            if (!connected) {
                int connectionState = proxy.getConnectionState(dev);
                if (connectionState == BluetoothProfile.STATE_DISCONNECTED || connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                    return;
                }
            }
            try {
                // The method is looked up by name at run time on the proxy's concrete class, so a
                // proxy lacking it ends in a logged NoSuchMethodException rather than a thrown
                // error.
                proxy.getClass().getMethod(connected ? "connect" : "disconnect", BluetoothDevice.class).invoke(proxy, dev);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Sets the HID auto-connect priority to 100 when connected is true and to 0 otherwise, again
     * through a method looked up by name on the proxy; with no proxy bound nothing happens.
     */
    void setAutoConnectPriority(String address, boolean connected) {
        int priority = connected ? 100 : 0;
        BluetoothProfile proxy = profile;
        if (proxy != null) {
            BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            try {
                proxy.getClass().getMethod("setPriority", BluetoothDevice.class, int.class).invoke(proxy, dev, priority);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Input-device profile proxy, set and cleared from serviceListener on another thread, hence
     * volatile; readers copy it into a local so a disconnect between the null check and the use
     * cannot null it out.
     */
    private volatile BluetoothProfile profile;

    /**
     * Reports whether the bonded side sees the address as a HID device. When the cached SDP UUID
     * list is missing, it falls back to the device class and answers true only for the PERIPHERAL
     * major class; with neither available the answer is false.
     */
    boolean isHidDevice(String address) {
        ParcelUuid[] uuids = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getUuids();
        if (uuids == null) {
            LOG.debug("Null array...");
            BluetoothClass bluetoothClass = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getBluetoothClass();
            if (bluetoothClass != null) {
                return bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL;
            }
            return false;
        }
        for (ParcelUuid uuid : uuids) {
            if (HID_SERVICE_UUID.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                }
            }
        }
    };

    /**
     * Only reachable through getInstance; every field that depends on a Context stays null until
     * init runs.
     */
    private ButtonManager() {

    }

    private String appId;
    private String appSecret;

    Handler scanHandler = null;

    /**
     * Main-thread handler that owns every timer here: the verification watchdog, the per-button
     * maintenance task and the scan-result reports; removeCallbacks on it is how those timers are
     * cancelled.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built-in listener, always notified together with the optional listener; startScan also asks
     * it whether a failed scan should be retried.
     */
    private volatile ScanCallback defaultListener = new ScanCallbackAdapter();

    /**
     * Background thread with its own looper. getLooper blocks until the started thread has
     * prepared that looper, so handler is usable as soon as the constructor returns.
     */
    private static class LooperThread extends HandlerThread {
        public Handler handler = null;

        LooperThread() {
            super("LooperThread");
            start();
            handler = new Handler(getLooper());
        }
    }

    /**
     * Field order matters here: looperThread must be initialized before handler reads
     * looperThread.handler, or handler would be null.
     */
    private LooperThread looperThread = new LooperThread();
    final Handler handler = looperThread.handler;

    /**
     * Minimum RSSI a scan hit needs before it is looked at; with the default 0 every hit passes,
     * because the check in onDeviceFound is skipped for 0.
     */
    private int scanThreshold = 0;

    /**
     * Holder class idiom: the JVM creates the instance lazily and only once, on the first
     * getInstance call, without explicit locking.
     */
    private static class InstanceHolder {
        private static final ButtonManager instance = new ButtonManager();
    }

    public static ButtonManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sets the minimum scan value a found button needs to be reported; 0 reports every button.
     */
    public void setMinRssi(int scanThreshold) {
        this.scanThreshold = scanThreshold;
    }

    BluetoothScanner getScanner() {
        return scanner;
    }

    /**
     * Keeps profile in step with the input-device profile binding requested in init.
     */
    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            ButtonManager.this.profile = proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            ButtonManager.this.profile = null;
        }
    };

    /**
     * Sets up the singleton; only the first call with a non-null context does any work, because
     * later calls find context already set and return without changing appId, appSecret or any
     * receiver. A null argument throws IllegalArgumentException before the lock is taken.
     */
    public static void init(final Context context, final String appId, final String appSecret) {
        if (context == null || appId == null || appSecret == null) {
            throw new IllegalArgumentException();
        }
        final ButtonManager instance = getInstance();
        synchronized (instance) {
            if (instance.context == null) {
                instance.context = context;
                instance.appId = appId;
                instance.appSecret = appSecret;
                context.registerReceiver(instance.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                instance.scanner = new BluetoothScanner(context);
                // Adapter state changes are forwarded as scan errors to both listeners, with the
                // error code passed through unchanged.
                instance.scanner.setStateListener(new BluetoothScanner.StateListener() {
                    @Override
                    public void onAdapterStateChanged(final int errorCode) {
                        if (instance.listener != null) {
                            instance.listener.onScanError(errorCode);
                        }
                        if (instance.defaultListener != null) {
                            instance.defaultListener.onScanError(errorCode);
                        }
                    }
                });
                // The store is created before devices is loaded from it, and both come before the
                // range checker and the upload queue, which share the looper thread's handler for
                // their background work.
                instance.deviceStore = new FlicDatabaseHelper(context, instance);
                instance.devices = instance.deviceStore.loadButtons();
                instance.syncer = new MacRangeChecker(context, instance.looperThread.handler, instance.deviceStore, appId, appSecret, true);
                instance.uploadQueue.open(context, instance.looperThread.handler);

                instance.logEvent(new StartEvent(getDeviceInfo(), getAppInfo(), new StartEvent.StartEventParser()));
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    // 4 is the input device (HID host) profile
                    defaultAdapter.getProfileProxy(context, instance.serviceListener, 4);
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.input.profile.action.PROTOCOL_MODE_CHANGED");
                intentFilter.addAction("android.bluetooth.input.profile.action.HANDSHAKE");
                intentFilter.addAction("android.bluetooth.input.profile.action.REPORT");
                intentFilter.addAction("android.bluetooth.input.profile.action.VIRTUAL_UNPLUG_STATUS");
                // Watches the input-device profile broadcasts, but acts only on connection-state
                // changes of buttons already in devices that have a listener attached; every other
                // action in the filter is received and ignored.
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        Bundle extras = intent.getExtras();
                        if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                            Object bluetoothDevice = extras.get(BluetoothDevice.EXTRA_DEVICE);
                            intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_STATE", 0);
                            if (bluetoothDevice != null && bluetoothDevice instanceof BluetoothDevice) {
                                FlicButton button = instance.devices.get(((BluetoothDevice) bluetoothDevice).getAddress());
                                if (button == null || button.listenerProxy == null) {
                                    return;
                                }
                                BluetoothGatt gatt = button.device.getGatt();
                                // When the HID link changes, notifications on the button
                                // characteristic are enabled again on the existing GATT
                                // connection, so that press events keep arriving over GATT.
                                if (gatt != null && button.readCharacteristic != null) {
                                    gatt.setCharacteristicNotification(button.readCharacteristic, true);
                                }
                                if (state == BluetoothProfile.STATE_CONNECTED) {
                                    button.listenerProxy.onReady(button);
                                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                                    button.listenerProxy.onForgotten(button);
                                }
                            }
                        }
                    }
                }, intentFilter);
            }
        }
    }


    /**
     * Per-connection handler for GATT events; connectDevice makes a new instance for every
     * connect, so stage, the handshake bytes and the crash buffer always start fresh. stage 0
     * covers status reading and pairing, stage 1 waits for the button to confirm the session, and
     * stage 2 is the ready state in which button events, firmware results, battery logs and crash
     * dumps are handled.
     */
    private class GattCallback extends BluetoothScanner.DeviceGattCallback {
        public GattCallback(FlicButton button) {
            this.button = button;
        }

        /**
         * Session values from the unlock response: sessionH1 becomes the session key and sessionH3
         * the 12-byte nonce once the button confirms in stage 1.
         */
        private byte[] sessionH1;
        private byte[] sessionH3;

        /**
         * Set in onConnect when discovery is started and cleared on the first successful discovery
         * result, so a repeated callback is ignored.
         */
        private boolean discovered;

        private int stage;

        /**
         * Pairing state for stage 0: randomR1 is what the app sent, randomR2 and h2Button arrive
         * with opcode 0, buttonId arrives with opcode 1, and the unlock request goes out only once
         * both haveServerRandom and buttonId are set.
         */
        private byte[] randomR2;
        private byte[] randomR1;
        private boolean haveServerRandom;
        private byte[] buttonId;
        private byte[] h2Button;

        private int buttonEventCount = 0;
        private final Object eventLock = new Object();
        private final FlicButton button;

        /**
         * Resets the per-connection button state and starts service discovery. Incrementing
         * sequenceNumber makes any verification watchdog scheduled on an earlier connection see a
         * mismatch and do nothing. A button whose HID use is off but which the system already
         * knows as a HID device has its HID link dropped first.
         */
        @Override
        public void onConnect() {
            button.sequenceNumber++;
            button.packetCounter = 0;
            button.randomToken = new byte[8];
            stage = 0;
            button.clockSynced = true;
            button.firmwareUpdating = false;
            button.busy = false;
            button.timestamp = System.nanoTime();
            button.pendingConnect = false;
            button.retryCount = 0;
            if (!button.hidEnabled && isHidDevice(button.getAddress())) {
                setProfileConnection(button.getAddress(), false);
            }
            if (button.listenerProxy != null) {
                button.listenerProxy.onConnected(button);
            }
            synchronized (button) {
                // A button removed through removeButton must not start discovery; forgotten is
                // checked under the button lock, which removeButton also holds.
                if (button.forgotten) {
                    return;
                }
                scanner.log.logMessage(button.device.getAddress(), "sd");
                // If discovery cannot even start, pairing is reported failed with code 1, but
                // discovered is still set, so a late discovery result would still be processed.
                if (!button.device.getGatt().discoverServices()) {
                    scanner.log.logMessage(button.device.getAddress(), "couldn't discover services");
                    button.notifyPairing(1, false);
                }
                discovered = true;
                logEvent(new ButtonConnectedEvent(getDeviceInfo(), getAppInfo(), new ButtonConnectedEvent.ButtonConnectedData(button.getAddress(), button.parseNameNumber())));
            }
        }

        /**
         * Handles a link loss. elapsedConnection is the time since onConnect; handleStatusMessage
         * sets timestamp to 0, so only a link that dropped before any status message arrived and
         * within 7 s (7000000000 ns) with status 19 is recorded with reason 7. After the cleanup,
         * a reason of 10 set by the bond-removal paths leads to an immediate reconnect when the
         * button is still wanted; otherwise HID auto-connect priority is lowered.
         */
        @Override
        public void onDisconnected(int status) {
            scanner.log.logMessage(getDevice().getAddress(), "onDisconnect, status: " + status + ", reason: " + button.retryCount + ", wc: " + button.hasNotified);
            long elapsedConnection = button.timestamp == 0 ? 0 : System.nanoTime() - button.timestamp;
            button.sequenceNumber++;
            synchronized (button) {
                if (elapsedConnection > 0 && elapsedConnection < 7000000000L) {
                    if (status == 19) {
                        button.retryCount = 7;
                    }
                }
                // Forgetting the last status makes onReady always send the initial config on the
                // next connection.
                lastStatus = null;
                handleDisconnect(button, false);
                if (button.retryCount == 10 && button.hasNotified) {
                    button.device.connect();
                } else {
                    setAutoConnectPriority(button.getAddress(), false);
                }
            }
        }

        /**
         * Reports a connect or discovery failure to the listener and the event log; it clears
         * hasNotified, so nothing reconnects automatically afterwards. A forgotten button is left
         * untouched.
         */
        @Override
        public void onConnectionError(int errCode) {
            synchronized (button) {
                if (button.forgotten) {
                    return;
                }
                button.hasNotified = false;
                button.connecting = false;
                if (button.listenerProxy != null) {
                    button.listenerProxy.onError(button, errCode);
                }
                logEvent(new ButtonConnectionFailedEvent(getDeviceInfo(), getAppInfo(), new ButtonConnectionFailedEvent.ButtonConnectionFailedData(button.getAddress(), button.parseNameNumber(), errCode)));
            }
        }

        /**
         * Checks the discovered services and then starts the handshake. Failures map to fixed
         * codes: -10 for no services at all, -11 when both Generic Access and the button service
         * are missing, -12 to -13 for Generic Access and its name characteristic, and -15 to -18
         * for the button and config characteristics and their descriptors. Each failure also logs
         * a comma-separated summary of every service, characteristic and descriptor seen.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            scanner.log.logEntry(getDevice().getAddress(), "sdcmpl", "" + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                button.notifyPairing(1, true);
                return;
            }
            if (!discovered) {
                LOG.error("onServicesDiscovered called twice!!");
                return;
            }
            discovered = false;

            List<BluetoothGattService> services = gatt.getServices();
            // The summary labels known UUIDs with short names, prefixes unknown characteristics
            // with c and descriptors with d, for example "GAP, name, appearance, Btnsvc, btn,
            // d00002902-...".
            ArrayList<String> f = new ArrayList<>();
            BluetoothGattCharacteristic buttonChar = null;
            BluetoothGattCharacteristic configChar = null;
            BluetoothGattService flicService = null;
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(GAP_SERVICE_UUID)) {
                    f.add("GAP");
                } else if (service.getUuid().equals(GATT_SERVICE_UUID)) {
                    f.add("GATT");
                } else if (service.getUuid().equals(FLIC_SERVICE_UUID)) {
                    f.add("Btnsvc");
                    flicService = service;
                } else {
                    f.add(service.getUuid().toString());
                }
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(BUTTON_CHAR_UUID)) {
                        f.add("btn");
                        buttonChar = characteristic;
                    } else if (characteristic.getUuid().equals(CONFIG_CHAR_UUID)) {
                        f.add("config");
                        configChar = characteristic;
                    } else if (characteristic.getUuid().equals(DEVICE_NAME_CHAR_UUID)) {
                        f.add("name");
                    } else if (characteristic.getUuid().equals(APPEARANCE_CHAR_UUID)) {
                        f.add("appearance");
                    } else if (characteristic.getUuid().equals(PPF_CHAR_UUID)) {
                        f.add("ppf");
                    } else if (characteristic.getUuid().equals(PPCP_CHAR_UUID)) {
                        f.add("ppcp");
                    } else if (characteristic.getUuid().equals(SVCC_CHAR_UUID)) {
                        f.add("svcc");
                    } else {
                        f.add("c" + characteristic.getUuid().toString());
                    }
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        f.add("d" + descriptor.getUuid());
                    }
                }
            }
            StringBuilder msg = new StringBuilder();
            for (int i = 0; i < f.size(); i++) {
                if (i != 0) {
                    msg.append(", ");
                }
                msg.append(f.get(i));
            }
            final String summary = msg.toString();
            BluetoothGattService genericAccessService = gatt.getService(GAP_SERVICE_UUID);
            Runnable failCallback = new Runnable() {
                @Override
                public void run() {
                    scanner.log.logEntry(getDevice().getAddress(), "sd fail", summary);
                }
            };
            if (genericAccessService == null && flicService == null) {
                if (gatt.getServices().isEmpty()) {
                    fail("No services found during service discovery", -10);
                } else {
                    fail("GAP and Button service missing", -11);
                }
                failCallback.run();
                return;
            }
            if (genericAccessService == null) {
                fail("Generic access service not found", -12);
                failCallback.run();
                return;
            }
            button.notifyCharacteristic = genericAccessService.getCharacteristic(DEVICE_NAME_CHAR_UUID);
            if (button.notifyCharacteristic == null) {
                fail("Device name characteristic not found", -13);
                failCallback.run();
                return;
            }
            if (flicService == null) {
                failCallback.run();
            }
            if (buttonChar == null) {
                fail("Button characteristic not found.", -15);
                failCallback.run();
                return;
            }
            if (configChar == null) {
                fail("Config characteristic not found", -16);
                failCallback.run();
                return;
            }
            // The config characteristic is written with responses, so onWriteComplete fires for
            // each command and can run the callbacks queued with it.
            configChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            button.writeCharacteristic = configChar;
            button.readCharacteristic = buttonChar;

            BluetoothGattDescriptor configDescriptor = configChar.getDescriptor(CLIENT_CONFIG_UUID);
            if (configDescriptor == null) {
                fail("Config characteristic descriptor not found", -17);
                failCallback.run();
                return;
            }
            button.clientConfigDescriptor = configDescriptor;

            // Notifications are enabled on the config characteristic before the button
            // characteristic, both locally and by writing the descriptor on the device.
            gatt.setCharacteristicNotification(configChar, true);
            button.device.writeDescriptor(configDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            BluetoothGattDescriptor buttonDescriptor = buttonChar.getDescriptor(CLIENT_CONFIG_UUID);
            if (buttonDescriptor == null) {
                fail("Button characteristic descriptor not found.", -18);
                failCallback.run();
                return;
            }
            gatt.setCharacteristicNotification(buttonChar, true);
            button.device.writeDescriptor(buttonDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // A button with no stored name reads the device name first, and that read then reads
            // the config characteristic when it completes in stage 0; a named button reads the
            // config characteristic directly. Either way the config value ends up in
            // handleStatusMessage.
            if (button.name == null) {
                button.device.readCharacteristic(button.notifyCharacteristic);
            } else {
                button.device.readCharacteristic(configChar);
            }
        }

        /**
         * Continues an existing session after a status message that the stored nonce
         * authenticates. On Android M and later, buttons whose name number is 21 or more are
         * bonded first if no bond exists, followed by a 3 s pause on this thread. Bytes 1 to 8 of
         * the status become randomToken, which later signs outgoing packets and checks the
         * verification reply.
         */
        private void startVerification(byte[] s) {
            final Integer buttonNumber = button.parseNameNumber();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (buttonNumber != null && buttonNumber >= 21) {
                    if (button.device.btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        scanner.log.logMessage(getDevice().getAddress(), "bond");
                        button.device.btDevice.createBond();
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            LOG.error("", e);
                        }
                    }
                }
            }
            button.randomToken = new byte[8];
            for (int i = 0; i < 8; i++) {
                button.randomToken[i] = s[i + 1];
            }
            // Watchdog: if 10 s later the same connection is still up and verifyResponse has not
            // set pendingConnect, the button is disconnected with reason 14 and reconnected when
            // still wanted.
            final int expectedSeq = button.sequenceNumber;
            button.pendingConnect = false;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (button.clockSynced) {
                        if (button.sequenceNumber == expectedSeq && !button.pendingConnect) {
                            handleDisconnectReason(button, 14, true);
                        }
                    }
                }
            }, 10000);
            // The random bytes sent here are kept as clientRandom, and verifyResponse expects them
            // back inside the hash the button returns.
            DeviceAddressBlock verifyRequest = new DeviceAddressBlock();
            verifyRequest.key = button.sessionKey;
            random.nextBytes(verifyRequest.address);

            button.clientRandom = verifyRequest.address;

            // The request is sent, onReady queues the rest of the setup, and stage 2 begins at
            // once, before the reply; handleButtonEvent still drops events until pendingConnect is
            // set.
            sendSimple(button, verifyRequest);
            onReady();
            stage = 2;
        }

        /**
         * Starts a fresh pairing: clears the partial pairing state, sends opcode 0 with 8 random
         * bytes whose last byte is forced to 0, and re-enables config notifications so the
         * button's opcode 0 and 1 replies arrive. The packet goes out unsigned.
         */
        private void sendPairingRequest(BluetoothGattDescriptor descriptor) {
            stage = 0;
            haveServerRandom = false;
            buttonId = null;
            DataPacket pairingRequest = new DataPacket();
            pairingRequest.opcode2 = (byte) 0;

            randomR1 = new byte[8];
            random.nextBytes(randomR1);
            randomR1[7] = 0;
            for (int i = 0; i < 8; i++) {
                pairingRequest.data[i] = randomR1[i];
            }
            button.device.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            sendWithEncryption(button, pairingRequest, false);
        }

        private void logHex(byte[] bytes, int offset, int length, String prefix) {
            StringBuilder sb = new StringBuilder();
            char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            int n = offset + length;
            for (int i = offset; i < n; i++) {
                sb.append(i == offset ? "" : ",");
                sb.append(chars[(bytes[i] & 0xff) >> 4]).append(chars[bytes[i] & 0xf]);
            }
        }

        private void logHexRange(byte[] bytes, int offset, int length, String prefix) {
            StringBuilder sb = new StringBuilder();
            char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            int n = offset + length;
            for (int i = offset; i < n; i++) {
                sb.append(i == offset ? "" : ",");
                sb.append(chars[(bytes[i] & 0xff) >> 4]).append(chars[bytes[i] & 0xf]);
            }
        }

        private byte[] lastStatus;
        private byte[] crashData;
        private int crashOffset;

        /**
         * Dispatches config-characteristic notifications by stage and first-byte opcode; anything
         * shorter than 20 bytes is ignored. Opcode 12 marks a firmware update in any stage. Stage
         * 0 handles status and pairing replies, stage 1 waits for opcode 2, and stage 2 handles
         * firmware results (3), sync proofs (4), battery log header and data (5, 6), HID state
         * (10, 11) and crash dumps (14, 15).
         */
        private void handleConfigNotification(byte[] data) {
            if (data.length < 20) {
                return;
            }
            if (data[0] == 12) {
                button.firmwareUpdating = true;
            }
            if (stage == 0) {
                if (data[0] >= 64 && data[0] <= 67) {
                    handleStatusMessage(data);
                    return;
                }
                // Opcode 0 carries the button's random in bytes 1 to 8 and its hash in bytes 9 to
                // 16; opcode 1 carries the 16-byte button id in bytes 1 to 16. The two may arrive
                // in either order.
                if (data[0] == 0) {
                    randomR2 = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        randomR2[i] = data[i + 1];
                    }
                    button.randomToken = randomR2;

                    h2Button = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        h2Button[i] = data[i + 9];
                    }
                    haveServerRandom = true;
                }
                if (data[0] == 1) {
                    buttonId = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        buttonId[i] = data[i + 1];
                    }
                }
                if (haveServerRandom && buttonId != null) {
                    // lastUpdateTime, taken from randomR2, tags this request: every response
                    // handler first compares it with the current value and stops on a mismatch,
                    // and handleDisconnect sets it to 0 so that a reply arriving after a
                    // disconnect is ignored.
                    button.lastUpdateTime = ByteUtils.readLong(randomR2);
                    final long expectedUpdate = button.lastUpdateTime;
                    // The HTTP request is built on the looper thread and under the button lock;
                    // its body holds the app credentials and both randoms read as longs, and the
                    // URL path holds the button id in lower-case hex.
                    looperThread.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (button) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("appId", appId);
                                    obj.put("appSecret", appSecret);
                                    obj.put("r1", ByteUtils.readLong(randomR1));
                                    obj.put("r2", ByteUtils.readLong(randomR2));
                                } catch (JSONException e) {
                                    LOG.error("", e);
                                }
                                scanner.log.logBytes(getDevice().getAddress(), "r1", randomR1);
                                scanner.log.logBytes(getDevice().getAddress(), "r2", randomR2);
                                StringEntity jsonEntity = null;
                                try {
                                    jsonEntity = new StringEntity(obj.toString());
                                    jsonEntity.setContentType("application/json");
                                } catch (UnsupportedEncodingException e) {
                                    LOG.error("", e);
                                }
                                String url = "https://api.buttons.example/api/v1/buttons/" + ByteUtils.bytesToHex(buttonId).toLowerCase() + "/unlock";
                                button.verifiedId = ByteUtils.bytesToHex(buttonId).toLowerCase();
                                HttpRequest receiver = ConnectionSettingsFactory.createShortTimeoutSettings();
                                receiver.addHeader("Connection", "close");
                                // The returned handle is kept so handleDisconnect can cancel a
                                // request still in flight.
                                button.cryptoSession = receiver.post(context, url, jsonEntity, "application/json", new UnlockResponseHandler() {
                                    @Override
                                    public void onJsonSuccess(int statusCode, Header[] headers, JSONObject data) {
                                        if (expectedUpdate != button.lastUpdateTime) {
                                            return;
                                        }
                                        button.lastUpdateTime = 0;
                                        try {
                                            // The server values are cut or padded to fixed sizes:
                                            // 8 bytes for h1, h2 and r3 and 12 for h3, which
                                            // matches the 12 nonce bytes sendPayload expects.
                                            sessionH1 = ByteUtils.hexToBytes(data.getString("h1"));
                                            byte[] h2 = ByteUtils.hexToBytes(data.getString("h2"));
                                            sessionH3 = ByteUtils.hexToBytes(data.getString("h3"));
                                            byte[] r3 = ByteUtils.longToBytes(data.getLong("r3"));
                                            sessionH1 = ByteUtils.copyOf(sessionH1, 8);
                                            h2 = ByteUtils.copyOf(h2, 8);
                                            sessionH3 = ByteUtils.copyOf(sessionH3, 12);
                                            r3 = ByteUtils.copyOf(r3, 8);
                                            if (data.has("button_curve_key")) {
                                                button.curveKey = data.getString("button_curve_key");
                                                button.curveKeySignature = data.getString("button_curve_key_signature");
                                            }
                                            if (data.has("factory_serial")) {
                                                button.serialNumber = data.getString("factory_serial");
                                            }
                                            if (data.has("color")) {
                                                button.color = data.getString("color");
                                            }
                                            // The server reports which MAC address the id belongs
                                            // to; a mismatch with the connected device fails
                                            // pairing with code 8 before the hash check.
                                            if (!data.getString("mac_address").equals(getDevice().getAddress().toLowerCase())) {
                                                button.notifyPairing(8, true);
                                                return;
                                            }
                                            if (data.has("purposes")) {
                                                button.purposes = data.getString("purposes");
                                            }
                                            // The server's h2 must equal the 8 bytes the button
                                            // sent with opcode 0; every byte is compared, and a
                                            // mismatch logs the exchanged values and fails with
                                            // code 8.
                                            boolean match = true;
                                            for (int i = 0; i < 8; i++) {
                                                if (h2Button[i] != h2[i]) {
                                                    match = false;
                                                }
                                            }
                                            if (!match) {
                                                scanner.log.logEntry(getDevice().getAddress(), "h2-nonmatch", ByteUtils.bytesToHex(Arrays.copyOfRange(h2, 0, 8)) + "," + ByteUtils.bytesToHex(h2Button));
                                                scanner.log.logMessage(getDevice().getAddress(), "r3: " + ByteUtils.bytesToHex(r3));
                                                scanner.log.logMessage(getDevice().getAddress(), "h1: " + ByteUtils.bytesToHex(sessionH1));
                                                logHexRange(randomR1, 0, randomR1.length, "r1");
                                                logHexRange(randomR2, 0, randomR2.length, "r2");
                                                logHexRange(h2Button, 0, h2Button.length, "h2Button");
                                                logHexRange(h2, 0, h2.length, "h2Server");
                                                button.notifyPairing(8, button.isVerified);
                                                return;
                                            }
                                            scanner.log.logMessage(getDevice().getAddress(), "h2match");
                                            // Opcode 1 sends r3 in bytes 0 to 7 and h1 in bytes 8
                                            // to 15, unsigned, and the callback moves to stage 1
                                            // to await the button's opcode 2.
                                            DataPacket pairingRequest = new DataPacket();
                                            pairingRequest.opcode2 = (byte) 1;
                                            for (int i = 0; i < 8; i++) {
                                                pairingRequest.data[i] = r3[i];
                                            }
                                            for (int i = 0; i < 8; i++) {
                                                pairingRequest.data[i + 8] = sessionH1[i];
                                            }
                                            sendWithEncryption(button, pairingRequest, false);
                                            stage = 1;
                                        } catch (JSONException e) {
                                            LOG.error("", e);
                                        }
                                    }

                                    @Override
                                    public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        scanner.log.logMessage(getDevice().getAddress(), "httpfailure1 " + statusCode);
                                        LOG.error("", throwable);
                                        if (expectedUpdate != button.lastUpdateTime) {
                                            return;
                                        }
                                        button.lastUpdateTime = 0;
                                        if (errorResponse != null && throwable instanceof HttpResponseException) {
                                            int responseStatusCode = ((HttpResponseException) throwable).getStatusCode();
                                            if (responseStatusCode == 404) {
                                                button.notifyPairing(11, button.isVerified);
                                            } else if (responseStatusCode == 401 || responseStatusCode == 403) {
                                                button.notifyPairing(6, button.isVerified);
                                            } else {
                                                button.notifyPairing(2, button.isVerified);
                                            }
                                        } else {
                                            button.notifyPairing(4, false);
                                        }
                                    }

                                    @Override
                                    public void onJsonArrayFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                        scanner.log.logMessage(getDevice().getAddress(), "httpfailure2 " + statusCode);
                                        if (expectedUpdate != button.lastUpdateTime) {
                                            return;
                                        }
                                        button.lastUpdateTime = 0;
                                        button.notifyPairing(4, button.isVerified);
                                    }

                                    @Override
                                    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        scanner.log.logMessage(getDevice().getAddress(), "httpfailure3 " + statusCode);
                                        if (expectedUpdate != button.lastUpdateTime) {
                                            return;
                                        }
                                        button.lastUpdateTime = 0;
                                        button.notifyPairing(4, button.isVerified);
                                    }

                                    @Override
                                    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
                                        scanner.log.logMessage(getDevice().getAddress(), "httpfailure4 " + statusCode);
                                        if (expectedUpdate != button.lastUpdateTime) {
                                            return;
                                        }
                                        button.lastUpdateTime = 0;
                                        button.notifyPairing(12, button.isVerified);
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (stage == 1) {
                // Opcode 2 confirms the new session: the unlock values become the key and nonce,
                // the button is stored as verified, and pendingConnect lets button events through.
                if (data[0] == 2) {
                    button.sessionKey = sessionH1;
                    button.sessionNonce = sessionH3;
                    button.isVerified = true;
                    button.pendingConnect = true;
                    deviceStore.markVerified(button);
                    onReady();
                    stage = 2;
                }
            } else if (stage == 2 && data[0] == 3) {
                final short gattState = (short) ((data[1] & 0xff) | (data[2] & 0xff) << 8);
                button.gattState = gattState;
                synchronized (button) {
                    if (gattState == 0 && button.progressCallback != null) {
                        send(button, new ToggleFlagsBlock(), false, new Runnable() {
                            @Override
                            public void run() {
                                final FlicButton.ProgressCallback callback = button.progressCallback;
                                button.progressCallback = null;
                                if (button.hasNotified) {
                                    disconnectDevice(button);
                                    button.connect();
                                }
                                logEvent(new SoftwareUpdateCompletedEvent(getDeviceInfo(), getAppInfo(), new SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData(button.getAddress(), button.parseNameNumber(), button.progressValue)));
                                callback.onSuccess();
                            }
                        });
                    } else if (gattState != 0 && button.progressCallback != null) {
                        final FlicButton.ProgressCallback callback = button.progressCallback;
                        button.progressCallback = null;
                        int errorCode;
                        // Non-zero status becomes an error code: a positive status s gives -s, for
                        // example 5 gives -5, and a negative one gives -(s + 1) + 29, for example
                        // -1 gives 29 and -3 gives 31.
                        if (gattState > 0) {
                            errorCode = -gattState;
                        } else {
                            errorCode = -(gattState + 1) + 29;
                        }
                        logEvent(new SoftwareUpdateFailedEvent(getDeviceInfo(), getAppInfo(), new SoftwareUpdateFailedEvent.SoftwareUpdateFailedData(button.getAddress(), button.parseNameNumber(), button.progressValue, errorCode)));
                        callback.onFailure(errorCode);
                    }
                    // Balances the acquireButtonMode(4) in sendChunked; it runs for any opcode 3
                    // in stage 2, including one with no update pending.
                    button.releaseButtonMode(4);
                }
            } else if (stage == 2 && data[0] == 4) {
                // Opcode 4 answers sendSyncData: bytes 1 to 13 are attached as proof to the
                // pending intent, and the callback receives that intent, which is null if none was
                // pending; the callback is cleared in every case.
                final Intent intent = button.pendingIntent;
                if (button.pendingIntent != null) {
                    byte[] proof = new byte[13];
                    for (int i = 0; i < 13; i++) {
                        proof[i] = data[1 + i];
                    }
                    button.pendingIntent.putExtra("proof", proof);
                    button.pendingIntent = null;
                }
                if (button.intentCallback != null) {
                    try {
                        button.intentCallback.onIntent(intent);
                    } catch (Exception e) {
                        LOG.error("Fail in onSuccess callback: " + e);
                    }
                }
                button.intentCallback = null;
            } else if (stage == 2 && data[0] == 5) {
                // Opcode 5 is the battery log header: a 16-bit entry count at byte 1, a 32-bit age
                // at byte 3 in units of 0.625 ms (8000 units put startMillis 5000 ms back) and the
                // number of entries held at byte 7. Only the last min(count, numEntries) entries
                // can be fetched, so a count of 500 with 300 held gives a 300-byte buffer starting
                // at index 200.
                FlicButton.TransferState state = new FlicButton.TransferState();
                state.count = ByteUtils.readUnsignedShort(data, 1);
                int logSize = ByteUtils.readInt(data, 3);
                state.startMillis = System.currentTimeMillis() - (int) (logSize * 0.625);
                state.numEntries = ByteUtils.readInt(data, 7);
                if (state.numEntries < 0) {
                    return;
                }
                state.pos = 0;
                state.data = new byte[state.count > state.numEntries ? state.numEntries : state.count];
                SetIndexCommand logRequest = new SetIndexCommand();
                logRequest.index = Math.max(0, state.count - state.numEntries);
                if (state.count > state.numEntries && button.batteryLogRequestIndex < state.count - state.numEntries) {
                    button.batteryLogRequestIndex = state.count - state.numEntries;
                }
                // With nothing new to fetch, because the count is 0 or the requested index is
                // already past it, the empty buffer is recorded at once and no transfer starts.
                if (state.count == 0 || button.batteryLogRequestIndex >= state.count) {
                    appendBatteryLog(button, state.numEntries, 0, state.data, state.startMillis);
                } else {
                    button.transferState = state;
                    logRequest.index = button.batteryLogRequestIndex;
                    send(button, logRequest, true, null);
                }
            } else if (stage == 2 && data[0] == 6) {
                // Opcode 6 delivers up to 19 log bytes per notification. After every 285 bytes (15
                // full notifications) the next block is requested from base + pos; for 300 entries
                // the 16th notification copies the last 15 bytes and completes the transfer.
                FlicButton.TransferState state = button.transferState;
                if (state != null) {
                    byte[] stateData = state.data;
                    int toRead = state.pos + 19 > stateData.length ? stateData.length - state.pos : 19;
                    System.arraycopy(data, 1, stateData, state.pos, toRead);
                    state.pos += toRead;
                    if (state.pos == stateData.length) {
                        button.transferState = null;
                        appendBatteryLog(button, state.numEntries, state.count, state.data, state.startMillis);
                    } else if (state.pos % 285 == 0) {
                        SetIndexCommand logRequest = new SetIndexCommand();
                        logRequest.index = Math.max(0, state.count - state.numEntries) + button.transferState.pos;
                        send(button, logRequest, true, null);
                    }
                }
            } else if (stage == 2 && data[0] == 8) {
                byte d0 = data[1];
                byte d1 = data[2];
                byte d2 = data[3];
                byte d3 = data[4];
                byte d4 = data[5];
                byte d5 = data[6];
                byte d6 = data[7];
                byte d7 = data[8];
            } else if (stage == 2 && (data[0] == 10 || data[0] == 11)) {
                // Opcodes 10 and 11 report the button's HID state. The local flag records whether
                // this GATT connection exposes the HID service, while button.hidVisible is the
                // stored flag. The first time HID is enabled, a bonded button has its bond removed
                // with reason 10, which makes onDisconnected reconnect; an unbonded one gets code
                // 10 reported without losing its reconnect wish. On later reports, the HID profile
                // is connected once the service is visible.
                boolean hidVisible = false;
                if (button.device.getGatt() != null && button.device.getGatt().getService(HID_SERVICE_UUID.getUuid()) != null) {
                    hidVisible = true;
                }
                if (button.hidEnabled && !button.hidVisible) {
                    button.hidVisible = true;
                    deviceStore.updateHidFlags(button);
                    if (button.device.btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        button.retryCount = 10;
                        button.device.removeBond();
                    } else {
                        boolean hasNotified = button.hasNotified;
                        button.notifyPairing(10, false);
                        button.hasNotified = hasNotified;
                    }
                } else if (button.hidEnabled && button.hidVisible && hidVisible) {
                    LOG.debug("trying to enable hid");
                    setProfileConnection(button.getAddress(), true);
                }
            } else if (stage == 2 && data[0] == 14) {
                // Opcode 14 starts a crash dump whose length is a 16-bit little-endian value in
                // bytes 1 and 2. Opcode 15 then adds 19 bytes at a time, and the chunk that fits
                // the remainder completes it: for 40 bytes that is 19, 19 and then 2. The dump is
                // logged as hex and acknowledged with a FixedLengthRecord.
                crashData = new byte[(data[1] & 0xff) | ((data[2] & 0xff) << 8)];
                crashOffset = 0;
            } else if (stage == 2 && data[0] == 15 && crashData != null) {
                if (crashData.length - crashOffset > 0 && crashData.length - crashOffset <= 19) {
                    System.arraycopy(data, 1, crashData, crashOffset, crashData.length - crashOffset);
                    logEvent(new ButtonCrashEvent(getDeviceInfo(), getAppInfo(), new ButtonCrashEvent.ButtonCrashData(button.getAddress(), button.parseNameNumber(), ByteUtils.bytesToHex(crashData))));
                    crashData = null;
                    send(button, new FixedLengthRecord(), true, null);
                } else if (crashData.length - crashOffset > 19) {
                    System.arraycopy(data, 1, crashData, crashOffset, 19);
                    crashOffset += 19;
                }
            }
        }

        /**
         * Checks the button's reply to the verification request. In stage 2 with all three inputs
         * set, SHA-256 of randomToken, clientRandom and sessionNonce in that order must match
         * bytes 1 to 14 of the reply. A match sets pendingConnect, which unblocks events and
         * defuses the watchdog from startVerification; a mismatch fails with code 8.
         */
        private void verifyResponse(byte[] data) {
            if (stage == 2) {
                if (button.randomToken != null && button.clientRandom != null && button.sessionNonce != null) {
                    MessageDigest messageDigest = ByteUtils.sha256Digest();
                    messageDigest.update(button.randomToken);
                    messageDigest.update(button.clientRandom);
                    messageDigest.update(button.sessionNonce);
                    byte[] hash = messageDigest.digest();
                    boolean match = true;
                    for (int i = 0; i < 14; i++) {
                        if (hash[i] != data[i + 1]) {
                            match = false;
                        }
                    }
                    if (!match) {
                        scanner.log.logEntry(getDevice().getAddress(), "illegal verification response", "r5: " + ByteUtils.bytesToHex(button.clientRandom));
                        button.notifyPairing(8, button.isVerified);
                    } else {
                        button.pendingConnect = true;
                    }
                }
            }
        }

        /**
         * Finishes connection setup: under the button lock it queues the button state, the
         * connection settings and, unless the last status bytes equal getDefaultKey, the initial
         * config, then rereads the name and marks the button initialized. Any earlier maintenance
         * task is cancelled and a new one is started 30 s later. A button with HID enabled also
         * runs initializeDevice.
         */
        private void onReady() {
            synchronized (button) {
                sendButtonState();
                sendSettings(button);
                if (lastStatus == null || !Arrays.equals(lastStatus, getDefaultKey())) {
                    sendSimple(button, getInitConfig());
                }
                button.device.readCharacteristic(button.notifyCharacteristic);
                button.connectedAndInitialized = true;
                button.connecting = false;
            }
            if (button.timeoutTask != null) {
                mainHandler.removeCallbacks(button.timeoutTask);
            }
            button.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The one-element array lets the inner runnable and its scheduleNext helper
                    // refer to the same step, so each later run repeats the same checks.
                    final Runnable[] steps = new Runnable[1];
                    steps[0] = new Runnable() {
                        @Override
                        public void run() {
                            button.timeoutTask = null;
                            if (!button.connectedAndInitialized) {
                                return;
                            }
                            final Integer buttonNumber = button.parseNameNumber();
                            // Decisions of the maintenance step: an unparsable name number retries
                            // in 30 min; numbers up to 8 stop maintenance; a firmware check within
                            // the last 6 h (21600000 ms) only handles the battery log and waits 3
                            // h; otherwise the server is asked for firmware.
                            if (buttonNumber == null) {
                                scheduleNext(30);
                                return;
                            }
                            if (buttonNumber <= 8) {
                                return;
                            }
                            if (button.timeoutMillis + 21600000L > System.currentTimeMillis()) {
                                requestBatteryLogAndReschedule();
                                return;
                            }
                            // Result 0 sends the binary with sendChunked and retries in 20 min if
                            // that fails; result 1 records the check time and moves on to the
                            // battery log; any other result retries in 30 min. A disconnect in the
                            // meantime ends the chain because connectedAndInitialized is false.
                            FirmwareUpdateChecker.checkFirmwareUpdate(context, looperThread.handler, buttonNumber, appId, appSecret, new FirmwareUpdateChecker.FirmwareCallback() {
                                @Override
                                public void onResult(int errorCode, final byte[] binary) {
                                    if (!button.connectedAndInitialized) {
                                        return;
                                    }
                                    if (errorCode == 0) {
                                        sendChunked(button, binary, new FlicButton.ProgressCallback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onFailure(int errorCode) {
                                                scheduleNext(20);
                                            }

                                            @Override
                                            public void onProgress(int percent) {

                                            }
                                        });
                                    } else if (errorCode == 1) {
                                        button.timeoutMillis = System.currentTimeMillis();
                                        requestBatteryLogAndReschedule();
                                    } else {
                                        scheduleNext(30);
                                    }
                                }
                            });
                        }

                        // The battery log is fetched from lastBatteryLogIndex only when its last
                        // timestamp is at least 3 h old; the next run is scheduled 3 h later
                        // either way.
                        private void requestBatteryLogAndReschedule() {
                            if (button.lastBatteryLogTimestamp + 3 * 3600 * 1000 <= System.currentTimeMillis()) {
                                requestBatteryLog(button, button.lastBatteryLogIndex);
                            }
                            scheduleNext(3 * 60);
                        }

                        public void scheduleNext(int minutes) {
                            // Each reschedule stores the new runnable in timeoutTask, so
                            // handleDisconnect and onReady cancel whichever run is currently
                            // pending.
                            button.timeoutTask = new Runnable() {
                                @Override
                                public void run() {
                                    steps[0].run();
                                }
                            };
                            mainHandler.postDelayed(button.timeoutTask, minutes * 60 * 1000);
                        }
                    };
                    steps[0].run();
                }
            };
            mainHandler.postDelayed(button.timeoutTask, 30000);
            if (button.listenerProxy != null) {
                button.listenerProxy.onDisconnected(button);
            }
            logEvent(new ButtonReadyEvent(getDeviceInfo(), getAppInfo(), new ButtonReadyEvent.ButtonReadyData(button.getAddress(), button.parseNameNumber())));
            if (button.hidEnabled) {
                initializeDevice(button);
            }
        }

        /**
         * Records a finished battery-log transfer: the samples are read as unsigned bytes, logged
         * with their starting index total - data.length, and appended to the stored history. total
         * becomes the index for the next request, and startTime gates the 3 h check in the
         * maintenance task.
         */
        private void appendBatteryLog(final FlicButton button, int numEntries, int total, byte[] data, long startTime) {
            Integer[] samples = new Integer[data.length];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = data[i] & 0xff;
            }
            logEvent(new BatteryLogSampleEvent(getDeviceInfo(), getAppInfo(), new BatteryLogSampleEvent.BatteryLogSampleData(button.getAddress(), button.parseNameNumber(), samples, total - data.length)));
            short[] newHistory = new short[(button.batteryLog == null ? 0 : button.batteryLog.length) + data.length];
            if (button.batteryLog != null) {
                System.arraycopy(button.batteryLog, 0, newHistory, 0, button.batteryLog.length);
            }
            for (int i = 0; i < data.length; i++) {
                newHistory[newHistory.length - data.length + i] = (short) (data[i] & 0xff);
            }

            button.lastBatteryLogIndex = total;
            button.lastBatteryLogTimestamp = startTime;
            button.batteryLog = newHistory;

            scanner.log.logEntry(button.getAddress(), "batterylog", "Len " + newHistory.length + ", last: " + (newHistory.length > 0 ? newHistory[newHistory.length - 1] : -1));

            deviceStore.updateBatteryLog(button);
        }

        /**
         * Every discovery failure is routed to onConnectionError with its code.
         */
        private void fail(String message, int errCode) {
            onConnectionError(errCode);
        }

        /**
         * Runs after each queued write. A successful write whose value starts with 13 removes the
         * bond. While busy is set by disconnectDevice, the write tagged Boolean.TRUE, or any
         * failed write, closes the link and reconnects only if the button is still wanted. data
         * can also be a Runnable, run on success only, or a {success, failure} array.
         */
        @Override
        public void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, Object data) {
            byte[] value = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && value[0] == 13) {
                button.device.removeBond();
            }
            synchronized (button) {
                if (button.busy) {
                    if (status == BluetoothGatt.GATT_SUCCESS && Boolean.TRUE.equals(data)
                            || status != BluetoothGatt.GATT_SUCCESS) {
                        boolean hasNotified = button.hasNotified;
                        button.device.disconnect();
                        button.busy = false;
                        if (hasNotified) {
                            button.device.connect();
                        }
                    }
                }

                if (data instanceof Runnable && status == BluetoothGatt.GATT_SUCCESS) {
                    ((Runnable) data).run();
                }
                if (data instanceof Runnable[]) {
                    Runnable[] callbacks = (Runnable[]) data;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (callbacks.length >= 1 && callbacks[0] != null) {
                            callbacks[0].run();
                        }
                    } else {
                        if (callbacks.length >= 2 && callbacks[1] != null) {
                            callbacks[1].run();
                        }
                    }
                }
            }
        }

        /**
         * Handles read results. A name read updates the stored name when it changed and, in stage
         * 0, goes on to read the config characteristic; a config read goes to handleStatusMessage;
         * a button-characteristic read is treated as an event only in stage 2. Failed reads are
         * ignored.
         */
        @Override
        public void onCharacteristicComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] value = characteristic.getValue();
                if (characteristic.getUuid().equals(DEVICE_NAME_CHAR_UUID)) {
                    final String newname = new String(value);
                    if (!newname.equals(button.name)) {
                        button.name = newname;
                        deviceStore.updateButtonName(button);
                    }
                    // When the name yields a number, disconnectRequested is set and the number is
                    // passed to the listener's onRssiChanged.
                    if (button.parseNameNumber() != null) {
                        button.disconnectRequested = true;
                        if (button.listenerProxy != null) {
                            button.listenerProxy.onRssiChanged(button, button.parseNameNumber());
                        }
                    }
                    if (stage == 0) {
                        button.device.readCharacteristic(button.writeCharacteristic);
                    }
                } else if (characteristic.getUuid().equals(CONFIG_CHAR_UUID)) {
                    handleStatusMessage(value);
                } else if (characteristic.getUuid().equals(BUTTON_CHAR_UUID)) {
                    if (stage == 2) {
                        handleButtonEvent(characteristic.getValue());
                    }
                }
            }
        }

        /**
         * Notifications are dropped while clockSynced is false, which handleDisconnect sets, or
         * after removal. In stage 2, the button characteristic delivers the verification reply
         * (first byte 0x40) or button events; the config characteristic is handled in every stage.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            scanner.log.logBytes(getDevice().getAddress(), "notify", value);
            if (!button.clockSynced || button.forgotten) {
                return;
            }
            if (value.length == 0) {
                return;
            }
            if (stage == 2 && characteristic.getUuid().equals(BUTTON_CHAR_UUID)) {
                if (value[0] == 0x40) {
                    verifyResponse(value);
                } else {
                    handleButtonEvent(value);
                }
            }
            if (characteristic.getUuid().equals(CONFIG_CHAR_UUID)) {
                handleConfigNotification(value);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (button.listenerProxy != null) {
                button.listenerProxy.onRemoteRssiRead(button, rssi, status);
            }
        }

        /**
         * Orders events by boot counter, then press counter, then the set of event indexes already
         * seen for that press. For example, with stored boot 3, press 10 and mask 0b0010, an event
         * at boot 3, press 10 with index 1 is old and one with index 2 is new. Index -1 skips the
         * mask, so equal counters count as new.
         */
        private boolean isNewerEvent(int eventIndex, int pressCounter, int bootCounter) {
            if (button.bootCounter < bootCounter) {
                return true;
            } else if (button.bootCounter > bootCounter) {
                return false;
            }
            if (button.pressCounter < pressCounter) {
                return true;
            } else if (button.pressCounter > pressCounter) {
                return false;
            } else {
                if (eventIndex != -1 && (button.lastValues & (1 << eventIndex)) != 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        /**
         * Only fires when a listener is attached, and the boot-counter event is logged only in
         * that case.
         */
        private void notifyBootChanged(final int oldBootCounter, final int newBootCounter) {
            if (button.listenerProxy != null) {
                button.listenerProxy.onBootCounterChanged(button, oldBootCounter, newBootCounter);
                logEvent(new BootCounterUpdatedEvent(getDeviceInfo(), getAppInfo(), new BootCounterUpdatedEvent.BootCounterUpdatedData(button.getAddress(), button.parseNameNumber(), oldBootCounter, newBootCounter)));
            }
        }

        /**
         * Handles a 15-byte button event: byte 0 is the type, bytes 1 to 3 the press counter and 4
         * to 6 the boot counter (both 24-bit little-endian), bytes 7 to 10 a 32-bit value, and
         * bytes 11 to 14 the first four bytes of SHA-256 over bytes 0 to 10 followed by the
         * session nonce. Events are dropped until pendingConnect is set.
         */
        private void handleButtonEvent(byte[] data) {
            if (data.length != 15) {
                return;
            }
            logHex(data, 0, data.length, "button char2");
            MessageDigest messageDigest = ByteUtils.sha256Digest();
            messageDigest.update(data, 0, 11);
            messageDigest.update(button.sessionNonce);
            byte[] hash = messageDigest.digest();
            boolean match = true;
            for (int i = 0; i < 4; i++) {
                if (hash[i] != data[11 + i]) {
                    match = false;
                }
            }
            if (!button.pendingConnect) {
                return;
            }

            // Counter bytes 0x2C, 0x01, 0x00 give 0x012C = 300.
            int counter = (data[1] & 0xff) | (data[2] & 0xff) << 8 | (data[3] & 0xff) << 16;
            byte type = data[0];
            int bootCounter = (data[4] & 0xff) | (data[5] & 0xff) << 8 | (data[6] & 0xff) << 16;
            int p = (data[7] & 0xff) | (data[8] & 0xff) << 8 | (data[9] & 0xff) << 16 | (data[10] & 0xff) << 24;
            // Type 32 reports the counter field as the button's MTU and is passed on without the
            // hash or counter checks.
            if (type == 32) {
                button.mtu = counter;
                ButtonListener proxy = button.listenerProxy;
                if (proxy != null) {
                    proxy.onConnectionStatus(button, counter);
                }
                return;
            }
            if (type != 0x60 && type != 0x70) {
                if (type == 0x68) {
                    return;
                }
                // Bit 0x10 marks an up event and the low nibble holds the event code. For type
                // 0x1A, isUpEvent is true and the code is 10; since 10 >> 3 is 1 it is a combined
                // event, bit 2 is clear so the down callback still runs, and bit 1 set with bit 0
                // clear makes it a single click at index 0.
                boolean isUpEvent = (type & 0x10) != 0;
                boolean isCrazyClick = (type & 0x80) != 0;
                int eventCode = type & 0xF;
                synchronized (eventLock) {
                    buttonEventCount++;
                }
                String[] a = {"Button up", "Button down", "Single click timeout", "Hold timeout"};
                // Low two bits: 0 up, 1 down, 2 single click timeout, 3 hold timeout; bit 3 marks a combined up event
                int eventIndex = eventCode & 3;
                boolean skipButtonDown = false;
                boolean isSingleClick = false;
                boolean isDoubleClick = false;
                boolean skipHold = false;
                if (eventCode >> 3 != 0) {
                    skipButtonDown = (eventCode & 4) != 0;
                    isSingleClick = (eventCode & 2) != 0 && (eventCode & 1) == 0;
                    isDoubleClick = (eventCode & 2) != 0 && (eventCode & 1) == 1;
                    eventIndex = 0;
                } else if (eventIndex == 3 && eventCode == 7) {
                    skipHold = true;
                }
                // Only events that pass the hash check and are newer change state; the seen mask
                // restarts whenever either counter moves, and the counters are saved before the
                // listener runs.
                if (match && isNewerEvent(eventIndex, counter, bootCounter)) {
                    if (button.bootCounter != bootCounter || button.pressCounter != counter) {
                        button.lastValues = 0;
                    }
                    button.lastValues |= 1 << eventIndex;
                    if (button.bootCounter != bootCounter) {
                        notifyBootChanged(button.bootCounter, bootCounter);
                    }
                    button.pressCounter = counter;
                    button.bootCounter = bootCounter;
                    deviceStore.updateCounters(button);
                    ButtonListener proxy = button.listenerProxy;
                    if (proxy != null) {
                        if (eventIndex == 0) {
                            proxy.onButtonEvent(button, isUpEvent, p, true, false);
                            if (!skipButtonDown) {
                                proxy.onButtonDown(button, isUpEvent, p, true, false);
                                if (isSingleClick) {
                                    proxy.onButtonEventExtended(button, isUpEvent, p, true, false, false);
                                    logEvent(new ButtonClickEvent(getDeviceInfo(), getAppInfo(), new ButtonClickEvent.ButtonClickData("CLICK", button.getAddress(), button.parseNameNumber())));
                                }
                            }
                            if (isSingleClick) {
                                proxy.onButtonUp(button, isUpEvent, p, true, false);
                            }
                            if (isDoubleClick) {
                                proxy.onButtonUp(button, isUpEvent, p, false, true);
                                proxy.onButtonEventExtended(button, isUpEvent, p, false, true, false);
                                logEvent(new ButtonClickEvent(getDeviceInfo(), getAppInfo(), new ButtonClickEvent.ButtonClickData("DOUBLE_CLICK", button.getAddress(), button.parseNameNumber())));
                            }
                        } else if (eventIndex == 1) {
                            proxy.onButtonEvent(button, isUpEvent, p, false, true);
                        } else if (eventIndex == 2) {
                            proxy.onButtonUp(button, isUpEvent, p, true, false);
                            proxy.onButtonEventExtended(button, isUpEvent, p, true, false, false);
                            logEvent(new ButtonClickEvent(getDeviceInfo(), getAppInfo(), new ButtonClickEvent.ButtonClickData("CLICK", button.getAddress(), button.parseNameNumber())));
                        } else if (eventIndex == 3) {
                            proxy.onButtonDown(button, isUpEvent, p, false, true);
                            if (!skipHold) {
                                proxy.onButtonEventExtended(button, isUpEvent, p, false, false, true);
                                logEvent(new ButtonClickEvent(getDeviceInfo(), getAppInfo(), new ButtonClickEvent.ButtonClickData("HOLD", button.getAddress(), button.parseNameNumber())));
                            }
                        }
                    }

                    // After a completed click (single, double or single-click timeout), the
                    // button's counters are sent back to it.
                    if (eventIndex == 0 && (isSingleClick || isDoubleClick) || eventIndex == 2) {
                        sendButtonState();
                    }
                }
                return;
            }
            // Type 0x60 is the authenticated form, checked for hash and freshness with index -1;
            // type 0x70 skips those checks. Both decode connection parameters from the 32-bit
            // value: with bit 0 clear, interval is bits 1 to 8, latency bits 9 to 17 and timeout
            // bits 18 to 29; with it set, interval is bits 1 to 12, latency bits 13 to 19 and
            // timeout bits 20 to 31.
            boolean synchronous = false;
            if (type == 0x60) {
                synchronous = true;
            }
            if (synchronous && (!match || !isNewerEvent(-1, counter, bootCounter))) {
                return;
            }
            int interval, latency, timeout;
            if ((p & 1) == 0) {
                interval = (p >> 1) & 0xFF;
                latency = (p >> 9) & 0x1FF;
                timeout = (p >> 18) & 0xFFF;
            } else {
                interval = (p >> 1) & 0xFFF;
                latency = (p >> 13) & 0x7F;
                timeout = (p >> 20) & 0xFFF;
            }
            if (synchronous) {
                // Backoff is interval * 1.25 * (latency + 1), so interval 80 with latency 4 gives
                // 500; the triples 1,1,1 and 2,2,2 leave the backoff unchanged.
                if ((interval != 1 || latency != 1 || timeout != 1) && (interval != 2 || latency != 2 || timeout != 2)) {
                    button.device.setBackoff((int) (interval * 1.25 * (latency + 1)));
                }
                if (button.bootCounter != bootCounter) {
                    notifyBootChanged(button.bootCounter, bootCounter);
                }
            } else {
                byte[] timeInc = new byte[] {data[11], data[12], data[13], data[14]};
            }
        }

        /**
         * Sends the press counter, boot counter and seen mask, signed when a session exists, to
         * buttons with no parsed number or a number of 19 (0x13) or more.
         */
        private void sendButtonState() {
            Integer buttonNumber = button.parseNameNumber();
            if (buttonNumber == null || buttonNumber >= 0x13) {
                ThreeIntPart threeIntPart = new ThreeIntPart();
                threeIntPart.firstValue = button.pressCounter;
                threeIntPart.secondValue = button.bootCounter;
                threeIntPart.thirdValue = button.lastValues;
                send(button, threeIntPart, true, null);
            }
        }

        /**
         * Evaluates a status message, from a config read or a stage 0 notification. For status1
         * and status2, bytes 9 to 16 become lastStatus and, for a verified button, the message
         * counts as authentic if the first three bytes of SHA-256 over bytes 0 to 13 plus the
         * nonce equal bytes 14 to 16, or those over bytes 0 to 16 plus the nonce equal bytes 17 to
         * 19.
         */
        private void handleStatusMessage(byte[] data) {
            logHex(data, 0, data.length, "char1 startup");
            if (data.length < 20) {
                button.notifyPairing(2, button.isVerified);
                return;
            }
            // Clearing timestamp stops onDisconnected from applying its early-drop rule once any
            // status has arrived.
            button.timestamp = 0;
            // Buttons numbered below 4 use the older status opcodes 4..7
            int status1 = 4;
            int status2 = 5;
            int status3 = 6;
            int status4;
            boolean fail = true;
            Integer buttonNumber = button.parseNameNumber();
            if (buttonNumber != null && buttonNumber < 4) {
                status4 = 7;
            } else {
                status1 = 64;
                status2 = 65;
                status3 = 66;
                status4 = 67;
            }
            if (data[0] == status1 || data[0] == status2) {
                button.firmwareUpdating = (data[1] >> 2 & 1) != 0;
                lastStatus = Arrays.copyOfRange(data, 9, 17);
                if (button.isVerified) {
                    MessageDigest messageDigest = ByteUtils.sha256Digest();
                    messageDigest.update(data, 0, 14);
                    messageDigest.update(button.sessionNonce);
                    // digest resets the MessageDigest, so the second update starts a new hash
                    // instead of extending the first.
                    byte[] hash = ByteUtils.copyOf(messageDigest.digest(), 3);

                    messageDigest.update(data, 0, 17);
                    messageDigest.update(button.sessionNonce);
                    byte[] hash2 = ByteUtils.copyOf(messageDigest.digest(), 3);

                    if (Arrays.equals(Arrays.copyOfRange(data, 17, 20), hash2) || Arrays.equals(Arrays.copyOfRange(data, 14, 17), hash)) {
                        fail = false;
                    }
                }
            }
            if (data[0] == status3 || data[0] == status4) {
                button.firmwareUpdating = (data[1] & 1) == 1;
            }
            // Stage 0 decisions for status1 or status2: an authenticated verified button with bit
            // 0 of byte 1 clear and a number of 11 or more (or none) gets a ByteFlagBlock with
            // value 0; with that bit set it continues through startVerification. Otherwise status2
            // starts a new pairing, status1 fails with code 7, and any other opcode gets the
            // ByteFlagBlock.
            if (stage == 0) {
                if (data[0] != status3 && data[0] != status4) {
                    if (button.isVerified && !fail) {
                        if ((data[1] & 1) == 0 && (buttonNumber == null || buttonNumber >= 11)) {
                            ByteFlagBlock r = new ByteFlagBlock();
                            r.flagValue = 0;
                            button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            sendSimple(button, r);
                        } else if (data[0] != status1 && data[0] != status2) {
                            button.notifyPairing(2, true);
                        } else {
                            startVerification(data);
                        }
                    } else if (data[0] == status2) {
                        sendPairingRequest(button.clientConfigDescriptor);
                    } else if (data[0] == status1) {
                        button.notifyPairing(7, button.isVerified);
                    } else {
                        ByteFlagBlock r = new ByteFlagBlock();
                        r.flagValue = 0;
                        button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        sendSimple(button, r);
                    }
                } else {
                    // status3 and status4 always end in a new pairing request; status4 first sends
                    // an EmptyBlock with reason 10 when already bonded, or else requests a bond
                    // and pauses 3 s.
                    if (data[0] == status4) {
                        BluetoothDevice btDevice = button.device.btDevice;
                        if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            sendWithEncryption(button, new EmptyBlock(), false);
                            button.retryCount = 10;
                        } else {
                            btDevice.createBond();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                LOG.error("", e);
                            }
                        }
                    }
                    sendPairingRequest(button.clientConfigDescriptor);
                }
            }
        }
    }


    /**
     * Returns a snapshot copy, so the caller can iterate it while buttons are added or removed.
     */
    public List<FlicButton> getKnownButtons() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    public boolean isScanning() {
        return this.scanner.isScanningActive();
    }

    /**
     * Scans for the button service and filters every hit before reporting it. Each callback object
     * keeps its own seen map, so each startScan call reports devices afresh.
     */
    public void startScan() {
        scanner.log.logMessage(null, "u start scan");
        scanner.startScan(new BluetoothScanner.ScanListener() {
            private HashMap<String, Pair<Boolean, Integer>> seen = new HashMap<>();
            private final ArrayList<Runnable> pendingSyncs = new ArrayList<>();

            @Override
            public boolean shouldRetryScan() {
                return defaultListener.shouldContinueScan();
            }

            @Override
            public void onDeviceFound(final BluetoothScanner.ManagedDevice device, final int rssi, byte[] data, String name, ArrayList<Pair<UUID, byte[]>> serviceData, ArrayList<Pair<Short, byte[]>> dataOfManufacturer) {
                // Name rules: at least 8 characters, starting with f or F, followed by three
                // digits; the advertisement name is used when present and the cached device name
                // otherwise.
                if (scanThreshold != 0 && rssi < scanThreshold) {
                    return;
                }
                if (name == null) {
                    name = device.getName();
                }
                if (name == null || name.length() < 8) {
                    return;
                }
                if (name.toLowerCase().charAt(0) != 'f') {
                    return;
                }
                if (!ByteUtils.isDigit(name.charAt(1))) {
                    return;
                }
                if (!ByteUtils.isDigit(name.charAt(2))) {
                    return;
                }
                if (!ByteUtils.isDigit(name.charAt(3))) {
                    return;
                }

                // Vendor data is accepted from 13-byte service data for the button service or from
                // 16-byte manufacturer data with company id 783, both starting with byte 0;
                // manufacturer data overrides service data because its loop runs second. An
                // advertisement index above 2 drops the hit.
                AdvertisementPacket advertData = null;
                for (Pair<UUID, byte[]> serviceDatum : serviceData) {
                    if (serviceDatum.first.equals(FLIC_SERVICE_UUID) && serviceDatum.second.length == 13 && serviceDatum.second[0] == 0) {
                        advertData = new AdvertisementPacket(serviceDatum.second);
                    }
                }
                for (Pair<Short, byte[]> serviceDatum : dataOfManufacturer) {
                    if (serviceDatum.first == 783 && serviceDatum.second.length == 16 && serviceDatum.second[0] == 0) {
                        advertData = new AdvertisementPacket(serviceDatum.second);
                    }
                }
                if (advertData != null && advertData.advIndex > 2) {
                    return;
                }
                // The three digits form the button number, so "F123xxxx" gives 123; characters 4
                // to 7 are parsed into the low part of the MAC address.
                final int buttonNum = ((name.charAt(1) - '0') * 100) + ((name.charAt(2) - '0') * 10) + (name.charAt(3) - '0');
                String llBdAddr = ByteUtils.parseMacAddress(name.substring(4, 8));
                if (llBdAddr == null) {
                    return;
                }
                // Buttons numbered 12 or more must carry vendor data, and the full MAC address
                // built from its prefix (or the fixed default prefix) plus the name part must
                // equal the address that was scanned, otherwise the hit is dropped.
                if (buttonNum >= 12 && advertData == null) {
                    LOG.error("Missing scan response data for button!");
                    return;
                }
                String bdAddress = (advertData != null ? advertData.getBdAddrPrefix() : "80:E4:DA") + ":" + llBdAddr;
                if (!device.getAddress().equals(bdAddress)) {
                    LOG.error("Corrupt advertisement! Got address " + device.getAddress() + " but should be " + bdAddress);
                    return;
                }
                final Pair<Boolean, Integer> previous = seen.get(device.getAddress());
                // A hit is reported again only when its name case or its ownership class differs
                // from the last report; privateMode is true only for a lower-case f.
                final boolean privateMode = name.charAt(0) == 'f';
                final int syncState = syncer.classifyMac(device.getAddress());
                if (previous != null && previous.first.booleanValue() == privateMode && previous.second.intValue() == syncState) {
                    return;
                }
                seen.put(device.getAddress(), new Pair<>(privateMode, syncState));

                final long startNanos = System.nanoTime();
                // Classes 2 and 3 trigger a refresh of the MAC ranges, with a re-check once it
                // completes. Whenever the callback is replaced, pending checks are kept in
                // pendingSyncs, and onRangesUpdated runs and clears all of them at once.
                if (syncState == 2 || syncState == 3) {
                    final Runnable onSynced = new Runnable() {
                        @Override
                        public void run() {
                            scanner.log.logMessage(device.getAddress(), "syncd");
                            if (isScanning()) {
                                // The re-check only acts while scanning and within 30 s of the
                                // hit, and only if the seen map still holds class 2 or 3 for the
                                // device; then a device now classed 0 is reported as found, while
                                // buttons numbered 12 or more get onScanResult with false for
                                // class 2 and true for class 1.
                                if (System.nanoTime() - startNanos < 30 * 1000000000L) {
                                    Pair current = seen.get(device.getAddress());
                                    if (((Integer) current.second).intValue() != 2 && ((Integer) current.second).intValue() != 3) {
                                        return;
                                    }
                                    int syncState = syncer.classifyMac(device.getAddress());
                                    if (syncState == 0) {
                                        scanner.log.logMessage(device.getAddress(), "now owned");
                                        reportButton(device, rssi, privateMode, buttonNum);
                                    } else if (syncState == 2 && buttonNum >= 12) {
                                        defaultListener.onScanResult(device.getAddress(), false);
                                    } else if (syncState == 1 && buttonNum >= 12) {
                                        defaultListener.onScanResult(device.getAddress(), true);
                                    }
                                }
                            }
                        }
                    };
                    synchronized (pendingSyncs) {
                        pendingSyncs.add(onSynced);
                    }
                    syncer.onRangesUpdated = new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Runnable> toRun;
                            synchronized (pendingSyncs) {
                                toRun = new ArrayList<>(pendingSyncs);
                                pendingSyncs.clear();
                            }
                            for (Runnable r : toRun) {
                                r.run();
                            }
                        }
                    };
                    syncer.onRangesFailed = new Runnable() {
                        @Override
                        public void run() {
                            if (isScanning()) {
                                if (listener != null) {
                                    listener.onScanFinished();
                                }
                                if (defaultListener != null) {
                                    defaultListener.onScanFinished();
                                }
                            }
                        }
                    };
                    scanner.log.logMessage(device.getAddress(), "syncing");
                    // If the refresh cannot start, a class-2 button numbered 12 or more is
                    // reported as a negative result at once.
                    if (!syncer.refreshRanges()) {
                        if (syncState == 2 && buttonNum >= 12) {
                            defaultListener.onScanResult(device.getAddress(), false);
                        }
                    }
                }
                // Class 0 is reported immediately; class 1 is passed to defaultListener only for
                // buttons numbered 12 or more.
                if (syncState == 0) {
                    scanner.log.logMessage(device.getAddress(), "owned");
                    reportButton(device, rssi, privateMode, buttonNum);
                } else if (syncState == 1 && buttonNum >= 12) {
                    defaultListener.onScanResult(device.getAddress(), true);
                }
            }

            // Reporting runs on the main thread, and the listeners are called only if scanning is
            // still active by then.
            private void reportButton(final BluetoothScanner.ManagedDevice device, final int rssi, final boolean privateMode, final int buttonNum) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        logEvent(new ButtonDiscoveredEvent(getDeviceInfo(), getAppInfo(), new ButtonDiscoveredEvent.ButtonDiscoveredData(device.getAddress(), buttonNum, rssi, privateMode)));
                        if (isScanning()) {
                            if (listener != null) {
                                listener.onScanDevice(device.getAddress(), rssi, privateMode, buttonNum);
                            }
                            if (defaultListener != null) {
                                defaultListener.onScanDevice(device.getAddress(), rssi, privateMode, buttonNum);
                            }
                        }
                    }
                });
            }
        }, new UUID[]{FLIC_SERVICE_UUID});
    }

    public DiscoveryConnector getScanWizard() {
        return DiscoveryConnector.getInstance();
    }

    public void stopScan() {
        scanner.stopScan();
    }

    /**
     * The address is upper-cased to match the map keys; an unknown address creates a button and
     * inserts it into the store, so this call has side effects even for a simple lookup.
     */
    public FlicButton getButton(String address) {
        FlicButton newDevice;
        address = address.toUpperCase();
        synchronized (devices) {
            newDevice = devices.get(address);
            if (newDevice == null) {
                newDevice = new FlicButton(this, scanner.getDevice(address));
                devices.put(address, newDevice);
                deviceStore.insertButton(newDevice);
            }
        }
        return newDevice;
    }

    public boolean hasButton(String address) {
        address = address.toUpperCase();
        synchronized (devices) {
            return devices.containsKey(address);
        }
    }


    /**
     * Tears the button down under its lock: drops HID, closes GATT, removes it from the map and
     * the store, and sets forgotten, which the GATT callbacks check before acting.
     * ensureNotForgotten runs first, before any of these steps.
     */
    public void removeButton(final FlicButton button) {
        synchronized (button) {
            button.ensureNotForgotten();
            setProfileConnection(button.getAddress(), false);
            button.device.close();
            synchronized (devices) {
                devices.remove(button.address);
            }
            deviceStore.deleteButton(button);
            button.forgotten = true;
            button.connectedAndInitialized = false;
        }
    }


    /**
     * Maps the device's raw state 0, 1 or 2 to the public constants; a link in state 2 still reads
     * as connecting until onReady has run.
     */
    int getConnectionState(FlicButton button) {
        switch (button.device.getState()) {
            case 0:
                return FlicButton.STATE_DISCONNECTED;
            case 1:
                return FlicButton.STATE_CONNECTING;
            case 2:
                if (button.connectedAndInitialized) {
                    return FlicButton.STATE_CONNECTED;
                } else {
                    return FlicButton.STATE_CONNECTING;
                }
            default:
                return FlicButton.STATE_DISCONNECTED;
        }
    }

    /**
     * send and sendSimple sign whenever both a session key and nonce exist; sendSimple never
     * batches and has no callback.
     */
    private static void send(FlicButton button, Command payload, boolean batch, Object callback) {
        sendPayload(button, payload, button.sessionKey != null && button.sessionNonce != null, batch, callback);
    }

    private static void sendSimple(FlicButton button, Command payload) {
        sendPayload(button, payload, button.sessionKey != null && button.sessionNonce != null, false, null);
    }

    /**
     * Uses the given signing flag regardless of session state; every call here passes false, so
     * pairing and bond packets go unsigned.
     */
    private static void sendWithEncryption(FlicButton button, Command payload, boolean encrypted) {
        sendPayload(button, payload, encrypted, false, null);
    }

    /**
     * Writes the payload to the config characteristic. A signed packet gets the low byte of the packet
     * counter and the first four bytes of a hash over payload, counter, random token and session nonce.
     */
    private static void sendPayload(FlicButton button, Command payload, boolean signed, boolean batch, Object callback) {
        // Buttons numbered 8 or lower never get batched writes.
        Integer buttonNum = button.parseNameNumber();
        if (buttonNum != null && button.parseNameNumber() <= 8) {
            batch = false;
        }
        if (!signed) {
            button.device.enqueueCharacteristic(button.writeCharacteristic, payload.toBytes(), batch, callback);
        } else {
            MessageDigest messageDigest = ByteUtils.sha256Digest();
            // Each signed packet consumes one counter value. The hashed buffer is packet, 4
            // counter bytes, the 8-byte randomToken and the 12-byte nonce, so a 3-byte packet
            // hashes 27 bytes and goes out as 8 bytes: the packet, the counter's low byte and 4
            // hash bytes.
            int index = button.packetCounter++;
            byte packet[] = payload.toBytes();

            byte buffer[] = new byte[packet.length + 4 + 8 + 12];
            for (int i = 0; i < packet.length; i++) {
                buffer[i] = packet[i];
            }
            byte counterBytes[] = new byte[] {
                    (byte) index, (byte) (index >> 8), (byte) (index >> 16), (byte) (index >> 24)
            };
            for (int i = 0; i < counterBytes.length; i++) {
                buffer[packet.length + i] = counterBytes[i];
            }
            for (int i = 0; i < button.randomToken.length; i++) {
                buffer[packet.length + 4 + i] = button.randomToken[i];
            }
            for (int i = 0; i < button.sessionNonce.length; i++) {
                buffer[packet.length + 4 + button.randomToken.length + i] = button.sessionNonce[i];
            }
            messageDigest.update(buffer);
            byte[] hash = messageDigest.digest();

            byte[] writeData = new byte[packet.length + 5];
            for (int i = 0; i < packet.length; i++)
                writeData[i] = packet[i];
            writeData[packet.length] = counterBytes[0];
            for (int i = 0; i < 4; i++)
                writeData[packet.length + 1 + i] = hash[i];
            button.device.enqueueCharacteristic(button.writeCharacteristic, writeData, batch, callback);
        }
    }

    /**
     * Cleans up after a disconnect: stops event handling, records reason 13 if an unlock request
     * was pending and cancels it, closes any sync request with onDone, and cancels maintenance. A
     * firmware update in progress fails with 27 after closing GATT and reconnecting when wanted.
     * The final retryCount is reported to the listener and the event log.
     */
    private void handleDisconnect(final FlicButton button, boolean disconnected) {
        button.clockSynced = false;
        button.connectedAndInitialized = false;
        button.disconnectRequested = false;
        if (button.lastUpdateTime != 0) {
            button.retryCount = 13;
        }
        button.lastUpdateTime = 0;
        if (button.cryptoSession != null) {
            button.cryptoSession.cancel(false);
        }
        button.pendingIntent = null;
        if (button.intentCallback != null) {
            try {
                button.intentCallback.onDone();
            } catch (Exception e) {
                LOG.error("Exception in onFail callback: " + e);
            }
        }
        button.intentCallback = null;
        if (button.timeoutTask != null) {
            mainHandler.removeCallbacks(button.timeoutTask);
            button.timeoutTask = null;
        }
        if (button.progressCallback != null) {
            button.releaseButtonMode(4);
            FlicButton.ProgressCallback callback = button.progressCallback;
            button.progressCallback = null;
            setProfileConnection(button.getAddress(), false);
            button.device.close();
            if (button.hasNotified) {
                button.device.connect();
            }
            logEvent(new SoftwareUpdateFailedEvent(getDeviceInfo(), getAppInfo(), new SoftwareUpdateFailedEvent.SoftwareUpdateFailedData(button.getAddress(), button.parseNameNumber(), button.progressValue, 27)));
            callback.onFailure(27);
        }
        // The link is also closed here when disconnectDevice was waiting for its final write
        // (busy) and no reconnect is wanted.
        if (disconnected || button.busy && !button.hasNotified) {
            button.device.disconnect();
        }
        if (button.listenerProxy != null) {
            button.listenerProxy.onBatteryLevel(button, button.retryCount, button.hasNotified);
        }
        logEvent(new ButtonDisconnectedEvent(getDeviceInfo(), getAppInfo(), new ButtonDisconnectedEvent.ButtonDisconnectedData(button.getAddress(), button.parseNameNumber(), button.retryCount)));
    }

    /**
     * Table of four connection values per level; levels 1 to 4 have their own rows and any other
     * level gets the last row. sendSettings picks the row by button mode and sendTimingUpdate by
     * the requested level.
     */
    PackedFourValues getConnectionParams(int connectionLevel) {
        PackedFourValues params = new PackedFourValues();
        if (connectionLevel == 2) {
            params.valueA = 70;
            params.valueB = 80;
            params.valueC = 19;
            params.valueD = 500;
        } else if (connectionLevel == 3) {
            params.valueA = 20;
            params.valueB = 24;
            params.valueC = 39;
            params.valueD = 300;
        } else if (connectionLevel == 1) {
            params.valueA = 100;
            params.valueB = 110;
            params.valueC = 29;
            params.valueD = 1000;
        } else if (connectionLevel == 4) {
            params.valueA = 33;
            params.valueB = 34;
            params.valueC = 0;
            params.valueD = 400;
        } else {
            params.valueA = 224;
            params.valueB = 230;
            params.valueC = 13;
            params.valueD = 806;
        }
        return params;
    }

    /**
     * Returns a new array on each call; onReady compares lastStatus with it to decide whether the
     * initial config must be sent.
     */
    byte[] getDefaultKey() {
        return new byte[]{(byte) 131, 41, 52, -42, 116, -92, 29, -43};
    }

    /**
     * Config record sent by onReady on setup and by disconnectDevice just before a planned
     * disconnect.
     */
    CompositeRecord getInitConfig() {
        CompositeRecord config = new CompositeRecord();
        config.footer.flagsFirst = new FlagsByte(false, 1, 0, 0, 0);
        config.footer.flagsSecond = new FlagsByte(false, 1, 1, 1, 2);
        config.footer.flagsThird = new FlagsByte(false, 0, 0, 0, 0);
        config.footer.flagsFourth = new FlagsByte(true, 3, 1, 1, 2);
        config.footer.flagsFifth = new FlagsByte(false, 0, 0, 0, 0);
        config.footer.enabled = true;
        config.checksum.first = true;
        config.checksum.second = false;
        config.checksum.third = false;
        config.segments[0].tag = 0;
        config.segments[0].value = 10;
        config.segments[1].tag = 6;
        config.segments[1].value = 30;
        config.segments[2].tag = 12;
        config.segments[2].value = 4095;
        return config;
    }

    /**
     * Sends a firmware image in 14-byte chunks. It fails with 26 while another update runs, 25
     * when the button is not ready and 28 for images under 148 bytes. The first four bytes are
     * read as the value logged and stored in progressValue. The result arrives later as config
     * opcode 3.
     */
    void sendChunked(final FlicButton button, byte[] data, final FlicButton.ProgressCallback callback) {
        synchronized (button) {
            int error = 0;
            if (button.progressCallback != null) {
                error = 26;
            } else if (!button.connectedAndInitialized) {
                error = 25;
            } else if (data.length < 148) {
                error = 28;
            }
            if (error != 0) {
                callback.onFailure(error);
                return;
            }
            button.progressCallback = callback;
            int count = ByteUtils.readInt(data, 0);
            logEvent(new SoftwareUpdateInitiatedEvent(getDeviceInfo(), getAppInfo(), new SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData(button.getAddress(), button.parseNameNumber(), count)));

            button.progressValue = count;
            button.acquireButtonMode(4);
            button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            LengthPart marker = new LengthPart();
            marker.length = data.length;
            sendSimple(button, marker);

            // 14-byte chunks; every 50th chunk is written unbatched
            int i = 0;
            int lastPercent = 0;
            while (i < data.length) {
                final byte[] packet = new byte[Math.min(data.length - i, 14)];
                System.arraycopy(data, i, packet, 0, packet.length);
                ByteArrayPart chunkSplit = new ByteArrayPart();
                chunkSplit.data = packet;
                // Progress is min((i + 14) * 99 / length, 99), and a callback is attached only
                // when it changes; for 1400 bytes, i = 686 gives 49. Chunks 0, 50, 100 and so on
                // are written unbatched, the rest batched.
                final int percent = Math.min((i + 14) * 99 / data.length, 99);
                send(button, chunkSplit, i / 14 % 50 != 0, percent == lastPercent ? null : new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(percent);
                        }
                    }
                });
                i += packet.length;
                lastPercent = percent;
            }
            sendSimple(button, new EmptyPart());
        }
    }

    /**
     * Refreshes the button mode first, so the connection parameters sent match the current mode.
     */
    void sendSettings(final FlicButton button) {
        SettingsBlock settings = new SettingsBlock();
        button.updateButtonMode();
        settings.header = getConnectionParams(button.currentButtonMode);
        settings.code = 511;
        settings.flag3 = true;
        settings.flag1 = true;
        settings.flag2 = true;
        sendSimple(button, settings);
    }

    /**
     * Marks the button as wanted (hasNotified), which the disconnect paths use to decide whether
     * to reconnect, attaches a fresh GattCallback and starts connecting. Buttons not yet paired
     * are written to the store first.
     */
    void connectDevice(final FlicButton button) {
        synchronized (button) {
            scanner.log.logMessage(button.getAddress(), "c");
            if (!button.paired) {
                deviceStore.insertButton(button);
            }
            button.hasNotified = true;
            GattCallback callback = new GattCallback(button);
            button.device.attachCallback(callback);
            button.device.connect();
            button.connecting = true;
        }
    }

    /**
     * Clears the wish to stay connected. An initialized button is disconnected gracefully: HID is
     * dropped, the initial config is queued, and a NoOpCommand tagged Boolean.TRUE is sent;
     * onWriteComplete closes the link when that write finishes. A second call while busy sends
     * nothing more. An uninitialized button is disconnected at once.
     */
    void disconnectDevice(final FlicButton button) {
        synchronized (button) {
            scanner.log.logMessage(button.getAddress(), "d");
            if (button.forgotten) {
                return;
            }
            button.hasNotified = false;
            if (button.connectedAndInitialized) {
                if (!button.busy) {
                    setProfileConnection(button.getAddress(), false);
                    send(button, getInitConfig(), true, null);
                    send(button, new NoOpCommand(), false, Boolean.TRUE);
                    button.busy = true;
                }
            } else {
                button.device.disconnect();
            }
            button.connecting = false;
        }
    }

    /**
     * Stores the reason in retryCount, which later reaches the listener. hasNotified is read
     * before disconnectDevice clears it, so a button that was wanted reconnects when retry is
     * true.
     */
    void handleDisconnectReason(final FlicButton button, int reason, boolean retry) {
        synchronized (button) {
            scanner.log.logEntry(button.getAddress(), "dwr", "" + reason + " " + retry);
            button.retryCount = reason;
            boolean isConnected = button.hasNotified;
            disconnectDevice(button);
            if (isConnected && retry && !button.forgotten) {
                button.connect();
            }
        }
    }

    /**
     * Returns false when there is no GATT connection; otherwise the reading arrives later through
     * onReadRemoteRssi.
     */
    boolean readRssi(final FlicButton button) {
        synchronized (button) {
            if (button.device.getGatt() != null) {
                return button.device.getGatt().readRemoteRssi();
            }
            return false;
        }
    }

    void sendTimingUpdate(final FlicButton button, final int connectionLevel) {
        synchronized (button) {
            if (!button.connectedAndInitialized) {
                return;
            }
            PackedRecord timingRequest = new PackedRecord();
            timingRequest.packed = getConnectionParams(connectionLevel);
            ButtonManager.sendSimple(button, timingRequest);
        }
    }

    /**
     * Starts a signed sync exchange: the 32 bytes are split into indexed chunks of 11, 11 and 10
     * bytes, and the intent built here waits in pendingIntent until config opcode 4 adds the proof
     * and hands it to the callback. Nothing happens when the button is not initialized.
     */
    void sendSyncData(final FlicButton button, byte[] signatureBoundData, FlicButton.ButtonIntentCallback intentCallback) {
        synchronized (button) {
            if (!button.connectedAndInitialized) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("mac", button.address);
            intent.putExtra("button_uuid", button.verifiedId);
            intent.putExtra("serial_number", button.serialNumber);
            intent.putExtra("pubkey", ByteUtils.hexToBytes(button.curveKey));
            intent.putExtra("pubkey_signature", ByteUtils.base64ToBytes(button.curveKeySignature));
            intent.putExtra("name", button.name);
            intent.putExtra("h1", ByteUtils.bytesToHex(button.sessionKey));
            intent.putExtra("last_values", button.lastValues);
            intent.putExtra("press_counter_diff", button.pressCounterDiff);
            intent.putExtra("press_ounter", button.pressCounter);
            intent.putExtra("boot_counter", button.bootCounter);
            intent.putExtra("saved_connection_state", button.savedConnectionState);
            intent.putExtra("connection_parameters", button.connectionParameters);
            intent.putExtra("color", button.color);

            final IndexedPacket[] chunks = new IndexedPacket[3];
            chunks[0] = new IndexedPacket();
            chunks[0].index = 0;
            chunks[0].payloadData = Arrays.copyOfRange(signatureBoundData, 0, 11);
            chunks[1] = new IndexedPacket();
            chunks[1].index = 1;
            chunks[1].payloadData = Arrays.copyOfRange(signatureBoundData, 11, 22);
            chunks[2] = new IndexedPacket();
            chunks[2].index = 2;
            chunks[2].payloadData = Arrays.copyOfRange(signatureBoundData, 22, 32);
            button.pendingIntent = intent;
            button.intentCallback = intentCallback;

            button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            send(button, chunks[0], true, null);
            send(button, chunks[1], true, null);
            send(button, chunks[2], true, null);
        }
    }

    /**
     * Builds the same intent as sendSyncData, with the given bytes used directly as the proof,
     * without talking to the button.
     */
    Intent buildDeviceIntent(FlicButton button, byte[] signatureBoundData) {
        Intent intent = new Intent();
        intent.putExtra("mac", button.address);
        intent.putExtra("button_uuid", button.verifiedId);
        intent.putExtra("serial_number", button.serialNumber);
        intent.putExtra("pubkey", ByteUtils.hexToBytes(button.curveKey));
        intent.putExtra("pubkey_signature", ByteUtils.base64ToBytes(button.curveKeySignature));
        intent.putExtra("name", button.name);
        intent.putExtra("h1", ByteUtils.bytesToHex(button.sessionKey));
        intent.putExtra("last_values", button.lastValues);
        intent.putExtra("press_counter_diff", button.pressCounterDiff);
        intent.putExtra("press_ounter", button.pressCounter);
        intent.putExtra("boot_counter", button.bootCounter);
        intent.putExtra("saved_connection_state", button.savedConnectionState);
        intent.putExtra("connection_parameters", button.connectionParameters);
        intent.putExtra("color", button.color);
        intent.putExtra("proof", signatureBoundData);
        return intent;
    }

    /**
     * Sets the starting index and asks for the log header; the reply arrives as config opcode 5
     * and the data as opcode 6.
     */
    void requestBatteryLog(final FlicButton button, final int fromIndex) {
        synchronized (button) {
            if (!button.connectedAndInitialized) {
                return;
            }
            button.batteryLogRequestIndex = fromIndex;
            button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            ButtonManager.send(button, new NoPayloadPacket(), true, null);
        }
    }

    /**
     * Enables HID use and persists it, even when not connected. When initialized: a bonded button
     * whose GATT shows the HID service, with the stored HID flag and firmwareUpdating set,
     * connects the HID profile, otherwise a FlagsPacket is sent with flag2 as the inverse of
     * firmwareUpdating; an unbonded button connects HID when both visibility flags hold, else
     * sends a FlagsPacket with all three flags set.
     */
    void initializeDevice(final FlicButton button) {
        synchronized (button) {
            button.hidEnabled = true;
            deviceStore.updateHidFlags(button);
            boolean isHidDevice = isHidDevice(button.getAddress());
            boolean hidVisible = false;
            BluetoothGatt gatt2 = button.device.getGatt();
            if (gatt2 != null) {
                BluetoothGattService fwupdiptest = gatt2.getService(HID_SERVICE_UUID.getUuid());
                if (fwupdiptest != null) {
                    hidVisible = true;
                }
            }
            LOG.debug("connectedAndInitialized: " + button.connectedAndInitialized +
                    ", bonded: " + (button.device.btDevice.getBondState() == BluetoothDevice.BOND_BONDED) +
                    ", encrypted: " + button.firmwareUpdating +
                    ", class: " + button.device.btDevice.getBluetoothClass() +
                    " hidVisible: " + button.hidVisible +
                    ", isHid: " + isHidDevice +
                    ", hasHogpd: " + hidVisible);
            if (button.connectedAndInitialized) {
                if (button.device.btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (hidVisible && button.hidVisible && button.firmwareUpdating) {
                        LOG.debug("normal hid connect");
                        setProfileConnection(button.getAddress(), true);
                    } else {
                        button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        FlagsPacket settingsRequest = new FlagsPacket();
                        settingsRequest.flag1 = true;
                        settingsRequest.flag2 = !button.firmwareUpdating;
                        settingsRequest.flag3 = true;
                        ButtonManager.send(button, settingsRequest, true, null);
                    }
                } else if (button.hidVisible && hidVisible) {
                    setProfileConnection(button.getAddress(), true);
                } else {
                    button.device.writeDescriptor(button.clientConfigDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    FlagsPacket settingsRequest = new FlagsPacket();
                    settingsRequest.flag2 = true;
                    settingsRequest.flag1 = true;
                    settingsRequest.flag3 = true;
                    ButtonManager.send(button, settingsRequest, true, null);
                }
            } else {
                // For an uninitialized button nothing more is done here; onReady calls this method
                // again when hidEnabled is set.
                button.device.getState();
            }
        }
    }

    static PoicEvent.LibInfo getAppInfo() {
        return new PoicEvent.LibInfo("1");
    }

    static Event.Platform getDeviceInfo() {
        return new Event.Platform("android", Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER);
    }

    /**
     * Only crash, battery-log and the three software-update event types are queued for upload; any
     * other event passed in is not queued.
     */
    void logEvent(Event event) {
        if (event instanceof ButtonCrashEvent || event instanceof BatteryLogSampleEvent || event instanceof SoftwareUpdateInitiatedEvent || event instanceof SoftwareUpdateCompletedEvent || event instanceof SoftwareUpdateFailedEvent) {
            uploadQueue.enqueue(event);
        }
    }

    public int getScannerState() {
        return scanner.adapter.getState();
    }

    /**
     * Returns the zip export of the scanner's log for the given address.
     */
    public byte[] encodeLog(String address) {
        return scanner.log.exportZip(address);
    }
}
