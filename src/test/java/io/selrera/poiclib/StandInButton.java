package io.selrera.poiclib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.selrera.app.R;
import io.selrera.core.java.services.FlicManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A button for tests: it advertises, and its GATT table on Robolectric's Bluetooth shadows answers
 * what the app writes as the protocol code expects (pairing, the signed session, presses). The
 * vendor's unlock and MAC-range servers are a loopback stand-in sharing the button's key.
 * Like a real link, the button answers a write after the writer's current task, never in the
 * middle of it; its answers and presses arrive on the main looper as the test idles it.
 */
public class StandInButton extends BluetoothGattCallback implements AutoCloseable {

    private static final UUID BUTTON_SERVICE = UUID.fromString("f02adfc0-26e7-11e4-9edc-0002a5d5c51b");
    private static final UUID CONFIG_CHAR = UUID.fromString("cc7efce0-26e8-11e4-8fd2-0002a5d5c51b");
    private static final UUID BUTTON_CHAR = UUID.fromString("06053ec0-26e9-11e4-adc2-0002a5d5c51b");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final UUID GAP_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    private static final UUID DEVICE_NAME = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");

    public static final String ADDRESS = "80:E4:DA:12:34:56";
    // 'F' (public mode), button number 021, then the last three address bytes in URL-safe base64
    static final String NAME = "F021EjRW";
    private static final byte[] BUTTON_KEY = "button factory key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] BUTTON_ID = ByteUtils.hexToBytes("00112233445566778899AABBCCDDEEFF");

