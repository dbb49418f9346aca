package io.selrera.actions.java.providers;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.websocket.WebSocketClient;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.services.java.ProviderRefreshService;
import io.selrera.settings.java.providers.SonosProviderSettings;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The generic arguments bind this executer to the speaker settings type, the provider that holds
 * the settings and speaker map, and the Speakers value used as the provider's data.
 */
public class SonosProviderExecuter extends ProviderExecuterAdapter<SonosProviderSettings, SonosProvider, SonosProvider.Speakers> {

    private static final Logger logger = LoggerFactory.getLogger(SonosProviderExecuter.class);

    public SonosProviderExecuter() {
        // The executer starts with default settings and an empty speaker map, so every speaker it
        // later knows about comes from scan, refresh, changeName or the refresh-service path, each
        // of which goes through saveDevice.
        super(new SonosProvider(new SonosProviderSettings(), new SonosProvider.Speakers(ImmutableMap.<String, SonosProvider.Speaker>of()), false));
    }

    /**
     * Maps speaker id to household id, so that only the first connection to a speaker needs the
     * HTTP /info request. The map is read and written from posted runnables, so every access goes
     * through the two synchronized helpers below.
     */
    private final HashMap<String, String> householdIdCache = new HashMap<>();

    /**
     * A null result means the household id is unknown or was dropped. connectWebsocket then
     * fetches it again from /info.
     */
    private String getHouseholdId(String speakerId) {
        synchronized (householdIdCache) {
            return householdIdCache.get(speakerId);
        }
    }

    /**
     * Passing null removes the entry instead of storing null. After that, getHouseholdId returns
     * null and the next connection fetches a fresh id.
     */
    private void putHouseholdId(String speakerId, String householdId) {
        synchronized (householdIdCache) {
            if (householdId == null) {
                householdIdCache.remove(speakerId);
            } else {
                householdIdCache.put(speakerId, householdId);
            }
        }
    }

    /**
     * Only speakers already in the map are renamed. An unknown id is ignored without any error.
     * The ip, connected and available values are copied from the stored speaker, so only the name
     * changes.
     */
    public void changeName(String deviceId, String name) {
        if (provider.getData().speakersById.containsKey(deviceId)) {
            SonosProvider.Speaker existingSpeaker = provider.getData().speakersById.get(deviceId);
            saveDevice(new SonosProvider.Speaker(deviceId, existingSpeaker.ip, name, existingSpeaker.connected, existingSpeaker.available));
        }
    }

    /**
     * Builds a new immutable map with the given speaker added or replaced by id. The old entry
     * with the same id has to be skipped first, because Guava's ImmutableMap.Builder throws
     * IllegalArgumentException from build() when a key is put twice.
     */
    private void saveDevice(SonosProvider.Speaker device) {
        ImmutableMap.Builder<String, SonosProvider.Speaker> speakersBuilder = new ImmutableMap.Builder<>();
        for (SonosProvider.Speaker speaker : provider.getData().speakersById.values()) {
            if (!speaker.id.equals(device.id)) {
                speakersBuilder.put(speaker.id, speaker);
            }
        }
        speakersBuilder.put(device.id, device);

        ImmutableMap<String, SonosProvider.Speaker> speakers = speakersBuilder.build();
        // The provider is immutable, so the field is swapped for a copy that carries the new
        // speakers. notifyUpdated then tells the adapter's listeners about the change.
        provider = provider.withData(new SonosProvider.Speakers(speakers));
        notifyUpdated();

        // Saving always leaves at least one speaker, so this call always registers the refresh
        // listener.
        updateRefreshServiceListeners(speakers.size() > 0);
    }

    /**
     * Rebuilds the map without the given id. For an unknown id the map is rebuilt unchanged, but
     * listeners are still notified and the registration is still refreshed.
     */
    public void removeDevice(String deviceId) {
        ImmutableMap.Builder<String, SonosProvider.Speaker> speakersBuilder = new ImmutableMap.Builder<>();
        for (SonosProvider.Speaker speaker : provider.getData().speakersById.values()) {
            if (!speaker.id.equals(deviceId)) {
                speakersBuilder.put(speaker.id, speaker);
            }
        }

        ImmutableMap<String, SonosProvider.Speaker> speakers = speakersBuilder.build();
        provider = provider.withData(new SonosProvider.Speakers(speakers));
        notifyUpdated();

        updateRefreshServiceListeners(speakers.size() > 0);
    }

    @Override
    protected void onUpdate(SonosProvider oldProvider, SonosProvider newProvider) {
        super.onUpdate(oldProvider, newProvider);
        // Updates that arrive through the adapter, not through saveDevice or removeDevice, still
        // keep the refresh listener registered exactly when at least one speaker is stored.
        updateRefreshServiceListeners(newProvider.getData().speakersById.size() > 0);
    }

    /**
     * Only acts when the application vendor system property equals "hub". Registering and
     * unregistering both use the same fixed key, so the listener added here is the one that
     * removeListener takes away.
     */
    private void updateRefreshServiceListeners(boolean registered) {
        if (System.getProperty("flic.application.vendor").equals("hub")) {
            if (registered) {
                // The anonymous listener forwards each refresh event to this executer's
                // onRefreshServiceEvent. getKey returns the constant that removeListener also
                // uses.
                ProviderRefreshService.getInstance().addListener(new ProviderRefreshService.RefreshListener() {
                    @Override
                    public void onRefreshServiceEvent() {
                        SonosProviderExecuter.this.onRefreshServiceEvent();
                    }

                    @Override
                    public String getKey() {
                        return "SonosProviderExecutorRefreshServiceListener";
                    }
                });
            } else {
                ProviderRefreshService.getInstance().removeListener("SonosProviderExecutorRefreshServiceListener");
            }
        }
    }

