/*
 * Finds devices on the local network with SSDP M-SEARCH over UDP, pairs with them over a WebSocket
 * on port 3000 to get a client key, and sends them control requests as JSON over the same kind of
 * socket. Known devices sit in an immutable map inside provider; every change rebuilds that map,
 * replaces provider through withData and calls notifyUpdated. Blocking network work is posted
 * through Threads.postToUi, while device-map updates and handler callbacks go through
 * Threads.submit. Each command opens its own socket, sends a registration hello carrying the
 * stored key (the mac field), and sends the request one second after a registration reply that
 * carries a client-key. The socket is closed ten seconds after connecting.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.WebOSSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebOSProviderExecuter extends ProviderExecuterAdapter<WebOSSettings, WebOSProvider, WebOSProvider.DeviceSet> {
    private static final Logger logger = LoggerFactory.getLogger(WebOSProviderExecuter.class);

    /**
     * Per-command callbacks used by sendCommandHttp. onResponse receives the raw text of every
     * message whose id is not "register_0", and onClose runs when the socket closes; both are
     * dispatched through Threads.submit.
     */
    private interface ResponseHandler {
        void onResponse(String response);

        void onClose();
    }

    /**
     * Raised before each command and appended to the caller's prefix to form the request id. With
     * prefix "input_" and a count of 2, the next id is "input_3"; the first id ever built with an
     * empty prefix is "1".
     */
    private int commandCount = 0;

    public WebOSProviderExecuter() {
        // Starts with default settings and an empty device map; devices are added only by scan,
        // and the map changes only through saveDevice and removeDevice.
        super(new WebOSProvider(new WebOSSettings(), new WebOSProvider.DeviceSet(ImmutableMap.of()), false));
    }

    /**
     * Replaces or adds one device by copying every stored entry except the one with the same id
     * and then putting the new one last. The copy skips the old entry because ImmutableMap.Builder
     * rejects duplicate keys when build is called.
     */
    private void saveDevice(WebOSProvider.Device device) {
        ImmutableMap.Builder<String, WebOSProvider.Device> builder = new ImmutableMap.Builder<>();
        for (WebOSProvider.Device stored : provider.getData().devices.values()) {
            if (!device.id.equals(stored.id)) {
                builder.put(stored.id, stored);
            }
        }
        builder.put(device.id, device);
        // The provider is swapped for a new value rather than mutated, so listeners told by
        // notifyUpdated see the full new map.
        provider = provider.withData(new WebOSProvider.DeviceSet(builder.build()));
        notifyUpdated();
    }

    /**
     * An unknown id rebuilds an identical map, but it still replaces provider and notifies
     * listeners.
     */
    public void removeDevice(String id) {
        ImmutableMap.Builder<String, WebOSProvider.Device> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, WebOSProvider.Device> entry : provider.getData().devices.entrySet()) {
            if (!entry.getKey().equals(id)) {
                builder.put(entry);
            }
        }
        provider = provider.withData(new WebOSProvider.DeviceSet(builder.build()));
        notifyUpdated();
    }

    /**
     * onDeviceSaved runs once for each device saved during a scan, onError runs if the UDP socket
     * fails, and onStop runs after scanHttp returns, including after onError.
     */
    public interface ScanCallback {
        void onDeviceSaved(String id);

        void onError();

        void onStop();
    }

    public void scan(final ScanCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // scanHttp blocks for about fifteen seconds inside this runnable. Each device it
                // reports is saved in a separate submitted task.
                try {
                    scanHttp(new DeviceFoundCallback() {
                        @Override
                        public void onDeviceFound(final WebOSProvider.Device found) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    WebOSProvider.Device toSave = found;
                                    // A device that is already known keeps its stored mac and
                                    // secure values, so a rescan updates only ip and port and does
                                    // not lose a paired key.
                                    if (provider.getData().devices.containsKey(found.id)) {
                                        WebOSProvider.Device existing = provider.getData().devices.get(found.id);
                                        toSave = new WebOSProvider.Device(found.id, found.ip, found.port, existing.mac, existing.secure);
                                    }
                                    saveDevice(toSave);
                                    callback.onDeviceSaved(toSave.id);
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // Only socket creation or a non-timeout receive failure reaches here, because
                    // listen swallows timeouts and parse errors itself.
                    logger.error("", e);
                    callback.onError();
                }
                callback.onStop();
            }
        });
    }

    public interface DeviceFoundCallback {
        void onDeviceFound(WebOSProvider.Device device);
    }

    /**
     * Opens one UDP socket. A self-reposting runnable sends the M-SEARCH on it fifteen times, one
     * second apart, while listen blocks the calling thread reading replies for fifteen seconds.
     * The socket is closed by try-with-resources when listen returns.
     */
    public static void scanHttp(DeviceFoundCallback callback) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            // A one-second receive timeout lets listen check its fifteen-second deadline even when
            // no replies arrive.
            socket.setSoTimeout(1000);

            Threads.getInstance().postToUi(new Runnable() {
                // The counter belongs to this runnable instance, so it allows exactly fifteen
                // sends: runs 1 to 15 broadcast and repost, and run 16 would find count at 15 and
                // stop.
                private int count = 0;

                @Override
                public void run() {
                    if (count < 15) {
                        count++;

                        broadcast(socket);
                        Threads.getInstance().postDelayed(this, 1000);
                    }
                }
            });

            listen(socket, callback);
        }
    }

    /**
     * Sends one SSDP M-SEARCH for the DIAL service type to the standard multicast group and port.
     * MX 1 asks responders to reply within one second. Send errors are logged and not rethrown, so
     * one failed send does not stop the repeating runnable.
     */
    private static void broadcast(DatagramSocket socket) {
        try {
            String msg =
                    "M-SEARCH * HTTP/1.1\r\n" +
                            "HOST: 239.255.255.250:1900\r\n" +
                            "MAN: \"ssdp:discover\"\r\n" +
                            "MX: 1\r\n" +
                            "ST: urn:dial-multiscreen-org:service:dial:1\r\n" +
                            "\r\n";

            byte[] msgBytes = msg.getBytes();
            socket.send(new DatagramPacket(msgBytes, msgBytes.length, InetAddress.getByName("239.255.255.250"), 1900));
        } catch (Exception e) {
            logger.error("broadcast", e);
        }
    }

    /**
     * Reads replies until fifteen seconds have passed since the start. A reply counts only if it
     * has both a Location header and a USN header for the DIAL service. The deadline is checked
     * after each receive, so the loop can run up to about one receive timeout past fifteen
     * seconds.
     */
    private static void listen(DatagramSocket socket, DeviceFoundCallback callback) throws IOException {
        // The single packet and its 1024-byte buffer are reused for every reply, and
        // DatagramSocket discards whatever part of a longer datagram does not fit.
        byte[] receiveBuffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        long start = System.nanoTime();
        Set<String> devices = new HashSet<>();

        do {
            try {
                socket.receive(packet);
                // The whole buffer is decoded and then cut to the received length, because the
                // buffer may still hold bytes from an earlier, longer reply.
                String message = new String(packet.getData()).substring(0, packet.getLength());
                Matcher locationMatcher = Pattern.compile("Location:\\s*http://(.*?):(.*?)/").matcher(message);
                Matcher usnMatcher = Pattern.compile("USN:\\s*uuid:(.*?)::urn:dial-multiscreen-org:service:dial:1").matcher(message);
                if (locationMatcher.find() && usnMatcher.find()) {
                    String ip = locationMatcher.group(1);
                    // Devices are deduplicated by ip, not by USN id, so a device answering several
                    // of the fifteen searches is reported once per scan.
                    if (!devices.contains(ip)) {
                        devices.add(ip);
                        // Ports above 32767 are kept as their wrapped negative short, as Device
                        // holds them.
                        short port = (short) Integer.parseInt(locationMatcher.group(2));
                        String id = usnMatcher.group(1);
                        // A newly found device has a null mac and secure set to true until scan
                        // merges it with any stored copy.
                        callback.onDeviceFound(new WebOSProvider.Device(id, ip, port, null, true));
                    }
                }
            } catch (RuntimeException | SocketTimeoutException e) {
                logger.error("", e);
            }
        } while (System.nanoTime() - start < 15_000_000_000L);
    }

    /**
     * The key is saved only if the device is still in the set when the handshake ends. A failed
     * handshake stores a null key. The callback learns, after that, whether a key was obtained.
     */
    public void handshake(final WebOSProvider.Device device, final HandshakeCallback callback) {
        // handshakeHttp can block for up to thirty seconds, so it runs inside the posted runnable,
        // and the map update follows in a submitted task.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                final String clientKey = handshakeHttp(device);
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // A device that was removed while pairing ran is not added back.
                        if (provider.getData().devices.containsKey(device.id)) {
                            saveDevice(new WebOSProvider.Device(device.id, device.ip, device.port, clientKey, true));
                        }
                        // The callback runs whether or not the device was still stored.
                        callback.onHandshake(clientKey != null);
                    }
                });
            }
        });
    }

    public interface HandshakeCallback {
        void onHandshake(boolean success);
    }

    /**
     * Builds the registration request with id "register_0", which is how handshakeHttp and
     * sendCommandHttp recognise its reply. The JSON is parsed from the literal on every call, so
     * each caller gets a fresh object it can change.
     */
    private static String helloMsg(String clientKey) {
        JsonObject json = new JsonParser().parse("{\n" +
                "    \"type\": \"register\",\n" +
                "    \"id\": \"register_0\",\n" +
                "    \"payload\": {\n" +
                "        \"forcePairing\": false,\n" +
                "        \"pairingType\": \"PROMPT\",\n" +
                "        \"manifest\": {\n" +
                "            \"manifestVersion\": 1,\n" +
                "            \"appVersion\": \"1.1\",\n" +
                "            \"signed\": {\n" +
                "                \"created\": \"20140509\",\n" +
                "                \"appId\": \"com.lge.test\",\n" +
                "                \"vendorId\": \"com.lge\",\n" +
                "                \"localizedAppNames\": {\n" +
                "                    \"\": \"LG Remote App\",\n" +
                "                    \"ko-KR\": \"\ub9ac\ubaa8\ucee8 \uc571\",\n" +
                "                    \"zxx-XX\": \"\u041b\u0413 R\u044d\u043cot\u044d A\u041f\u041f\"\n" +
                "                },\n" +
                "                \"localizedVendorNames\": {\n" +
                "                    \"\": \"LG Electronics\"\n" +
                "                },\n" +
                "                \"permissions\": [\n" +
                "                    \"TEST_SECURE\",\n" +
                "                    \"CONTROL_INPUT_TEXT\",\n" +
                "                    \"CONTROL_MOUSE_AND_KEYBOARD\",\n" +
                "                    \"READ_INSTALLED_APPS\",\n" +
                "                    \"READ_LGE_SDX\",\n" +
                "                    \"READ_NOTIFICATIONS\",\n" +
                "                    \"SEARCH\",\n" +
                "                    \"WRITE_SETTINGS\",\n" +
                "                    \"WRITE_NOTIFICATION_ALERT\",\n" +
                "                    \"CONTROL_POWER\",\n" +
                "                    \"READ_CURRENT_CHANNEL\",\n" +
                "                    \"READ_RUNNING_APPS\",\n" +
                "                    \"READ_UPDATE_INFO\",\n" +
                "                    \"UPDATE_FROM_REMOTE_APP\",\n" +
                "                    \"READ_LGE_TV_INPUT_EVENTS\",\n" +
                "                    \"READ_TV_CURRENT_TIME\"\n" +
                "                ],\n" +
                "                \"serial\": \"2f930e2d2cfe083771f68e4fe7bb07\"\n" +
                "            },\n" +
                "            \"permissions\": [\n" +
                "                \"LAUNCH\",\n" +
                "                \"LAUNCH_WEBAPP\",\n" +
                "                \"APP_TO_APP\",\n" +
                "                \"CLOSE\",\n" +
                "                \"TEST_OPEN\",\n" +
                "                \"TEST_PROTECTED\",\n" +
                "                \"CONTROL_AUDIO\",\n" +
                "                \"CONTROL_DISPLAY\",\n" +
                "                \"CONTROL_INPUT_JOYSTICK\",\n" +
                "                \"CONTROL_INPUT_MEDIA_RECORDING\",\n" +
                "                \"CONTROL_INPUT_MEDIA_PLAYBACK\",\n" +
                "                \"CONTROL_INPUT_TV\",\n" +
                "                \"CONTROL_POWER\",\n" +
                "                \"READ_APP_STATUS\",\n" +
                "                \"READ_CURRENT_CHANNEL\",\n" +
                "                \"READ_INPUT_DEVICE_LIST\",\n" +
                "                \"READ_NETWORK_STATE\",\n" +
                "                \"READ_RUNNING_APPS\",\n" +
                "                \"READ_TV_CHANNEL_LIST\",\n" +
                "                \"WRITE_NOTIFICATION_TOAST\",\n" +
                "                \"READ_POWER_STATE\",\n" +
                "                \"READ_COUNTRY_INFO\"\n" +
                "            ],\n" +
                "            \"signatures\": [\n" +
                "                {\n" +
                "                    \"signatureVersion\": 1,\n" +
                "                    \"signature\": \"eyJhbGdvcml0aG0iOiJSU0EtU0hBMjU2Iiwia2V5SWQiOiJ0ZXN0LXNpZ25pbmctY2VydCIsInNpZ25hdHVyZVZlcnNpb24iOjF9.hrVRgjCwXVvE2OOSpDZ58hR+59aFNwYDyjQgKk3auukd7pcegmE2CzPCa0bJ0ZsRAcKkCTJrWo5iDzNhMBWRyaMOv5zWSrthlf7G128qvIlpMT0YNY+n/FaOHE73uLrS/g7swl3/qH/BGFG2Hu4RlL48eb3lLKqTt2xKHdCs6Cd4RMfJPYnzgvI4BNrFUKsjkcu+WD4OO2A27Pq1n50cMchmcaXadJhGrOqH5YmHdOCj5NSHzJYrsW0HPlpuAx/ECMeIZYDh6RMqaFM2DXzdKX9NmmyqzJ3o/0lkk/N97gfVRLW5hA29yeAwaCViZNCP8iC9aO0q9fQojoa7NQnAtw==\"\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    }\n" +
                "}").getAsJsonObject();

        // Logged before the client key is added so the key never reaches the log
        logger.debug("WebOSProvider {}", json.toString());

        // With a null key the payload has no client-key property, which is how handshakeHttp
        // registers without a stored key.
        if (clientKey != null) {
            json.getAsJsonObject("payload").addProperty("client-key", clientKey);
        }

        return json.toString();
    }

    /**
     * Blocks the calling thread. It connects, sends a hello without a key and waits on a latch
     * released by the first of three events: a registration reply carrying client-key, a close, or
     * an error. It returns the key, or null if none arrived, including when the thirty-second wait
     * runs out.
     */
    public static String handshakeHttp(WebOSProvider.Device device) {
        try {
            // A one-element array lets the anonymous client write a result that this method can
            // read after the wait.
            final String[] result = {null};
            final CountDownLatch latch = new CountDownLatch(1);
            WebSocketClient webSocketClient = new WebSocketClient(URI.create("ws://" + device.ip + ":3000/")) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    send(helloMsg(null));
                }

                @Override
                public void onMessage(String message) {
                    JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
                    // Messages with other ids, and registration replies without client-key, are
                    // ignored, so the wait continues until a key, a close, an error or the
                    // timeout.
                    if (msg.get("id").getAsString().equals("register_0")) {
                        if (msg.getAsJsonObject("payload").has("client-key")) {
                            result[0] = msg.getAsJsonObject("payload").get("client-key").getAsString();
                            latch.countDown();
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    latch.countDown();
                }

                @Override
                public void onError(Exception e) {
                    logger.error("handshakeHttp", e);
                    latch.countDown();
                }
            };
            webSocketClient.connect();
            // The boolean returned by await is ignored; a timeout leaves result[0] null, and null
            // is what is returned.
            latch.await(30, TimeUnit.SECONDS);
            // The socket is closed on every path out of the wait, including when a key was
            // received.
            webSocketClient.close();
            return result[0];
        } catch (Exception e) {
            logger.error("handshake", e);
            return null;
        }
    }

    /**
     * Uses the passed device's secure flag as the play-state switch: true sends pause and false
     * sends play. A successful play sets the stored flag to true and a successful pause sets it to
     * false, so repeated calls alternate when callers pass the stored copy.
     */
    public void inputPlayPause(final WebOSProvider.Device device) {
        if (device.secure) {
            inputPause(device);
        } else {
            inputPlay(device);
        }
    }

    /**
     * When the reply payload has returnValue true, secure is set to true on the device as stored
     * at save time, so fields changed since the call are kept. A reply without that field throws
     * inside the try and is logged.
     */
    public void inputPlay(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://media.controls/play", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                    boolean returnValue = json.getAsJsonObject("payload").get("returnValue").getAsBoolean();
                    if (returnValue) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A device removed before the reply arrives is not added back.
                                WebOSProvider.Device stored = provider.getData().devices.get(device.id);
                                if (stored != null) {
                                    saveDevice(new WebOSProvider.Device(stored.id, stored.ip, stored.port, stored.mac, true));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    logger.error("inputPlay", e);
                }
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Mirrors inputPlay but sets secure to false on success, which makes the next inputPlayPause
     * send play.
     */
    public void inputPause(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://media.controls/pause", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                    boolean returnValue = json.getAsJsonObject("payload").get("returnValue").getAsBoolean();
                    if (returnValue) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                WebOSProvider.Device stored = provider.getData().devices.get(device.id);
                                if (stored != null) {
                                    saveDevice(new WebOSProvider.Device(stored.id, stored.ip, stored.port, stored.mac, false));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    logger.error("inputPlay", e);
                }
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Sends the request and ignores both the response and the close, as the commands below that
     * have empty handlers also do.
     */
    public void inputStop(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://media.controls/stop", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public void inputForward(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://media.controls/fastForward", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public void inputRewind(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://media.controls/rewind", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Sends a power-off request with no payload; nothing confirms that the device acted on it.
     */
    public void turnOff(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://system/turnOff", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public void volumeUp(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://audio/volumeUp", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public void volumeDown(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://audio/volumeDown", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Sends {"volume": n} exactly as given, with no range check on this side.
     */
    public void setVolume(final WebOSProvider.Device device, int volume) {
        JsonObject params = new JsonObject();
        params.addProperty("volume", Integer.valueOf(volume));
        sendCommand(device, "", "request", "ssap://audio/setVolume", params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * The payload is {"mute": true} or {"mute": false}; the reply is not examined.
     */
    public void setMute(final WebOSProvider.Device device, boolean mute) {
        JsonObject params = new JsonObject();
        params.addProperty("mute", Boolean.valueOf(mute));
        sendCommand(device, "", "request", "ssap://audio/setMute", params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public interface MuteCallback {
        void onMute(boolean mute);

        void onError();
    }

    /**
     * Uses the "status_" id prefix. The received flag makes onError fire only when the socket
     * closes before any non-registration message reached onResponse.
     */
    public void getMute(final WebOSProvider.Device device, final MuteCallback callback) {
        sendCommand(device, "status_", "request", "ssap://audio/getStatus", null, new ResponseHandler() {
            private boolean received;

            @Override
            public void onResponse(String response) {
                received = true;
                callback.onMute(false);
            }

            @Override
            public void onClose() {
                if (!received) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The payload is {"id": appId, "params": {}}, and the request id uses the "launcher_" prefix,
     * as listApps does.
     */
    public void openApp(final WebOSProvider.Device device, final String appId) {
        JsonObject params = new JsonObject();
        params.addProperty("id", appId);
        params.add("params", new JsonObject());
        sendCommand(device, "launcher_", "request", "ssap://system.launcher/launch", params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * The counter is raised and the id built on the caller's thread before posting, so ids follow
     * call order. With commandCount at 4 and prefix "launcher_", the id is "launcher_5".
     */
    private void sendCommand(final WebOSProvider.Device device, String idPrefix, final String type, String uri, final JsonElement payload, final ResponseHandler handler) {
        commandCount++;
        final String id = idPrefix + String.valueOf(commandCount);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                sendCommandHttp(device, id, type, uri, payload, handler);
            }
        });
    }

    /**
     * The request JSON has id, type and uri, plus payload only when one is given. It is sent only
     * after a registration reply carrying client-key; without one, the handler gets no response
     * and sees only onClose after the ten-second close.
     */
    private void sendCommandHttp(final WebOSProvider.Device device, final String id, final String type, final String uri, JsonElement payload, final ResponseHandler handler) {
        final JsonObject request = new JsonObject();
        request.addProperty("id", id);
        request.addProperty("type", type);
        request.addProperty("uri", uri);
        if (payload != null) {
            request.add("payload", payload);
        }

        try {
            final WebSocketClient webSocketClient = new WebSocketClient(URI.create("ws://" + device.ip + ":3000/")) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // The stored mac field is sent as the client key; when it is null the hello
                    // carries no key.
                    send(helloMsg(device.mac));
                }

                @Override
                public void onMessage(final String message) {
                    JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
                    if (msg.get("id").getAsString().equals("register_0")) {
                        if (msg.getAsJsonObject("payload").has("client-key")) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    if (provider.getData().devices.containsKey(device.id)) {
                                        // Stores the key from this reply with the caller's copy of
                                        // ip and port, and with secure set to true, but only if
                                        // the device is still in the map.
                                        saveDevice(new WebOSProvider.Device(device.id, device.ip, device.port, msg.getAsJsonObject("payload").get("client-key").getAsString(), true));
                                    }
                                    // The request goes out one second after the key is handled, on
                                    // the same socket.
                                    Threads.getInstance().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            send(request.toString());
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    } else {
                        // Every message other than the registration reply, including replies to
                        // the request, is passed to the handler.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                handler.onResponse(message);
                            }
                        });
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            handler.onClose();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    logger.error("sendCommandHttp", e);
                }
            };
            webSocketClient.connect();
            // The socket gets a fixed lifetime of ten seconds from connect, so a reply must arrive
            // within that window. Since the request is sent about one second after registration,
            // the time left for the reply is shorter than ten seconds.
            Threads.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webSocketClient.close();
                }
            }, 10000);
        } catch (Exception e) {
            logger.error("sendCommand", e);
        }
    }

    public interface InputListCallback {
        void onInputs(List<WebOSProvider.Application2> inputs);

        void onError();
    }

    /**
     * A null device reports onError at once without opening a socket. Otherwise each entry of
     * payload.devices becomes Application2(id, label, appId), and an entry missing any of these
     * fields throws, which is then reported through onError.
     */
    public void listInputs(final WebOSProvider.Device device, final InputListCallback callback) {
        if (device == null) {
            callback.onError();
            return;
        }

        // The flag is set only after a full parse, so onClose reports an error when no reply was
        // parsed before the socket closed.
        final boolean[] succeeded = {false};
        sendCommand(device, "input_", "request", "ssap://tv/getExternalInputList", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                    List<WebOSProvider.Application2> apps = new ArrayList<>();
                    for (JsonElement element : json.getAsJsonObject("payload").getAsJsonArray("devices")) {
                        JsonObject d = element.getAsJsonObject();
                        apps.add(new WebOSProvider.Application2(d.get("id").getAsString(), d.get("label").getAsString(), d.get("appId").getAsString()));
                    }
                    succeeded[0] = true;
                    callback.onInputs(apps);
                } catch (Exception e) {
                    logger.error("listInputs", e);
                    callback.onError();
                }
            }

            @Override
            public void onClose() {
                if (!succeeded[0]) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Sends {"inputId": inputId}; the id is expected to be one of those returned by listInputs.
     */
    public void setInput(final WebOSProvider.Device device, String inputId) {
        JsonObject params = new JsonObject();
        params.addProperty("inputId", inputId);
        sendCommand(device, "", "request", "ssap://tv/switchInput", params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * A fire-and-forget channel step with no payload, like channelDown below.
     */
    public void channelUp(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://tv/channelUp", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public void channelDown(final WebOSProvider.Device device) {
        sendCommand(device, "", "request", "ssap://tv/channelDown", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onClose() {

            }
        });
    }

    public interface AppListCallback {
        void onApps(List<WebOSProvider.Source> apps);

        void onError();
    }

    /**
     * A null device reports onError at once. Otherwise each payload.launchPoints entry becomes
     * Source(id, title), and a missing field is logged and reported through onError.
     */
    public void listApps(final WebOSProvider.Device device, final AppListCallback callback) {
        if (device == null) {
            callback.onError();
            return;
        }

        // Works like the flag in listInputs: onClose reports an error only when no list was parsed
        // before the socket closed.
        final boolean[] succeeded = {false};
        sendCommand(device, "launcher_", "request", "ssap://com.webos.applicationManager/listLaunchPoints", null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                    JsonArray launchPoints = json.getAsJsonObject("payload").getAsJsonArray("launchPoints");
                    List<WebOSProvider.Source> apps = new ArrayList<>();
                    for (JsonElement element : launchPoints) {
                        apps.add(new WebOSProvider.Source(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject().get("title").getAsString()));
                    }
                    succeeded[0] = true;
                    callback.onApps(apps);
                } catch (Exception e) {
                    logger.error("listApps", e);
                    callback.onError();
                }
            }

            @Override
            public void onClose() {
                if (!succeeded[0]) {
                    callback.onError();
                }
            }
        });

        Threads.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                listInputs(device, new InputListCallback() {
                    @Override
                    public void onInputs(List<WebOSProvider.Application2> inputs) {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }, 10000);
    }
}