    final BluetoothGattService gap = new BluetoothGattService(GAP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattService buttons = new BluetoothGattService(BUTTON_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(DEVICE_NAME, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    final BluetoothGattCharacteristic config = characteristic(CONFIG_CHAR);
    final BluetoothGattCharacteristic button = characteristic(BUTTON_CHAR);
    final AtomicInteger signedCommands = new AtomicInteger();
    final AtomicReference<String> unlockPath = new AtomicReference<>();
    final byte[] r2 = ByteUtils.hexToBytes("0102030405060708");
    volatile byte[] r1;
    volatile boolean paired;
    private int presses;
    private BluetoothGattCallback app;
    private BluetoothGatt gatt;
    private final HttpServer vendor;
    final BluetoothDevice device;

    /** Starts the vendor's stand-in (the library's hosts point at it until close) and turns Bluetooth on. */
    public StandInButton() throws IOException {
        // the name, and the status message of an unpaired button ready to pair (65)
        name.setValue(NAME.getBytes(StandardCharsets.US_ASCII));
        config.setValue(message(65));
        gap.addCharacteristic(name);
        buttons.addCharacteristic(config);
        buttons.addCharacteristic(button);

        vendor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vendor.createContext("/api/v1/buttons/mac-addresses/ranges", exchange -> {
            long mac = ByteUtils.macToLong(ADDRESS);
            answer(exchange, "{\"global_ranges\":[],\"owned_ranges\":[{\"min\":" + (mac - 10) + ",\"max\":" + (mac + 10) + "}]}");
        });
        vendor.createContext("/api/v1/buttons/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            unlockPath.set(exchange.getRequestURI().getPath());
            try {
                JSONObject request = new JSONObject(body.toString("UTF-8"));
                byte[] r1 = ByteUtils.longToBytes(request.getLong("r1"));
                byte[] r2 = ByteUtils.longToBytes(request.getLong("r2"));
                answer(exchange, new JSONObject()
                        .put("h1", ByteUtils.bytesToHex(sessionHash(1, r1, r2)))
                        .put("h2", ByteUtils.bytesToHex(sessionHash(2, r1, r2)))
                        .put("h3", ByteUtils.bytesToHex(sessionHash(3, r1, r2)))
                        .put("r3", 42)
                        .put("mac_address", ADDRESS.toLowerCase())
                        .put("factory_serial", "AA0001")
                        .put("color", "white").toString());
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            }
        });
        vendor.start();
        HttpRequest.serverOverride = "http://127.0.0.1:" + vendor.getAddress().getPort();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
    }

    /**
     * ButtonManager is one per process and Robolectric runs every test in one process: binds it to
     * this test's application, Bluetooth adapter and vendor stand-in, as a new process would.
     */
    public static void startButtonLibrary(Context context, String appId, String appSecret) throws ReflectiveOperationException {
        unbindButtonLibrary();
        ButtonManager.init(context, appId, appSecret);
    }

    /** Unbinds ButtonManager, as the process's end would: the next start binds it afresh, knowing no buttons. */
    private static void unbindButtonLibrary() throws ReflectiveOperationException {
        Field boundTo = ButtonManager.class.getDeclaredField("context");
        boundTo.setAccessible(true);
        boundTo.set(ButtonManager.getInstance(), null);
    }

    private static byte[] sessionHash(int n, byte[] r1, byte[] r2) {
        MessageDigest md = ByteUtils.sha256Digest();
        md.update(BUTTON_KEY);
        md.update((byte) n);
        md.update(r1);
        md.update(r2);
        return md.digest();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static byte[] message(int opcode, byte[]... parts) {
        byte[] m = new byte[20];
        m[0] = (byte) opcode;
        int pos = 1;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, m, pos, part.length);
            pos += part.length;
        }
        return m;
    }

    /** One advertisement (the button service, the name and 13 bytes of service data) to the app's scan. */
    void advertise() throws IOException {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) {
            uuid[i] = (byte) (i < 8 ? BUTTON_SERVICE.getLeastSignificantBits() >>> (8 * i) : BUTTON_SERVICE.getMostSignificantBits() >>> (8 * (i - 8)));
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(17);
        record.write(0x07);
        record.write(uuid);
        record.write(NAME.length() + 1);
        record.write(0x09);
        record.write(NAME.getBytes(StandardCharsets.US_ASCII));
        record.write(1 + 16 + 13);
        record.write(0x21);
        record.write(uuid);
        record.write(new byte[]{0, 1, 0x34, 0x0c, 0, 0, 0, 0, (byte) 0xf0, 0x0b, 5, 0, 0});
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, record.toByteArray());
        }
    }

    /**
     * Advertises, as a button does, until the app opens a link to it, then takes the link's GATT
     * callbacks and connects: from there the app's GATT operations reach this button.
     */
    public boolean advertiseUntilConnected() throws Exception {
        if (!pumpUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), () -> {
            try {
                advertise();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        })) {
            return false;
        }
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(gap);
        shadowGatt.addDiscoverableService(buttons);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(this);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return true;
    }

    /**
     * The search wizard's step from the app's start: the button library is bound to the app's id and the started
     * FlicManager scans, connects and pairs this button; true once its last report (onButtonFailed, which the screens
     * take as verifying) came, when the button is added.
     */
    public boolean pairThroughScanWizard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startButtonLibrary(context, context.getString(R.string.flic_app_id), context.getString(R.string.flic_app_token));
        AtomicBoolean added = new AtomicBoolean();
        FlicManager.getInstance().startScanWizard(new FlicManager.ScanWizardCallback() {
            @Override
            public void onButtonFailed(String buttonId) {
                added.set(true);
            }
        });
        return advertiseUntilConnected() && pumpUntil(added::get, null);
    }

    /** A press: the button-down event, signed with the session, notified on the button characteristic. */
    public void press() {
        press(1);
    }

    /** A button event of the given type (1 down, 0x0A a click, 0x0B a double click), signed and notified as press() does. */
    public void press(int type) {
        byte[] event = new byte[15];
        event[0] = (byte) type;
        event[1] = (byte) ++presses;
        MessageDigest md = ByteUtils.sha256Digest();
        md.update(event, 0, 11);
        md.update(Arrays.copyOf(sessionHash(3, r1, r2), 12));
        System.arraycopy(md.digest(), 0, event, 11, 4);
        notify(gatt, button, event);
    }

    /** Idles the main looper (and runs step) until done or 20 s have passed. */
    public static boolean pumpUntil(BooleanSupplier done, Runnable step) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step != null) {
                step.run();
            }
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Stops the vendor's stand-in and unbinds the button library, so that the button paired here stays out of later tests. */
    @Override
    public void close() throws ReflectiveOperationException {
        HttpRequest.serverOverride = System.getProperty("poiclib.server");
        vendor.stop(0);
        unbindButtonLibrary();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // a real stack reports the discovery later, not from inside discoverServices
        later(() -> app.onServicesDiscovered(gatt, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
        app.onCharacteristicRead(gatt, c, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        byte[] w = c.getValue().clone();
        if (w[0] == 7 && w.length == 18 && w[1] == 0) {
            // pairing request with the app's random r1: answer r2 with h2, then the button id
            r1 = Arrays.copyOfRange(w, 2, 10);
            notify(gatt, config, message(0, r2, Arrays.copyOf(sessionHash(2, r1, r2), 8)));
            notify(gatt, config, message(1, BUTTON_ID));
        } else if (w[0] == 7 && w.length == 18 && w[1] == 1 && r1 != null) {
            // the server's proof h1 after r3: the button accepts only the right one
            if (Arrays.equals(Arrays.copyOfRange(w, 10, 18), Arrays.copyOf(sessionHash(1, r1, r2), 8))) {
                paired = true;
                notify(gatt, config, message(2));
            }
        } else if (paired && w.length > 5) {
            // a signed command: payload, counter byte, then the hash over payload, counter, r2 and h3
            MessageDigest md = ByteUtils.sha256Digest();
            md.update(w, 0, w.length - 5);
            md.update(new byte[]{w[w.length - 5], 0, 0, 0});
            md.update(r2);
            md.update(Arrays.copyOf(sessionHash(3, r1, r2), 12));
            if (Arrays.equals(Arrays.copyOf(md.digest(), 4), Arrays.copyOfRange(w, w.length - 4, w.length))) {
                signedCommands.incrementAndGet();
            }
        }
        app.onCharacteristicWrite(gatt, c, status);
    }

    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        later(() -> {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /**
     * On the main looper, where the test takes the link's callbacks, and only after the calling
     * thread's current task: a write from another looper's task is answered once that task is done.
     */
    private static void later(Runnable r) {
        Handler main = new Handler(Looper.getMainLooper());
        Looper writer = Looper.myLooper();
        if (writer == null || writer == Looper.getMainLooper()) {
            main.post(r);
        } else {
            new Handler(writer).post(() -> main.post(r));
        }
    }
}