    /**
     * Runs a discovery scan and only updates speakers that are already known and whose ip has
     * changed. A newly found speaker is not added here, unlike in scan.
     */
    private void onRefreshServiceEvent() {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    scanHttp(new SonosProviderExecuter.DiscoveryListener() {
                        @Override
                        public void onDeviceFound(final SonosProvider.Speaker device) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    SonosProvider.Speaker newSpeaker = device;
                                    // A found speaker is ignored when its id is unknown or when
                                    // its ip is unchanged. In those cases no map rebuild or
                                    // notification happens.
                                    if (provider.getData().speakersById.containsKey(newSpeaker.id) &&
                                        !provider.getData().speakersById.get(newSpeaker.id).ip.equals(newSpeaker.ip))
                                    {
                                        SonosProvider.Speaker existingSpeaker = provider.getData().speakersById.get(newSpeaker.id);
                                        // The stored name and available flag are kept, the new ip
                                        // is taken from the SSDP reply, and connected is set to
                                        // true.
                                        newSpeaker = new SonosProvider.Speaker(existingSpeaker.id, newSpeaker.ip, existingSpeaker.name, true, existingSpeaker.available);
                                        saveDevice(newSpeaker);
                                    }
                                }
                            });
                        }

                        // Nothing waits for the end of a background refresh scan, so the stop
                        // signal is dropped.
                        @Override
                        public void onStop() {
                            // Do nothing.
                        }
                    });
                } catch (IOException e) {
                    // A failure to open the discovery socket is only logged, because a
                    // refresh-service event has no caller to report to.
                    logger.error("", e);
                }
            }
        });
    }

    /**
     * Sends one command and blocks until its reply arrives. The JSON array is built by
     * WebSocketMessage.toString, and the reply is parsed by the WebSocketMessage text constructor.
     * The reply is returned even when its success flag is false, and callers decide what to do
     * with it.
     */
    private WebSocketMessage executeWebSocketCommand(WebSocketClient webSocket, String namespace, String command, String householdId, String groupId, String playerId, JsonObject body) throws IOException {
        webSocket.send(new WebSocketMessage(namespace, command, householdId, groupId, playerId, body).toString());
        WebSocketMessage response = null;
        // Messages without a response header field, such as unsolicited events, are read and
        // discarded. The loop ends at the first message that names a response.
        while (response == null || response.response == null) {
            String text = webSocket.receive();
            // A closed stream shows up as a null text. It is turned into an IOException so that
            // callers handle it like any other network failure.
            if (text == null) throw new IOException("Unexpected end of stream");
            response = new WebSocketMessage(text);
        }
        return response;
    }

    /**
     * Loads full info by default, meaning group id, coordinator, playback state and name, as
     * needed by getNameHttp and the master-speaker lookups.
     */
    private WebSocketConnection connectWebsocket(SonosProvider.Speaker device) throws IOException, HttpClient.HttpStatusException {
        return connectWebsocket(device, true);
    }

    /**
     * Opens the speaker's WebSocket and fills a WebSocketConnection. With tryToLoadFullInfo false,
     * it stops once the household id is known and sets only socket and householdId. Otherwise it
     * also issues getGroups. Ownership of the open socket passes to the caller on return. On any
     * failure the socket is closed here before the error is rethrown.
     */
    private WebSocketConnection connectWebsocket(SonosProvider.Speaker device, boolean tryToLoadFullInfo) throws IOException, HttpClient.HttpStatusException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Sec-WebSocket-Protocol", "v1.api.smartspeaker.audio");
        headers.put("X-Sonos-Api-Key", "YOUR_SONOS_API_KEY");
        // The socket is created before the try block, so that the catch-all at its end can close
        // it on every failure path.
        WebSocketClient socket = new WebSocketClient(URI.create("ws://" + device.ip + ":1400/websocket/api"), headers);
        try {
            // A cached householdId may be stale; it is dropped and fetched again once
            for (int i = 0; i < 2; i++) {
                // On the first pass the id may come from the cache. After a rejected id is
                // dropped, the second pass finds null and asks /info again.
                String knownHouseholdId = getHouseholdId(device.id);
                if (knownHouseholdId == null) {
                    // A plain GET to the speaker's /info endpoint. A non-2xx status becomes
                    // HttpStatusException, which the catch-all rethrows after closing the socket.
                    HttpResponse response = HttpClient.get("http://" + device.ip + ":1400/info", HttpClient.DEFAULT_HANDLER);
                    if (!response.isSuccessStatusCode()) {
                        throw new HttpClient.HttpStatusException(response.getStatusCode());
                    }

                    JsonParser parser = new JsonParser();
                    JsonObject result = parser.parse(response.parseAsString()).getAsJsonObject();
                    // The household id is cached as soon as it is read. A later rejection by
                    // getGroups removes it again.
                    knownHouseholdId = result.get("householdId").getAsString();
                    putHouseholdId(device.id, knownHouseholdId);
                }

                // Volume and mute commands address a single player by id and need no group
                // information, so they skip the getGroups round trip.
                if (!tryToLoadFullInfo) {
                    WebSocketConnection res = new WebSocketConnection();
                    res.socket = socket;
                    res.householdId = knownHouseholdId;
                    return res;
                }

                // getGroups runs on the same socket with an empty body. Its reply lists both the
                // groups and the players of the household, and both lists are searched below.
                WebSocketMessage response = executeWebSocketCommand(socket, "groups:1", "getGroups", knownHouseholdId, null, null, new JsonObject());
                JsonObject body = response.body;
                if (response.success) {
                    JsonArray groups = body.get("groups").getAsJsonArray();
                    String groupId = null;
                    String coordinatorId = null;
                    String playbackState = null;
                    // Takes the first group whose playerIds contain this device. If no group lists
                    // it, groupId, playbackState and coordinatorId stay null.
                    for (int j = 0; j < groups.size(); ++j) {
                        JsonObject group = groups.get(j).getAsJsonObject();
                        JsonArray playerIds = group.get("playerIds").getAsJsonArray();
                        boolean match = false;
                        for (int k = 0; k < playerIds.size(); ++k) {
                            String playerId = playerIds.get(k).getAsString();
                            if (device.id.equals(playerId)) {
                                match = true;
                                break;
                            }
                        }
                        // The inner loop only sets the match flag. This break leaves the outer
                        // loop as soon as the device's group has been read.
                        if (match) {
                            groupId = group.get("id").getAsString();
                            playbackState = group.get("playbackState").getAsString();
                            coordinatorId = group.get("coordinatorId").getAsString();
                            break;
                        }
                    }

                    // One pass over the players picks up two unrelated values: the host of the
                    // coordinator's websocketUrl, and this device's own name. If coordinatorId is
                    // null, no id equals it and host stays null.
                    JsonArray players = body.get("players").getAsJsonArray();
                    String name = null;
                    String host = null;
                    for (int j = 0; j < players.size(); ++j) {
                        JsonObject player = players.get(j).getAsJsonObject();
                        // A websocketUrl that fails URI parsing leaves host null instead of
                        // failing the whole connection.
                        if (player.get("id").getAsString().equals(coordinatorId)) {
                            try {
                                host = new URI(player.get("websocketUrl").getAsString()).getHost();
                            } catch (URISyntaxException e) {
                                // Not a valid URL sent by the Sonos. Ignore.
                            }
                        }
                        if (player.get("id").getAsString().equals(device.id)) {
                            name = player.get("name").getAsString();
                        }
                    }

                    // Every field is filled, and any of them can be null when the reply did not
                    // contain the device or its coordinator.
                    WebSocketConnection res = new WebSocketConnection();
                    res.socket = socket;
                    res.groupId = groupId;
                    res.playbackState = playbackState;
                    res.coordinatorId = coordinatorId;
                    res.host = host;
                    res.householdId = knownHouseholdId;
                    res.name = name;

                    return res;
                } else {
                    // An invalid-object error is taken to mean that the household id is stale. The
                    // cache entry is dropped and the loop runs once more with a freshly fetched
                    // id. For example, a cached id H1 is rejected, the entry is removed, /info
                    // returns H2, and getGroups succeeds on the second pass.
                    if (body.has("errorCode") && "ERROR_INVALID_OBJECT_ID".equals(body.get("errorCode").getAsString())) {
                        putHouseholdId(device.id, null);
                    } else {
                        // Any other error code, or a failure without one, ends the attempt at once
                        // with the code in the message if there is one.
                        throw new IOException("Sonos returned error" + (body.has("errorCode") ? (": " + body.get("errorCode").getAsString()) : ""));
                    }
                }
            }

            // Reached only when both passes were rejected with the invalid-object error.
            throw new IOException("Couldn't find householdId of Sonos");
        } catch (Throwable t) {
            // Closing with code 1000 before rethrowing keeps a failed connect from leaving the
            // socket open. The catch is for Throwable, but Java's precise rethrow still lets the
            // method declare only IOException and HttpStatusException.
            socket.closeWithCode(1000);
            throw t;
        }
    }

    /**
     * Result of refresh. DEVICE_REMOVED is reported when the speaker left the map while its data
     * was being fetched.
     */
    public static interface RefreshCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            DEVICE_REMOVED,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Fetches the speaker's name over the WebSocket and its Spotify availability over SOAP, then
     * writes both into the stored speaker. The store step is submitted separately, so it reads the
     * map as it is after the network calls.
     */
    public void refresh(final SonosProvider.Speaker speaker, final RefreshCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both fetches run before anything is stored. If either throws, the stored
                    // speaker stays untouched and only the error callback runs.
                    final String name = getNameHttp(speaker);
                    final boolean spotifyEnabled = checkSpotifyEnabledHttp(speaker);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // The speaker is looked up again by id instead of using the argument.
                            // This keeps any ip change made meanwhile, and it detects a removal
                            // that happened during the fetch.
                            SonosProvider.Speaker newSpeaker = provider.getData().speakersById.get(speaker.id);
                            if (newSpeaker != null) {
                                saveDevice(new SonosProvider.Speaker(
                                        newSpeaker.id,
                                        newSpeaker.ip,
                                        name,
                                        true,
                                        spotifyEnabled));
                                // The stored speaker is marked connected, and its available flag
                                // is set to whether the Spotify service was found.
                                callback.onSuccess();
                            } else {
                                callback.onError(RefreshCallback.Error.DEVICE_REMOVED);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Error callbacks are called inside the postToUi runnable, while onSuccess and
                    // DEVICE_REMOVED come from the submitted task.
                    logger.error("", e);
                    callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                } catch (HttpClient.HttpStatusException | SonosResponseException e) {
                    logger.error("", e);
                    callback.onError(RefreshCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Opens a full-info connection only to read the device's own name from the getGroups player
     * list, then closes it at once. The result is null when the device is not in that list.
     */
    private String getNameHttp(SonosProvider.Speaker device) throws IOException, HttpClient.HttpStatusException, SonosResponseException {
        WebSocketConnection connection = connectWebsocket(device);
        connection.socket.closeWithCode(1000);
        return connection.name;
    }

    /**
     * Callbacks of scan. onDevice can fire several times, and onStop once the search period ends.
     * NETWORK_ERROR is reported only when the discovery socket cannot be used.
     */
    public static interface ScanCallback {

        enum Error {
            NETWORK_ERROR,
        }

        void onError(Error error);
        void onDevice(SonosProvider.Speaker speaker);
        void onStop();

    }

    /**
     * Runs one SSDP discovery scan, stores every speaker found and reports it. Unlike the
     * refresh-service path, a previously unknown speaker is added to the map.
     */
    public void scan(final ScanCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    scanHttp(new SonosProviderExecuter.DiscoveryListener() {
                        @Override
                        public void onDeviceFound(final SonosProvider.Speaker device) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    SonosProvider.Speaker newSpeaker = device;
                                    // For a known id, the stored name and available flag are kept,
                                    // the ip from the reply is taken, and connected is set to
                                    // true. An unknown speaker is stored as listen built it, with
                                    // a default name, connected true and available false.
                                    if (provider.getData().speakersById.containsKey(newSpeaker.id)) {
                                        SonosProvider.Speaker existingSpeaker = provider.getData().speakersById.get(newSpeaker.id);
                                        newSpeaker = new SonosProvider.Speaker(existingSpeaker.id, newSpeaker.ip, existingSpeaker.name, true, existingSpeaker.available);
                                    }
                                    // The speaker is saved before the caller hears of it, so
                                    // callback.onDevice sees a map that already contains it.
                                    saveDevice(newSpeaker);
                                    callback.onDevice(newSpeaker);
                                }
                            });
                        }

                        @Override
                        public void onStop() {
                            // onStop goes through submit like onDevice, so it is queued behind the
                            // device tasks already submitted.
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onStop();
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // Only failures that escape scanHttp reach here. A failed send inside the
                    // repeating broadcast is only logged.
                    logger.error("", e);
                    callback.onError(ScanCallback.Error.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Opens one UDP socket, schedules repeated searches on it and then blocks in listen for the
     * scan period. The try-with-resources block closes the socket once listen returns.
     */
    private static void scanHttp(final DiscoveryListener listener) throws IOException {
        try (final DatagramSocket socket = new DatagramSocket()) {
            // A one-second receive timeout lets listen wake up to check its overall deadline even
            // when no reply arrives.
            socket.setSoTimeout(1000);
            // The runnable reposts itself with a delay of 1000 ms. Its count field survives
            // between runs because the same instance is posted again each time.
            Threads.getInstance().postToUi(new Runnable() {
                private int count = 0;
                @Override
                public void run() {
                    // count goes from 0 to 15, so the search is sent 15 times, about one second
                    // apart. The sixteenth run sends nothing, calls listener.onStop and does not
                    // repost.
                    if (count < 15) {
                        ++count;
                        try {
                            // A send failure is logged and the schedule carries on, so one failed
                            // send does not end the scan.
                            broadcast(socket);
                        } catch (IOException e) {
                            logger.error("", e);
                        }
                        Threads.getInstance().postDelayed(this, 1000);
                    } else {
                        listener.onStop();
                    }
                }
            });
            // Replies are read on the calling thread until the 15-second window set in listen has
            // passed.
            listen(socket, listener);
        }
    }

    /**
     * Sends one SSDP M-SEARCH for the speaker-group service type. MX 1 asks responders to answer
     * within one second, and the packet goes to port 1900 on the multicast group or the configured
     * address.
     */
    private static void broadcast(DatagramSocket socket) throws IOException {
        byte[] message = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: urn:smartspeaker-audio:service:SpeakerGroup:1\r\n\r\n".getBytes();
        // The system property ssdp.address points the search elsewhere than SSDP's multicast group (the tests: at this machine).
        DatagramPacket packet = new DatagramPacket(message, message.length, InetAddress.getByName(System.getProperty("ssdp.address", "239.255.255.250")), 1900);
        // The same socket is used later for receiving, so unicast replies come back to its local
        // port.
        socket.send(packet);
    }

    /**
     * Reads SSDP replies for 15 seconds and reports each new responder once. A reply needs both a
     * LOCATION header ending in :1400/xml/group_description.xml and a USN header for the
     * speaker-group service. The ip comes from the first and the speaker id from the second.
     */
    private static void listen(DatagramSocket socket, DiscoveryListener listener) throws IOException {
        // DatagramPacket keeps at most 1024 bytes of a datagram, so a longer reply is cut off, and
        // headers past that point cannot match.
        final byte[] buf = new byte[1024];
        final DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // The deadline compares nanoTime differences with 15 * 1000000000l. The l suffix makes the
        // product a long, because 15,000,000,000 does not fit into an int. With a one-second
        // receive timeout, the loop can run up to about a second past the 15 seconds.
        final long start = System.nanoTime();
        // Duplicates are detected by ip address, not by id. Because the search is sent 15 times,
        // the same speaker answers repeatedly, and only its first reply is reported.
        final Set<String> received = new HashSet<>();
        do {
            try {
                socket.receive(packet);
                // The packet buffer is reused for every receive, so only the first getLength
                // characters belong to the current reply.
                String text = new String(packet.getData()).substring(0, packet.getLength());
                // Each header must end with CRLF as written. The lazy groups capture only the host
                // and the uuid part.
                Matcher locationMatcher = Pattern.compile("LOCATION: http://(.*?):1400/xml/group_description\\.xml\r\n").matcher(text);
                Matcher usnMatcher = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:smartspeaker-audio:service:SpeakerGroup:1\r\n").matcher(text);
                if (locationMatcher.find() && usnMatcher.find()) {
                    final String ip = locationMatcher.group(1);
                    final String id = usnMatcher.group(1);
                    // A second reply from the same ip is dropped even if it names a different id.
                    if (!received.contains(ip)) {
                        received.add(ip);
                        listener.onDeviceFound(new SonosProvider.Speaker(id, ip, "Sonos", true, false));
                    }
                }
            } catch (SocketTimeoutException e) {
                // No answer within the socket timeout; keep listening until the scan period is over
            }
        } while (System.nanoTime() - start < 15 * 1000000000l);
    }

    /**
     * Receives discovery results from scanHttp. onDeviceFound may be called many times during the
     * scan, and onStop is called once by the broadcast schedule.
     */
    public static interface DiscoveryListener {
        void onDeviceFound(SonosProvider.Speaker speaker);
        void onStop();
    }

    /**
     * Result of the coordinator lookup. The connection argument is null from getMasterSpeaker and
     * an open socket from getMasterSpeakerWithWebsocket, which the receiver must close.
     */
    private static interface MasterSpeakerCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_DEVICE,
        }

        void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection);
        void onError(Error error);

    }

    /**
     * Finds the stored speaker that coordinates the given speaker's group, for the HTTP-based
     * queue commands that need no open socket. The temporary connection is closed right after the
     * lookup task is submitted.
     */
    private void getMasterSpeaker(final SonosProvider.Speaker speaker, final MasterSpeakerCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebSocketConnection connection = connectWebsocket(speaker);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // The coordinator must be in the stored map. If getGroups reported no
                            // coordinator, coordinatorId is null, ImmutableMap.get(null) returns
                            // null, and UNKNOWN_DEVICE is reported.
                            SonosProvider.Speaker masterSpeaker = provider.getData().speakersById.get(connection.coordinatorId);
                            if (masterSpeaker == null) {
                                callback.onError(MasterSpeakerCallback.Error.UNKNOWN_DEVICE);
                            } else {
                                // A null connection is passed because the socket is closed just
                                // below. The Spotify callbacks that use this method read only the
                                // speaker.
                                callback.onMasterSpeaker(masterSpeaker, null);
                            }
                        }
                    });
                    try {
                        // A failure to close is ignored, since the lookup result has already been
                        // handed over.
                        connection.socket.closeWithCode(1000);
                    } catch (IOException e) {
                    }
                } catch (Exception e) {
                    logger.error("Sonos error", e);
                    // Every exception, HTTP status errors included, is reported as NETWORK_ERROR
                    // and logged.
                    callback.onError(MasterSpeakerCallback.Error.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Like getMasterSpeaker, but it hands over an open full-info connection to the coordinator. If
     * the speaker coordinates its own group, its connection is passed on as it is. Otherwise that
     * connection is closed and a new one to the coordinator is opened. The receiving callback owns
     * the socket and must close it.
     */
    private void getMasterSpeakerWithWebsocket(final SonosProvider.Speaker speaker, final MasterSpeakerCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebSocketConnection connection = connectWebsocket(speaker);
                    // A speaker that is not in any group has a null coordinatorId. It then takes
                    // this branch and ends with UNKNOWN_DEVICE, because the map has no entry for
                    // null.
                    if (!speaker.id.equals(connection.coordinatorId)) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // The coordinator is looked up in the stored map, so a coordinator
                                // that was never scanned cannot be controlled even though
                                // getGroups named it.
                                final SonosProvider.Speaker masterSpeaker = provider.getData().speakersById.get(connection.coordinatorId);
                                if (masterSpeaker == null) {
                                    callback.onError(MasterSpeakerCallback.Error.UNKNOWN_DEVICE);
                                } else {
                                    // The second connect is posted separately, so the network work
                                    // stays on the postToUi path and leaves the submit task that
                                    // did the map lookup.
                                    Threads.getInstance().postToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            WebSocketConnection connection = null;
                                            try {
                                                // This connection fills groupId, householdId and
                                                // playbackState from the coordinator's own view, and
                                                // the playback commands send these values.
                                                connection = connectWebsocket(masterSpeaker);
                                            } catch (Exception e) {
                                                Threads.getInstance().submit(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onError(MasterSpeakerCallback.Error.NETWORK_ERROR);
                                                    }
                                                });
                                            }
                                            if (connection != null) {
                                                // Reached only when the connect succeeded. A failed
                                                // connect has already reported NETWORK_ERROR through
                                                // submit.
                                                callback.onMasterSpeaker(masterSpeaker, connection);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        try {
                            // The first socket is closed right after the lookup task is queued,
                            // since the coordinator gets its own connection.
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {
                        }
                    } else {
                        // The callback runs inside this runnable, so the command is sent on the
                        // same path as the connect.
                        callback.onMasterSpeaker(speaker, connection);
                    }
                } catch (Exception e) {
                    logger.error("Sonos error", e);
                    // Errors from the first connect are reported through submit, like the other
                    // failure paths of this method.
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(MasterSpeakerCallback.Error.NETWORK_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the coordinator through the HTTP topology page instead of the WebSocket. It reads the
     * given speaker's group attribute, then returns the uuid of the ZonePlayer in that group whose
     * coordinator attribute is "true". For example, with players A and B both in group G and only
     * B marked as coordinator, asking for A returns B's uuid.
     */
    private static String getMasterSpeakerIdHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.get(
                "http://" + speaker.ip + ":1400/status/topology",
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        // Each HTTP request carries the target UDN header, uuid: followed by the
                        // speaker id, so that the speaker answers for that player.
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document zoneGroupState = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // The XPath selects every ZonePlayer below a ZonePlayers element anywhere in the
            // document, so both passes below work over the same node list.
            NodeList zonePlayers = (NodeList) xPath.compile("//ZonePlayers/ZonePlayer").evaluate(zoneGroupState, XPathConstants.NODESET);
            String groupId = null;
            for (int i = 0; i < zonePlayers.getLength(); ++i) {
                Node zonePlayer = zonePlayers.item(i);
                // The first pass stops at the speaker's own entry. groupId stays null if the
                // speaker is not listed, and the second pass is then skipped.
                if (zonePlayer.getAttributes().getNamedItem("uuid").getNodeValue().equals(speaker.id)) {
                    groupId = zonePlayer.getAttributes().getNamedItem("group").getNodeValue();
                    break;
                }
            }
            if (groupId != null) {
                for (int i = 0; i < zonePlayers.getLength(); ++i) {
                    Node zonePlayer = zonePlayers.item(i);
                    String zonePlayerGroupId = zonePlayer.getAttributes().getNamedItem("group").getNodeValue();
                    String isCoordinator = zonePlayer.getAttributes().getNamedItem("coordinator").getNodeValue();
                    if (zonePlayerGroupId.equals(groupId) && isCoordinator.equals("true")) {
                        return zonePlayer.getAttributes().getNamedItem("uuid").getNodeValue();
                    }
                }
            }

            // Thrown when the speaker is not listed or its group has no player marked as
            // coordinator.
            throw new SonosResponseException();
        } catch (SAXException e) {
            // Malformed XML counts as a bad response, which callers map to HTTP_ERROR. XPath and
            // parser configuration failures come from fixed local setup and are wrapped in
            // RuntimeException.
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    // Responses come from the network, so external entities are never resolved
    private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        // Each call returns a new builder. checkSpotifyEnabledHttp parses twice with the same one,
        // which DocumentBuilder allows one after the other.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    /**
     * Result of playPause. An HTTP error during the coordinator lookup is reported as
     * NETWORK_ERROR, so HTTP_ERROR is not reported.
     */
    public static interface PlayPauseCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Toggles playback of the speaker's whole group. It reads the playback state through getGroups
     * on the coordinator's connection, then sends pause or play on that same socket.
     */
    public void playPause(final SonosProvider.Speaker speaker, final PlayPauseCallback callback) {
        // MDC adds the speaker ip to log lines on this thread. The key is removed when the try
        // block ends, which is when the posting call returns.
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {
            getMasterSpeakerWithWebsocket(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection) {
                    String command;
                    // Buffering counts as playing, so a press while buffering pauses. Any other
                    // state, including a null state, leads to play.
                    if ("PLAYBACK_STATE_BUFFERING".equals(connection.playbackState) || "PLAYBACK_STATE_PLAYING".equals(connection.playbackState)) {
                        command = "pause";
                    } else {
                        command = "play";
                    }
                    try {
                        // The reply is not checked for its success flag. Only an IOException, a
                        // send failure or an ended stream, counts as an error.
                        executeWebSocketCommand(connection.socket, "playback:1", command, connection.householdId, connection.groupId, null, new JsonObject());
                    } catch (IOException e) {
                        callback.onError(PlayPauseCallback.Error.NETWORK_ERROR);
                        return;
                    } finally {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {
                        }
                    }

                    // The socket is already closed by the finally block when success is reported.
                    // After an error, the return skips this call, but the finally block still
                    // closes the socket.
                    callback.onSuccess();
                }

                @Override
                public void onError(Error error) {
                    // Lookup errors are translated into this callback's enum. HTTP_ERROR is
                    // reported as NETWORK_ERROR, and the default branch throws only for an enum
                    // value that none of these cases cover.
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PlayPauseCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PlayPauseCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PlayPauseCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Signals that a speaker's response could not be parsed, or did not contain the expected
     * entry. Callers report it as HTTP_ERROR.
     */
    protected static class SonosResponseException extends Exception {

        public SonosResponseException() {
        }

        public SonosResponseException(Throwable cause) {
            super(cause);
        }

    }

    /**
     * Result of pause. As with the other WebSocket commands, HTTP_ERROR is not reported because
     * lookup errors are translated to NETWORK_ERROR.
     */
    public static interface PauseCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Pauses the speaker's group on the coordinator's socket, whatever the current state. Unlike
     * playPause, it sends the pause command without a state check.
     */
    public void pause(final SonosProvider.Speaker speaker, final PauseCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {

            getMasterSpeakerWithWebsocket(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection) {
                    try {
                        // groupId addresses the coordinator's group, so every speaker in that
                        // group pauses together.
                        executeWebSocketCommand(connection.socket, "playback:1", "pause", connection.householdId, connection.groupId, null, new JsonObject());
                    } catch (IOException e) {
                        callback.onError(PauseCallback.Error.NETWORK_ERROR);
                        return;
                    } finally {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }

                    callback.onSuccess();
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PauseCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PauseCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PauseCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Asks for the AVTransport transport state over SOAP. The result is true only when the text is
     * exactly PLAYING. Any other text, including the empty string that XPath gives for a missing
     * element, yields false.
     */
    private static boolean isPlayingHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetTransportInfo></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"");
                        return null;
                    }
                });

        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document document = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String status = (String) xPath.compile("//CurrentTransportState/text()").evaluate(document, XPathConstants.STRING);
            return status.equals("PLAYING");
        } catch (SAXException e) {
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a SOAP Pause to the speaker. Only the HTTP status is checked, and the response body is
     * not parsed.
     */
    private static void pauseHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Pause xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:Pause></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#Pause\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Returns the Track value from GetPositionInfo, which the queue-insert methods use as the
     * current position in the queue. Integer.valueOf parses the text as a decimal int.
     */
    private static int getPositionHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetPositionInfo></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document document = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String status = (String) xPath.compile("//Track/text()").evaluate(document, XPathConstants.STRING);
            return Integer.valueOf(status);
        } catch (SAXException e) {
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports only errors. A successful playSpotifyTrack produces no callback.
     */
    public static interface PlaySpotifyTrackCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onError(Error error);

    }

    /**
     * Plays a track by inserting it into the coordinator's queue over SOAP. The coordinator comes
     * from getMasterSpeaker, so no socket is kept open.
     */
    public void playSpotifyTrack(final SonosProvider.Speaker speaker, final String trackId, final PlaySpotifyTrackCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {

            getMasterSpeaker(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(final SonosProvider.Speaker masterSpeaker, WebSocketConnection connection) {
                    // The HTTP calls are posted again, because the lookup result arrives in a task
                    // passed to submit.
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playSpotifyTrackHttp(masterSpeaker, trackId);
                            } catch (IOException e) {
                                logger.error("", e);
                                callback.onError(PlaySpotifyTrackCallback.Error.NETWORK_ERROR);
                            } catch (HttpClient.HttpStatusException | SonosResponseException e) {
                                logger.error("", e);
                                callback.onError(PlaySpotifyTrackCallback.Error.HTTP_ERROR);
                            }
                        }
                    });
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PlaySpotifyTrackCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PlaySpotifyTrackCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PlaySpotifyTrackCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Inserts the track right after the current one and starts it. The steps are: read the
     * position n, insert at n + 1 with EnqueueAsNext, send Next if n is above 0, then Play. For
     * example, with track 3 playing, the new track goes to position 4, Next moves there, and Play
     * starts it.
     */
    private static void playSpotifyTrackHttp(final SonosProvider.Speaker speaker, final String trackId) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        // This read comes first, because the insert position in the body below is derived from it.
        int previousTrackNumber = getPositionHttp(speaker);
        // The track id is URL-encoded and used twice: in the enqueued URI and in the metadata item
        // id. The rest of the DIDL-Lite metadata is fixed text, escaped as XML entities inside the
        // SOAP body.
        ByteArrayContent content = new ByteArrayContent("text/xml", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:AddURIToQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><EnqueuedURI>x-sonos-spotify:" + URLEncoder.encode(trackId, "UTF-8") + "?sid=9&amp;flags=8224&amp;sn=2</EnqueuedURI><EnqueuedURIMetaData>&lt;DIDL-Lite xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot; xmlns:upnp=&quot;urn:schemas-upnp-org:metadata-1-0/upnp/&quot; xmlns:r=&quot;urn:schemas-rinconnetworks-com:metadata-1-0/&quot; xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&quot;&gt;&lt;item id=&quot;10032020" + URLEncoder.encode(trackId, "UTF-8") + "&quot; parentID=&quot;100e206cyour_songs&quot; restricted=&quot;true&quot;&gt;&lt;dc:title&gt;Wake Me Up&lt;/dc:title&gt;&lt;upnp:class&gt;object.item.audioItem.musicTrack&lt;/upnp:class&gt;&lt;desc id=&quot;cdudn&quot; nameSpace=&quot;urn:schemas-rinconnetworks-com:metadata-1-0/&quot;&gt;SA_RINCON2311_X_#Svc2311-0-Token&lt;/desc&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</EnqueuedURIMetaData><DesiredFirstTrackNumberEnqueued>" + (previousTrackNumber + 1) + "</DesiredFirstTrackNumberEnqueued><EnqueueAsNext>1</EnqueueAsNext></u:AddURIToQueue></s:Body></s:Envelope>").getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#AddURIToQueue\"");
                        return null;
                    }
                });

        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        // previousTrackNumber + 1 > 1 holds exactly when the position was above 0. With position
        // 0, the track was inserted at 1 and Play starts at it without skipping.
        if (previousTrackNumber + 1 > 1) {
            nextHttp(speaker);
        }
        // Play is sent in both cases, so a stopped or paused transport also starts the new track.
        playHttp(speaker);
    }

    /**
     * Checks whether a Spotify entry with a non-empty Id attribute appears in the list of
     * available music services. The list comes back as escaped XML text inside the SOAP reply, so
     * it is parsed twice.
     */
    private static boolean checkSpotifyEnabledHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:ListAvailableServices xmlns:u=\"urn:schemas-upnp-org:service:MusicServices:1\"><InstanceID>0</InstanceID></u:ListAvailableServices></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MusicServices/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:MusicServices:1#ListAvailableServices\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document document = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // The text of AvailableServiceDescriptorList is itself an XML document. The outer
            // parse unescapes it, and the second parse reads the Service elements.
            String serviceDescriptorList = (String) xPath.compile("//AvailableServiceDescriptorList/text()").evaluate(document, XPathConstants.STRING);

            InputSource descriptorListInputSource = new InputSource();
            descriptorListInputSource.setCharacterStream(new StringReader(serviceDescriptorList));
            // The same builder is reused for the inner document. A SAXException here is also
            // reported as a bad response.
            Document descriptorListDocument = builder.parse(descriptorListInputSource);
            String spotifyId = (String) xPath.compile("//Service[@Name='Spotify']/@Id").evaluate(descriptorListDocument, XPathConstants.STRING);
            // A missing service or a missing Id attribute gives an empty string from the XPath, so
            // the result is false.
            return spotifyId != null && !spotifyId.isEmpty();
        } catch (SAXException e) {
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads CurrentVolume for the Master channel through RenderingControl and parses it as an int.
     * modifyVolumeHttp uses this as the base for its change.
     */
    private static int getVolumeHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetVolume></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/RenderingControl/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document document = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String volume = (String) xPath.compile("//CurrentVolume/text()").evaluate(document, XPathConstants.STRING);
            // The value is returned as reported, and clamping happens only in modifyVolumeHttp.
            return Integer.valueOf(volume);
        } catch (SAXException e) {
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes every track from the speaker's queue with one SOAP call. Only the HTTP status is
     * checked.
     */
    public void clearQueueHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:RemoveAllTracksFromQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:RemoveAllTracksFromQueue></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#RemoveAllTracksFromQueue\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of playSpotifyPlaylist. Unlike the track callback, it has onSuccess, which is called
     * after the last SOAP call succeeds.
     */
    public static interface PlaySpotifyPlaylistCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Queues a playlist container after the current track on the group coordinator and starts it.
     * The trackId parameter holds the playlist id that goes into the container URI.
     */
    public void playSpotifyPlaylist(final SonosProvider.Speaker speaker, final String trackId, final PlaySpotifyPlaylistCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {
            getMasterSpeaker(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(final SonosProvider.Speaker masterSpeaker, WebSocketConnection connection) {
                    Threads.getInstance().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playSpotifyPlaylistHttp(masterSpeaker, trackId);
                                // Success is reported only when the enqueue, the optional Next and
                                // Play all returned 2xx.
                                callback.onSuccess();
                            } catch (IOException e) {
                                logger.error("", e);
                                callback.onError(PlaySpotifyPlaylistCallback.Error.NETWORK_ERROR);
                            } catch (HttpClient.HttpStatusException | SonosResponseException e) {
                                logger.error("", e);
                                callback.onError(PlaySpotifyPlaylistCallback.Error.HTTP_ERROR);
                            }
                        }
                    });
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PlaySpotifyPlaylistCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PlaySpotifyPlaylistCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PlaySpotifyPlaylistCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Follows the same insert-then-skip steps as playSpotifyTrackHttp, but enqueues a playlist
     * container. With position 2, the container is added at 3, Next moves there and Play starts
     * it. With position 0, it is added at 1 and played without a skip.
     */
    private static void playSpotifyPlaylistHttp(final SonosProvider.Speaker speaker, final String trackId) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        int previousTrackNumber = getPositionHttp(speaker);
        // The encoded id is appended to a fixed container prefix, both in the URI and in the
        // metadata item id. The metadata's title and class are fixed text.
        ByteArrayContent content = new ByteArrayContent("text/xml", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:AddURIToQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><EnqueuedURI>x-rincon-cpcontainer:1006206c" + URLEncoder.encode(trackId, "UTF-8") + "</EnqueuedURI><EnqueuedURIMetaData>&lt;DIDL-Lite xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot; xmlns:upnp=&quot;urn:schemas-upnp-org:metadata-1-0/upnp/&quot; xmlns:r=&quot;urn:schemas-rinconnetworks-com:metadata-1-0/&quot; xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&quot;&gt;&lt;item id=&quot;1006206c" + URLEncoder.encode(trackId, "UTF-8") + "&quot; parentID=&quot;10082664playlists&quot; restricted=&quot;true&quot;&gt;&lt;dc:title&gt;Acoustic EDM&lt;/dc:title&gt;&lt;upnp:class&gt;object.container.playlistContainer&lt;/upnp:class&gt;&lt;desc id=&quot;cdudn&quot; nameSpace=&quot;urn:schemas-rinconnetworks-com:metadata-1-0/&quot;&gt;SA_RINCON2311_X_#Svc2311-0-Token&lt;/desc&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</EnqueuedURIMetaData><DesiredFirstTrackNumberEnqueued>" + (previousTrackNumber + 1) + "</DesiredFirstTrackNumberEnqueued><EnqueueAsNext>1</EnqueueAsNext></u:AddURIToQueue></s:Body></s:Envelope>").getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#AddURIToQueue\"");
                        return null;
                    }
                });

        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        // The skip is needed because EnqueueAsNext only inserts the entries. Without Next,
        // playback would continue with the current track.
        if (previousTrackNumber + 1 > 1) {
            nextHttp(speaker);
        }
        playHttp(speaker);
    }

    /**
     * Result of play. An HTTP error during the coordinator lookup is reported as NETWORK_ERROR.
     */
    public static interface PlayCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);
    }

    /**
     * Starts playback of the speaker's group by sending the play command on the coordinator's
     * socket. The socket is closed in the finally block whether the command succeeded or not.
     */
    public void play(final SonosProvider.Speaker speaker, final PlayCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {

            getMasterSpeakerWithWebsocket(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection) {
                    try {
                        // The reply's success flag is ignored, so a rejected play still ends in
                        // onSuccess.
                        executeWebSocketCommand(connection.socket, "playback:1", "play", connection.householdId, connection.groupId, null, new JsonObject());
                    } catch (IOException e) {
                        callback.onError(PlayCallback.Error.NETWORK_ERROR);
                        return;
                    } finally {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }

                    callback.onSuccess();
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PlayCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PlayCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PlayCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Sends a SOAP Play at normal speed to the given speaker. The queue-insert methods call it on
     * the coordinator as their last step.
     */
    private static void playHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Play></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of next. UNKNOWN_MASTER_SPEAKER means the group's coordinator is not in the stored
     * map.
     */
    public static interface NextCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Skips to the next track of the speaker's group with the WebSocket skipToNextTrack command,
     * sent on the coordinator's connection.
     */
    public void next(final SonosProvider.Speaker speaker, final NextCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {

            getMasterSpeakerWithWebsocket(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection) {
                    try {
                        // The command is sent with the group id and no player id, so it acts on
                        // the whole group.
                        executeWebSocketCommand(connection.socket, "playback:1", "skipToNextTrack", connection.householdId, connection.groupId, null, new JsonObject());
                    } catch (IOException e) {
                        callback.onError(NextCallback.Error.NETWORK_ERROR);
                        return;
                    } finally {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }

                    callback.onSuccess();
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(NextCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(NextCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(NextCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }


    /**
     * SOAP Next for the given speaker. playSpotifyTrackHttp and playSpotifyPlaylistHttp call it to
     * move onto the entry they just inserted.
     */
    private static void nextHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Next xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:Next></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#Next\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of previous. An HTTP error during the coordinator lookup is reported as
     * NETWORK_ERROR.
     */
    public static interface PreviousCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            UNKNOWN_MASTER_SPEAKER,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Goes back one track in the speaker's group with skipToPreviousTrack, sent on the
     * coordinator's connection.
     */
    public void previous(final SonosProvider.Speaker speaker, final PreviousCallback callback) {
        try (MDC.MDCCloseable loggingContext = MDC.putCloseable("SonosProviderExecuter::device_address", speaker.ip)) {

            getMasterSpeakerWithWebsocket(speaker, new MasterSpeakerCallback() {

                @Override
                public void onMasterSpeaker(SonosProvider.Speaker speaker, WebSocketConnection connection) {
                    try {
                        // The reply's success flag is not checked. Only a failed send or an ended
                        // stream leads to NETWORK_ERROR.
                        executeWebSocketCommand(connection.socket, "playback:1", "skipToPreviousTrack", connection.householdId, connection.groupId, null, new JsonObject());
                    } catch (IOException e) {
                        callback.onError(PreviousCallback.Error.NETWORK_ERROR);
                        return;
                    } finally {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }

                    callback.onSuccess();
                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case NETWORK_ERROR:
                            callback.onError(PreviousCallback.Error.NETWORK_ERROR);
                            break;
                        case HTTP_ERROR:
                            callback.onError(PreviousCallback.Error.NETWORK_ERROR);
                            break;
                        case UNKNOWN_DEVICE:
                            callback.onError(PreviousCallback.Error.UNKNOWN_MASTER_SPEAKER);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

            });
        }
    }

    /**
     * Sends a SOAP Previous to the given speaker. Only the HTTP status is checked.
     */
    private static void previousHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Previous xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:Previous></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/AVTransport/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#Previous\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of toggleMute. Every failure, HTTP ones included, is reported as NETWORK_ERROR.
     */
    public static interface ToggleMuteCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Inverts the mute state of this single player, not of its group. It reads the current state
     * and writes the opposite value on one household-only connection.
     */
    public void toggleMute(final SonosProvider.Speaker speaker, final ToggleMuteCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                WebSocketConnection connection = null;
                try {
                    // The household-only connection is enough here, because player volume commands
                    // address the speaker by id and need no group.
                    connection = connectWebsocket(speaker, false);
                    WebSocketMessage response = executeWebSocketCommand(connection.socket, "playerVolume:1", "getVolume", connection.householdId, null, speaker.id, new JsonObject());
                    // A reply without a muted field or with a non-boolean value throws. The
                    // catch-all below reports that as NETWORK_ERROR.
                    boolean muted = response.body.get("muted").getAsBoolean();
                    JsonObject request = new JsonObject();
                    request.addProperty("muted", !muted);
                    // The new state is computed from the value just read. If it was muted, false
                    // is sent, and the player is unmuted.
                    executeWebSocketCommand(connection.socket, "playerVolume:1", "setMute", connection.householdId, null, speaker.id, request);
                } catch (Exception e) {
                    // The catch is for Exception, so JSON errors, HTTP status errors and I/O
                    // failures all end here. The finally block still closes the socket if one was
                    // opened.
                    callback.onError(ToggleMuteCallback.Error.NETWORK_ERROR);
                    return;
                } finally {
                    if (connection != null) {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }
                }

                callback.onSuccess();
            }
        });
    }

    /**
     * Reads CurrentMute for the Master channel over SOAP. The value "1" means muted, and any other
     * text, including an empty string, gives false.
     */
    private static boolean isMutedHttp(final SonosProvider.Speaker speaker) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetMute xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetMute></s:Body></s:Envelope>".getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/RenderingControl/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:RenderingControl:1#GetMute\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(response.parseAsString()));
        try {
            DocumentBuilder builder = createDocumentBuilder();
            Document document = builder.parse(inputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String text = (String) xPath.compile("//CurrentMute/text()").evaluate(document, XPathConstants.STRING);
            return text.equals("1");
        } catch (SAXException e) {
            throw new SonosResponseException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the Master channel mute over SOAP. true is sent as 1 and false as 0.
     */
    private static void setMutedHttp(final SonosProvider.Speaker speaker, final boolean muted) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetMute xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel><DesiredMute>" + (muted ? 1 : 0) + "</DesiredMute></u:SetMute></s:Body></s:Envelope>").getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/RenderingControl/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:RenderingControl:1#SetMute\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of setVolume. Every failure is reported as NETWORK_ERROR.
     */
    public static interface SetVolumeCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Sets an absolute volume on one player. The value is passed on as given and is not clamped
     * here.
     */
    public void setVolume(final SonosProvider.Speaker speaker, final int volume, final SetVolumeCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                JsonObject request = new JsonObject();
                request.addProperty("volume", volume);
                // The request also sets muted to false, so setting a volume also unmutes the
                // player.
                request.addProperty("muted", false);
                WebSocketConnection connection = null;
                try {
                    // Only the household id is needed, since the command addresses the player by
                    // its id.
                    connection = connectWebsocket(speaker, false);
                    executeWebSocketCommand(connection.socket, "playerVolume:1", "setVolume", connection.householdId, null, speaker.id, request);
                } catch (Exception e) {
                    callback.onError(SetVolumeCallback.Error.NETWORK_ERROR);
                    return;
                } finally {
                    if (connection != null) {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }
                }

                callback.onSuccess();
            }
        });
    }

    /**
     * Result of volumeDown. HTTP_ERROR is not reported, because the catch-all maps every failure
     * to NETWORK_ERROR.
     */
    public static interface VolumeDownCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Lowers one player's volume relative to its current level. The speaker applies the change, so
     * no read is done first.
     */
    public void volumeDown(final SonosProvider.Speaker speaker, final int diff, final VolumeDownCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                JsonObject request = new JsonObject();
                // The delta is negated here, so callers pass a positive step. A diff of 5 becomes
                // a volumeDelta of -5.
                request.addProperty("volumeDelta", -diff);
                WebSocketConnection connection = null;
                try {
                    connection = connectWebsocket(speaker, false);
                    executeWebSocketCommand(connection.socket, "playerVolume:1", "setRelativeVolume", connection.householdId, null, speaker.id, request);
                } catch (Exception e) {
                    callback.onError(VolumeDownCallback.Error.NETWORK_ERROR);
                    return;
                } finally {
                    if (connection != null) {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }
                }

                callback.onSuccess();
            }
        });
    }

    /**
     * Result of volumeUp. Every failure is reported as NETWORK_ERROR.
     */
    public static interface VolumeUpCallback {

        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
        }

        void onSuccess();
        void onError(Error error);

    }

    /**
     * Raises one player's volume by diff with setRelativeVolume, on a household-only connection
     * that is closed in the finally block.
     */
    public void volumeUp(final SonosProvider.Speaker speaker, final int diff, final VolumeUpCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                JsonObject request = new JsonObject();
                // diff is sent unchanged, so a negative value would lower the volume.
                request.addProperty("volumeDelta", diff);
                WebSocketConnection connection = null;
                try {
                    connection = connectWebsocket(speaker, false);
                    executeWebSocketCommand(connection.socket, "playerVolume:1", "setRelativeVolume", connection.householdId, null, speaker.id, request);
                } catch (Exception e) {
                    callback.onError(VolumeUpCallback.Error.NETWORK_ERROR);
                    return;
                } finally {
                    if (connection != null) {
                        try {
                            connection.socket.closeWithCode(1000);
                        } catch (IOException e) {}
                    }
                }

                callback.onSuccess();
            }
        });
    }

    /**
     * Reads the current volume, adds diff and writes the result, clamped to 0 through 100. For
     * example, 95 plus 10 becomes 100, and 3 minus 5 becomes 0. The read and the write are
     * separate requests.
     */
    private static void modifyVolumeHttp(final SonosProvider.Speaker speaker, final int diff) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        setVolumeHttp(speaker, Math.min(100, Math.max(0, getVolumeHttp(speaker) + diff)));
    }

    /**
     * Sets the Master channel volume over SOAP to the given value, without clamping it.
     */
    private static void setVolumeHttp(final SonosProvider.Speaker speaker, final int volume) throws IOException, SonosResponseException, HttpClient.HttpStatusException {
        ByteArrayContent content = new ByteArrayContent("text/xml", ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel><DesiredVolume>" + volume + "</DesiredVolume></u:SetVolume></s:Body></s:Envelope>").getBytes("UTF-8"));
        HttpResponse response = HttpClient.post(
                "http://" + speaker.ip + ":1400/MediaRenderer/RenderingControl/Control",
                content,
                new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("X-SONOS-TARGET-UDN", "uuid:" + speaker.id);
                        request.getHeaders().set("SOAPACTION", "\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"");
                        return null;
                    }
                });
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Result of connectWebsocket. The holder of the object owns the open socket and must close it.
     * With tryToLoadFullInfo false, only socket and householdId are set, and the other fields stay
     * null.
     */
    private static class WebSocketConnection {
        /**
         * The open connection to the speaker. Each command path closes it with code 1000 when it
         * is done.
         */
        WebSocketClient socket;
        String groupId;
        String playbackState;
        String coordinatorId;
        String host;
        String householdId;
        String name;
    }

    /**
     * One WebSocket frame in the speaker API format: a JSON array of a header object and a body
     * object. One constructor builds an outgoing command, and the other parses a received text.
     */
    private static class WebSocketMessage {

        /**
         * Used for outgoing commands. response and success keep their defaults, because toString
         * does not write them.
         */
        public WebSocketMessage(String namespace, String command, String householdId, String groupId, String playerId, JsonObject body) {
            this.namespace = namespace;
            this.command = command;
            this.householdId = householdId;
            this.groupId = groupId;
            this.playerId = playerId;
            this.body = body;
        }

        /**
         * Parses a received frame. Element 0 is the header and element 1 is the body. command is
         * not read from the header and stays null.
         */
        public WebSocketMessage(String text) {
            JsonParser parser = new JsonParser();
            // The text must be a JSON array with at least two objects, or parsing throws. That
            // exception passes through executeWebSocketCommand to the caller.
            JsonArray array = parser.parse(text).getAsJsonArray();
            JsonObject header = array.get(0).getAsJsonObject();
            this.body = array.get(1).getAsJsonObject();
            this.namespace = header.get("namespace").getAsString();
            this.householdId = header.get("householdId").getAsString();
            this.groupId = header.has("groupId") ? header.get("groupId").getAsString() : null;
            this.playerId = header.has("playerId") ? header.get("playerId").getAsString() : null;
            // A null response means the frame is not the answer to a command.
            // executeWebSocketCommand keeps reading until a frame has this field.
            this.response = header.has("response") ? header.get("response").getAsString() : null;
            // A missing success field counts as success. Only an explicit false takes the error
            // branch in connectWebsocket.
            this.success = header.has("success") ? header.get("success").getAsBoolean() : true;
        }

        public String namespace;
        public String householdId;
        public String groupId;
        public String playerId;
        /**
         * Name of the response in a received frame, read from the header's response field. It is
         * not sent by toString.
         */
        public String response;
        public String command;
        public boolean success;
        public JsonObject body;

        /**
         * Serializes only the outgoing fields. For example, a play command gives
         * [{"namespace":"playback:1","command":"play","householdId":"H","groupId":"G"},{}].
         */
        @Override
        public String toString() {
            JsonObject object = new JsonObject();
            object.addProperty("namespace", namespace);
            object.addProperty("command", command);
            // The household id is always written. Gson's addProperty stores a null value as a JSON
            // null instead of leaving the field out.
            object.addProperty("householdId", householdId);
            // groupId and playerId are written only when set, so player volume commands carry only
            // playerId and group playback commands carry only groupId.
            if (groupId != null) object.addProperty("groupId", groupId);
            if (playerId != null) object.addProperty("playerId", playerId);
            JsonArray array = new JsonArray();
            array.add(object);
            array.add(body);
            return array.toString();
        }

    }

}
