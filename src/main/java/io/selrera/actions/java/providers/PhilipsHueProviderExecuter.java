/*
 * Finds, pairs with and controls lighting bridges over their local HTTP JSON API, and keeps the
 * known bridges as an immutable map inside the inherited provider. Discovery sends SSDP multicast
 * probes on a UDP socket and also queries a remote discovery endpoint, and both paths feed one set
 * of seen ids before results reach a callback. Known bridges are probed again on refresh-service
 * events, so that a changed IP is saved. Each network operation does its blocking HTTP work in a
 * postToUi task and maps exceptions and bridge error types onto the caller's callback enum, with
 * most provider writes handed to submit tasks. Every change to the bridge map through saveBridge
 * or removeBridge replaces provider, calls notifyUpdated, and registers or removes the refresh
 * listener depending on whether any bridge remains.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.http.HttpClient.HttpStatusException;
import io.selrera.core.java.services.Threads;
import io.selrera.core.util.Pair2;
import io.selrera.services.java.ProviderRefreshService;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the current provider value in the inherited provider field and swaps it for a new
 * immutable value on each change. Discovery, authentication, refresh and control methods all read
 * bridge ip and username from the Bridge values passed in or from that map.
 */
public class PhilipsHueProviderExecuter extends ProviderExecuterAdapter<PhilipsHueProviderSettings, PhilipsHueProvider, PhilipsHueProvider.HueData> {
    private static final Logger logger = LoggerFactory.getLogger(PhilipsHueProviderExecuter.class);

    /**
     * Runs after the inherited update handling, so the refresh listener follows the new provider's
     * bridge map: it is registered when at least one bridge exists and removed when none do.
     */
    @Override protected void onUpdate(PhilipsHueProvider oldProvider, PhilipsHueProvider providerAfter) {
        super.onUpdate(oldProvider, providerAfter);
        updateRefreshServiceListeners(providerAfter.getData().bridges.size() > 0);
    }

    private void updateRefreshServiceListeners(boolean hasBridges) {
        // Listener wiring happens only when the vendor system property read here equals "hub". On
        // any other value this method does nothing, and refresh-service events never trigger IP
        // re-probing.
        if (System.getProperty("flic.application.vendor").equals("hub")) {
            if (hasBridges) {
                // getKey returns the same fixed string that removeListener receives below, so the
                // remove path can find this listener by key.
                ProviderRefreshService.getInstance().addListener(new ProviderRefreshService.RefreshListener() {
                    @Override public void onRefreshServiceEvent() {
                        PhilipsHueProviderExecuter.this.onRefreshServiceEvent();
                    }

                    @Override public String getKey() {
                        return "PhilipsHueProviderExecutorRefreshServiceListener";
                    }
                });
            } else {
                ProviderRefreshService.getInstance().removeListener("PhilipsHueProviderExecutorRefreshServiceListener");
            }
        }
    }

    /**
     * Re-probes every stored bridge id and rewrites each bridge whose discovered IP differs from
     * the stored one. Bridges that do not answer keep their old IP.
     */
    private void onRefreshServiceEvent() {
        Threads.getInstance().submit(new Runnable() {
            @Override public void run() {
                // Snapshot of the bridge map taken when the task runs. The membership test, the IP
                // comparison and the fields copied into the new Bridge all come from this
                // snapshot, not from whatever provider holds when a reply arrives.
                final ImmutableMap<String, PhilipsHueProvider.Bridge> bridgesMap = provider.getData().bridges;

                if (bridgesMap.size() > 0) {
                    refreshIpOnBridges(bridgesMap.keySet(), new RefreshBridgeIpsCallback() {
                        @Override public void onIpFound(String id, final String ip) {
                            // A bridge is rewritten only when its id is in the snapshot and the
                            // reported IP is not equal to the stored one. An unchanged IP causes
                            // no save and no notifyUpdated.
                            if (bridgesMap.containsKey(id) && !bridgesMap.get(id).ip.equals(ip)) {
                                PhilipsHueProvider.Bridge bridge = bridgesMap.get(id);
                                // The new Bridge keeps id, lights, groups, scenes and username,
                                // takes the new ip, and passes true as the third constructor
                                // argument.
                                final PhilipsHueProvider.Bridge newBridge = new PhilipsHueProvider.Bridge(bridge.id, ip, true, bridge.lights, bridge.groups, bridge.scenes, bridge.username);
                                logger.debug("Saving new bridge IP address.");

                                // The save goes through submit, like the other provider writes
                                // that follow network results, so saveBridge's read-then-replace
                                // of provider runs as a submit task.
                                Threads.getInstance().submit(new Runnable() {
                                    @Override public void run() {
                                        saveBridge(newBridge);
                                    }
                                });
                            }
                        }

                        // Only logs. Neither a null result nor NETWORK_ERROR is acted on here.
                        @Override public void onFinished(Error result) {
                            logger.debug("Philips Hue rescan complete");
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts with default settings, an empty bridge map and false as the provider's third
     * argument. No refresh listener exists until onUpdate, saveBridge or removeBridge sees a
     * non-empty map.
     */
    public PhilipsHueProviderExecuter() {
        super(new PhilipsHueProvider(new PhilipsHueProviderSettings(), new PhilipsHueProvider.HueData(ImmutableMap.<String, PhilipsHueProvider.Bridge>of()), false));
    }

    /**
     * Runs a short SSDP probe, 5 broadcasts with 10 seconds of listening, and reports through
     * onIpFound only ids that are in bridgeIds, each at most once. onFinished(null) follows when
     * listening ends, or onFinished(NETWORK_ERROR) if the UDP socket cannot be opened or
     * configured.
     */
    public void refreshIpOnBridges(final ImmutableSet<String> bridgeIds, final RefreshBridgeIpsCallback callback) {
        logger.debug("starting ip refresh scan");

        // Ids already handled in this probe. The set is read and written only inside submit tasks.
        final Set<String> seenIds = new HashSet<>();
        Threads.getInstance().postToUi(new Runnable() {
            @Override public void run() {
                try {
                    scanHttp(new BridgeListener() {
                        @Override public void onBridgeFound(final String id, final String ip) {
                            logger.debug("scan: onBridgeFound: " + id);

                            Threads.getInstance().submit(new Runnable() {
                                 @Override public void run() {
                                     // The id is marked as seen before the bridgeIds check, so a
                                     // repeat announcement of an id that was not asked for is also
                                     // dropped at once.
                                     if (!seenIds.contains(id)) {
                                         seenIds.add(id);
                                         if (!bridgeIds.contains(id)) {}
                                         else {
                                             callback.onIpFound(id, ip);
                                         }
                                     }
                                 }
                            });
                        }

                        @Override public void onStop() {
                            logger.debug("scan: onStop");

                            Threads.getInstance().submit(new Runnable() {
                                @Override public void run() {
                                    callback.onFinished(null);
                                }
                            });
                        }
                    }, 5, 10);
                } catch (SocketException e) {
                    // This failure is reported directly from the postToUi task, not through
                    // submit. Because scanHttp threw before listening began, onStop never runs and
                    // no onFinished(null) follows.
                    callback.onFinished(RefreshBridgeIpsCallback.Error.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Looks for bridges not yet stored in provider through two postToUi tasks: an SSDP probe, 15
     * broadcasts with 15 seconds of listening, and a query to a remote discovery endpoint. Both
     * paths check the same seenIds set inside submit tasks, so an id found by both reaches
     * onBridgeFound once.
     */
    public void scan(final ScanCallback callback) {
        logger.debug("starting scan");

        final Set<String> seenIds = new HashSet<>();
        Threads.getInstance().postToUi(new Runnable() {
            @Override public void run() {
                try {
                    scanHttp(new BridgeListener() {
                        @Override public void onBridgeFound(final String id, final String ip) {
                            logger.debug("scan: onBridgeFound: " + id);

                            Threads.getInstance().submit(new Runnable() {
                                 @Override public void run() {
                                     // Ids already in the stored bridge map are skipped, so a scan
                                     // offers only new bridges. The check reads provider at the
                                     // moment the submit task runs.
                                     if (provider.getData().bridges.containsKey(id) || seenIds.contains(id)) {
                                     } else {
                                         seenIds.add(id);
                                         callback.onBridgeFound(id, ip);
                                     }
                                 }
                            });
                        }

                        @Override public void onStop() {
                            logger.debug("scan: onStop");

                            Threads.getInstance().submit(new Runnable() {
                                @Override public void run() {
                                    // onStop comes only from the SSDP task. The remote-endpoint
                                    // task sends no completion signal of its own.
                                    callback.onStop();
                                }
                            });
                        }
                    }, 15, 15);
                } catch (SocketException e) {
                    // Only the SSDP path reports failure through the callback. Errors on the
                    // remote path are logged and swallowed.
                    callback.onFailure(ScanCallback.Error.NETWORK_ERROR);
                }
            }
        });
        Threads.getInstance().postToUi(new Runnable() {
            @Override public void run() {
                try {
                    // The reply is parsed as a JSON array of objects with id and internalipaddress
                    // fields. A body that is not an array, or an element without either field,
                    // throws, and the catch below ends this path.
                    HttpResponse response = HttpClient.get("https://www.meethue.com/api/nupnp", HttpClient.defaultOptions);
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray = parser.parse(response.parseAsString()).getAsJsonArray();
                    for (JsonElement jsonElement : jsonArray) {
                        // The id is upper-cased before deduplication. Ids from the SSDP path are
                        // used as they arrive.
                        final String id = jsonElement.getAsJsonObject().get("id").getAsString().toUpperCase();
                        final String ip = jsonElement.getAsJsonObject().get("internalipaddress").getAsString();
                        logger.debug("scan: nupnp: id: " + id + " ip: " + ip);
                        // A candidate is offered only with a non-empty id and a successful GET of
                        // its description.xml. pingHttp runs synchronously inside this loop, so
                        // addresses are checked one at a time in array order.
                        if (id.isEmpty() || !pingHttp(ip)) {
                        } else {
                            Threads.getInstance().submit(new Runnable() {
                                 @Override public void run() {
                                     if (provider.getData().bridges.containsKey(id) || seenIds.contains(id)) {
                                     } else {
                                         seenIds.add(id);
                                         callback.onBridgeFound(id, ip);
                                     }
                                 }
                            });
                        }
                    }
                } catch(Exception e) {
                    // Any failure, such as a network error, malformed JSON or a missing field,
                    // ends the remote path silently. Bridges checked before the failure have
                    // already been offered.
                    logger.error("", e);
                }
            }
        });
    }

    /**
     * Returns true only when GET description.xml at the given address gets a 2xx status. Any
     * IOException counts as unreachable and returns false after logging.
     */
    private boolean pingHttp(String ip) {
        try {
            HttpResponse response = HttpClient.get("http://" + ip + "/description.xml", HttpClient.defaultOptions);
            logger.debug("pingHttp: response code " + response.getStatusCode());
            response.disconnect();
            return response.isSuccessStatusCode();
        } catch (IOException e) {
            logger.error("pingHttp", e);
            return false;
        }
    }

    /**
     * Blocks the calling thread for about duration seconds. It opens a UDP socket, schedules
     * broadcasts SSDP probes one second apart through a task that posts itself again, and listens
     * until the deadline. Then it calls onStop, and try-with-resources closes the socket. With
     * broadcasts 5 and duration 10, probes go out at roughly 0 to 4 s while listening runs on to
     * 10 s.
     */
    public static void scanHttp(BridgeListener listener, final int broadcasts, int duration) throws SocketException {
        try (final DatagramSocket socket = new DatagramSocket()) {
            // The one-second receive timeout makes receive return regularly, so listen can check
            // its deadline even when no reply arrives.
            socket.setSoTimeout(1000);
            Threads.getInstance().postToUi(new Runnable() {
                // The counter is a field of the runnable, which posts itself again, so it survives
                // across runs. After broadcasts sends the task stops posting itself.
                private int count = 0;
                @Override public void run() {
                    if (count < broadcasts) {
                        count++;
                        broadcast(socket);
                        Threads.getInstance().postDelayed(this, 1000);
                    }
                }
            });
            // listen must return before onStop, so listeners see onStop only after every bridge
            // found on this socket has gone to onBridgeFound.
            listen(socket, listener, duration);
            listener.onStop();
        }
    }

    /**
     * Sends one SSDP M-SEARCH for all service types to the standard multicast group and port.
     * Under SSDP, MX 3 lets responders spread their replies over up to 3 seconds. Failures to
     * resolve the address or to send are logged and otherwise ignored, so one failed probe does
     * not stop the rest.
     */
    private static void broadcast(DatagramSocket socket) {
        try {
            byte[] sendData = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nST: ssdp:all\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n\r\n").getBytes();

            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName("239.255.255.250"), 1900);
            logger.debug("broadcast: sending SSDP broadcast to 239.255.255.250:1900");
            socket.send(sendPacket);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    /**
     * Collects SSDP replies until duration seconds have passed since entry. A bridge is reported
     * only when its reply has a LOCATION ending in /description.xml, a hue-bridgeid header and a
     * USN uuid header. Replies are deduplicated by IP within this call, so the first reply from an
     * address sets the id reported for it.
     */
    private static void listen(DatagramSocket socket, BridgeListener listener, int duration) {
        // DatagramPacket truncates replies longer than the 1024-byte buffer, so headers beyond
        // that point cannot be matched.
        byte[] recvData = new byte[1024];
        DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
        long start = System.nanoTime();
        Set<String> respondeeIps = new HashSet<>();

        // The deadline is checked only after each receive attempt, so the loop can run up to about
        // one socket timeout past duration. For example, duration 15 ends after 15 to 16 seconds.
        do {
            try {
                socket.receive(recvPacket);
                // getLength is the size of the datagram just received. The substring drops bytes
                // left in the reused buffer from an earlier, longer packet.
                String recvString = new String(recvPacket.getData()).substring(0, recvPacket.getLength());

                // Group 1 is the host and group 2 the port, and only the host is used. Matching is
                // case-sensitive, and each header must have CRLF before and after it, so a header
                // on the reply's first line never matches.
                Matcher locationMatcher = Pattern.compile("\r\nLOCATION: http://(.*?):(.*?)/description\\.xml\r\n").matcher(recvString);
                Matcher bridgeIdMatcher = Pattern.compile("\r\nhue-bridgeid: (.*?)\r\n").matcher(recvString);
                Matcher usnMatcher = Pattern.compile("\r\nUSN: uuid:(.*?)\r\n").matcher(recvString);

                // The USN header must be present, but its value is never read.
                if (locationMatcher.find() && bridgeIdMatcher.find() && usnMatcher.find()) {
                    final String ip = locationMatcher.group(1);

                    // Deduplication keys on the IP, not the id, so two different ids announced
                    // from one address yield only the first.
                    if (respondeeIps.contains(ip)) {
                    } else {
                        String id = bridgeIdMatcher.group(1);

                        logger.debug("listen: found bridge with id: " + id + " on " + ip);
                        respondeeIps.add(ip);
                        listener.onBridgeFound(id, ip);
                    }
                }
            } catch (SocketTimeoutException ignored) {
            } catch (Exception e) {
                // Other receive or parse errors are logged, and the loop keeps running until the
                // deadline.
                logger.error("", e);
            }
        } while (System.nanoTime() - start < 1000000000L * duration);
    }

    /**
     * Takes raw discovery results from scanHttp: onBridgeFound once for each newly responding
     * address, then onStop once after listening ends. Both run on the thread running scanHttp.
     */
    public interface BridgeListener {
        void onBridgeFound(String id, String ip);
        void onStop();
    }

    /**
     * Result interface for scan. onBridgeFound and onStop arrive from submit tasks, and onFailure
     * comes directly from the SSDP postToUi task.
     */
    public interface ScanCallback {
        enum Error {
            NETWORK_ERROR
        }
        void onBridgeFound(String id, String ip);
        void onStop();
        void onFailure(Error error);
    }
    /**
     * onIpFound is called from submit tasks, once for each requested id that answers. onFinished
     * gets null on normal completion and NETWORK_ERROR when the socket cannot be opened.
     */
    public interface RefreshBridgeIpsCallback {
        enum Error {
            NETWORK_ERROR,
            BRIDGE_NOT_AVAILABLE
        }
        void onIpFound(String id, String ip);
        void onFinished(Error error);
    }

    /**
     * Only failures are reported. A successful scene change produces no callback.
     */
    public interface SetBridgeSceneCallback {
        enum Error {
            NOT_AUTHORIZED,
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            PHILIPS_HUE_ERROR,
            UNAUTHORIZED
        }
        void onFailure(Error error);
    }
    /**
     * Activates a scene on group 0 of the bridge. The username is not checked for null before the
     * request is sent. Every failure maps to one enum value after logging.
     */
    public void setBridgeScene(final PhilipsHueProvider.Bridge bridge, final PhilipsHueProvider.Scene scene, final SetBridgeSceneCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override public void run() {
                try {
                    setBridgeSceneHttp(bridge, scene);
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onFailure(SetBridgeSceneCallback.Error.NETWORK_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onFailure(SetBridgeSceneCallback.Error.HTTP_ERROR);
                } catch (ResponseException e) {
                    logger.error("", e);
                    callback.onFailure(SetBridgeSceneCallback.Error.INVALID_RESPONSE);
                } catch (HueException e) {
                    logger.error("", e);
                    // Error type 1 is handled as lost authorization. The bridge is saved with
                    // empty lights, groups and scenes and a null username, after which
                    // setLightState, setGroupState and refresh fail synchronously with
                    // NOT_AUTHORIZED until authenticate runs again.
                    if (e.errorCode == 1) {
                        logger.debug("unauthorizing bridge");
                        Threads.getInstance().submit(new Runnable() {
                            @Override public void run() {
                                saveBridge(new PhilipsHueProvider.Bridge(bridge.id, bridge.ip, true, ImmutableMap.<String, PhilipsHueProvider.Light>of(), ImmutableMap.<String, PhilipsHueProvider.Group>of(), ImmutableMap.<String, PhilipsHueProvider.Scene>of(), null));
                            }
                        });
                        callback.onFailure(SetBridgeSceneCallback.Error.UNAUTHORIZED);
                    } else {
                        callback.onFailure(SetBridgeSceneCallback.Error.PHILIPS_HUE_ERROR);
                    }
                }
            }
        });
    }
    /**
     * PUTs {"scene": id} to the action endpoint of group 0, the all-lights group that
     * getGroupsHttp always inserts. A non-2xx status throws HttpStatusException and an unparsable
     * body throws ResponseException. A first reply element with an error entry throws HueException
     * carrying its type, and any other reply returns normally.
     */
    private static void setBridgeSceneHttp(PhilipsHueProvider.Bridge bridge, PhilipsHueProvider.Scene scene) throws IOException, HueException, ResponseException, HttpStatusException {
        Map<String, Object> data = new HashMap<>();
        data.put("scene", scene.id);
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFormat, data);
        HttpResponse response = HttpClient.put("http://" + bridge.ip + "/api/" + bridge.username + "/groups/0/action", content, HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            response.disconnect();
            throw new HttpStatusException(response.getStatusCode());
        }
        String body = response.parseAsString();
        JsonParser parser = new JsonParser();

        // errorCode is set inside the try, but HueException is thrown after it, so the catch-all
        // cannot turn a bridge error into ResponseException.
        int errorCode;
        try {
            JsonArray jsonArray = parser.parse(body).getAsJsonArray();
            final JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
            // Only the first array element is checked, so later elements of a reply with several
            // parts are ignored.
            if (!jsonObject.has("error")) {
                return;
            }
            errorCode = jsonObject.get("error").getAsJsonObject().get("type").getAsInt();
        } catch (Exception e) {
            throw new ResponseException(e);
        }
        throw new HueException(errorCode);
    }

    public interface SetLightStateCallback {
        enum Error {
            NOT_AUTHORIZED,
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            PHILIPS_HUE_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onFailure(Error error);
    }

    /**
     * SHORT sends alert select and LONG sends lselect. NONE or null sends no alert field.
     */
    public enum ALERT_EFFECT {
        NONE, SHORT, LONG
    }

    /**
     * Changes one light's state. Each nullable argument is optional and is left out of the request
     * when null. A null username fails synchronously with NOT_AUTHORIZED before any task is
     * posted. Results reach the callback from the postToUi task, except the unauthorization save,
     * which goes through submit.
     */
    public void setLightState(final PhilipsHueProvider.Bridge bridge, final PhilipsHueProvider.Light light, final Boolean useCt, final Float hue, final Float sat, final Float ct, final Float bri, final Boolean on, final ALERT_EFFECT effect, final SetLightStateCallback callback) {
        if (bridge.username == null) {
            callback.onFailure(SetLightStateCallback.Error.NOT_AUTHORIZED);
        } else {
            Threads.getInstance().postToUi(new Runnable() {
                @Override public void run() {
                    try {
                        setLightStateHttp(bridge, light, useCt, hue, sat, ct, bri, on, effect);
                        // Reached only when setLightStateHttp returns without throwing, which
                        // means the status was 2xx and the first reply element had no error entry.
                        callback.onSuccess();
                    } catch (IOException e) {
                        logger.error("", e);
                        callback.onFailure(SetLightStateCallback.Error.NETWORK_ERROR);
                    } catch (HttpStatusException e) {
                        logger.error("", e);
                        callback.onFailure(SetLightStateCallback.Error.HTTP_ERROR);
                    } catch (ResponseException e) {
                        logger.error("", e);
                        callback.onFailure(SetLightStateCallback.Error.INVALID_RESPONSE);
                    } catch (HueException e) {
                        logger.error("", e);
                        if (e.errorCode == 1) {
                            logger.debug("unauthorizing bridge");
                            Threads.getInstance().submit(new Runnable() {
                                @Override public void run() {
                                    saveBridge(new PhilipsHueProvider.Bridge(bridge.id, bridge.ip, true, ImmutableMap.<String, PhilipsHueProvider.Light>of(), ImmutableMap.<String, PhilipsHueProvider.Group>of(), ImmutableMap.<String, PhilipsHueProvider.Scene>of(), null));
                                }
                            });
                            callback.onFailure(SetLightStateCallback.Error.UNAUTHORIZED);
                        } else {
                            callback.onFailure(SetLightStateCallback.Error.PHILIPS_HUE_ERROR);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the JSON body from the normalized inputs and PUTs it to the light's state endpoint.
     * Status and body checks work as in setBridgeSceneHttp. With every optional input null the
     * body is an empty object.
     */
    private static void setLightStateHttp(PhilipsHueProvider.Bridge bridge, PhilipsHueProvider.Light light, Boolean useCt, Float hue, Float sat, Float ct, Float bri, Boolean on, ALERT_EFFECT effect) throws IOException, HueException, ResponseException, HttpStatusException {
        Map<String, Object> data = new HashMap<>();
        // useCt chooses the colour mode: true sends only ct, false sends hue and sat, and null
        // sends neither. The chosen branch's values must be non-null, because unboxing a null
        // Float throws.
        if (useCt != null) {
            if (useCt) {
                // ct in the range 0 to 1 maps inversely onto 153 to 500. ct 0 gives 500, ct 1
                // gives 153, and ct 0.5 gives (int)173.5 + 153 = 326.
                data.put("ct", (int) ((1 - ct) * (500-153)) + 153);
            } else {
                // hue is in degrees: 180 gives 0.5 × 65535 = 32767.5, truncated to 32767. sat runs
                // from 0 to 1, so 0.5 gives 127.
                data.put("hue", (int) (hue / 360.f * 65535));
                data.put("sat", (int) (sat * 254));
            }
        }
        // bri runs from 0 to 1: 1.0 gives 254 and 0.5 gives 127, with the cast truncating toward
        // zero.
        if (bri != null) data.put("bri", (int) (bri * 254));
        if (on != null) data.put("on", on);
        if (effect == ALERT_EFFECT.SHORT) data.put("alert", "select");
        else if (effect == ALERT_EFFECT.LONG) data.put("alert", "lselect");
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFormat, data);
        HttpResponse response = HttpClient.put("http://" + bridge.ip + "/api/" + bridge.username + "/lights/" + light.id + "/state", content, HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            response.disconnect();
            throw new HttpStatusException(response.getStatusCode());
        }
        String body = response.parseAsString();
        JsonParser parser = new JsonParser();

        int errorCode;
        try {
            JsonArray jsonArray = parser.parse(body).getAsJsonArray();
            final JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
            if (!jsonObject.has("error")) {
                return;
            }
            errorCode = jsonObject.get("error").getAsJsonObject().get("type").getAsInt();
        } catch (Exception e) {
            throw new ResponseException(e);
        }
        throw new HueException(errorCode);
    }

    /**
     * The order of NETWORK_ERROR, HTTP_ERROR and INVALID_RESPONSE matters. getFirstLightState
     * keeps the error with the highest ordinal it sees, so reordering them changes which failure
     * is reported.
     */
    public interface FirstLightStateCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            NOT_AUTHENTICATED,
            UNAUTHORIZED
        }
        void onResult(Boolean on);
        void onFailure(Error error);
    }

    /**
     * Reports the majority on/off state from the first bridge that answers with at least one
     * requested light. If every bridge finishes without such an answer, it reports a single
     * failure instead. Each bridge is queried in its own postToUi task. With an empty set no task
     * is posted and neither callback runs.
     */
    public static void getFirstLightState(Set<Pair2<PhilipsHueProvider.Bridge, PhilipsHueProvider.Light>> set, final FirstLightStateCallback callback) {
        Map<PhilipsHueProvider.Bridge, Set<PhilipsHueProvider.Light>> lightsMap = new HashMap<>();
        // Groups the pairs by bridge, so each bridge gets one request covering all of its
        // requested lights.
        for (Pair2<PhilipsHueProvider.Bridge, PhilipsHueProvider.Light> p : set) {
            if (!lightsMap.containsKey(p.getFirst())) lightsMap.put(p.getFirst(), new HashSet<PhilipsHueProvider.Light>());
            lightsMap.get(p.getFirst()).add(p.getSecond());
        }
        // One-element arrays let the anonymous tasks share mutable state. done also serves as the
        // lock for all three arrays.
        final boolean[] done = new boolean[] {false};
        final int[] bridgesRemaining = new int[] {lightsMap.size()};
        final FirstLightStateCallback.Error[] lastError = new FirstLightStateCallback.Error[] {null};
        for (final Map.Entry<PhilipsHueProvider.Bridge, Set<PhilipsHueProvider.Light>> entry : lightsMap.entrySet()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override public void run() {
                    boolean finished;
                    try {
                        Boolean on = getBridgeLightsStateHttp(entry.getKey(), entry.getValue());
                        // null means the bridge answered but none of the requested lights were in
                        // its reply. That counts as finishing with neither a result nor an error.
                        if (on == null) {
                        } else {
                            synchronized (done) {
                                // Only the first non-null answer wins, and later answers from
                                // slower bridges are dropped. onResult is called outside the lock.
                                if (!done[0]) {
                                    done[0] = true;
                                    finished = true;
                                } else {
                                    finished = false;
                                }
                            }
                            if (finished) {
                                callback.onResult(on);
                            }
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                        synchronized (done) {
                            // Keeps the error with the highest ordinal. For example, if one bridge
                            // fails with NETWORK_ERROR and another with INVALID_RESPONSE, in
                            // either order, INVALID_RESPONSE is reported.
                            if (lastError[0] == null || lastError[0].ordinal() < FirstLightStateCallback.Error.NETWORK_ERROR.ordinal()) {
                                lastError[0] = FirstLightStateCallback.Error.NETWORK_ERROR;
                            }
                        }
                    } catch (HttpStatusException e) {
                        synchronized (done) {
                            if (lastError[0] == null || lastError[0].ordinal() < FirstLightStateCallback.Error.HTTP_ERROR.ordinal()) {
                                lastError[0] = FirstLightStateCallback.Error.HTTP_ERROR;
                            }
                        }
                    } catch (ResponseException e) {
                        synchronized (done) {
                            if (lastError[0] == null || lastError[0].ordinal() < FirstLightStateCallback.Error.INVALID_RESPONSE.ordinal()) {
                                lastError[0] = FirstLightStateCallback.Error.INVALID_RESPONSE;
                            }
                        }
                    }
                    synchronized (done) {
                        // This decrement runs after success and failure alike, so the last bridge
                        // to finish decides whether onFailure fires. If no error was recorded, for
                        // example because every bridge returned null, onFailure gets null.
                        bridgesRemaining[0]--;
                        if (bridgesRemaining[0] == 0 && !done[0]) {
                            callback.onFailure(lastError[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * GETs every light with 2-second connect and read timeouts and votes over the requested ids.
     * It returns true when more are on than off, false otherwise, and null when none of them
     * appear. For example, 3 on and 1 off gives true, and 2 on and 2 off gives false.
     */
    private static Boolean getBridgeLightsStateHttp(PhilipsHueProvider.Bridge bridge, Set<PhilipsHueProvider.Light> lights) throws IOException, ResponseException, HttpStatusException {
        HttpResponse response = HttpClient.get("http://" + bridge.ip + "/api/" + bridge.username + "/lights", new Function<HttpRequest, Void>() {
            @Override public Void apply(HttpRequest input) {
                input.setConnectTimeout(2000);
                input.setReadTimeout(2000);
                return null;
            }
        });

        Set<String> ids = new HashSet<>();
        for (PhilipsHueProvider.Light light : lights) ids.add(light.id);

        if (!response.isSuccessStatusCode()) {
            response.disconnect();
            throw new HttpStatusException(response.getStatusCode());
        }
        String body = response.parseAsString();
        try {
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();

            logger.debug("got " + jsonObject.entrySet().size() + " lights");

            int on = 0, off = 0;
            for (Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                String id = entry.getKey();
                // state.on is read for every light before the id filter. A malformed entry for any
                // light, requested or not, makes the whole call throw ResponseException.
                boolean lightOn = entry.getValue().getAsJsonObject().getAsJsonObject("state").get("on").getAsBoolean();

                if (ids.contains(id)) {
                    if (lightOn) {
                        on++;
                    } else {
                        off++;
                    }
                }
            }
            if (on == 0 && off == 0) {
                return null;
            } else {
                return on > off;
            }
        } catch (Exception e) {
            throw new ResponseException(e);
        }
    }

    public interface SetGroupStateCallback {
        enum Error {
            NOT_AUTHORIZED,
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            PHILIPS_HUE_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onFailure(Error error);
    }

    /**
     * Same flow as setLightState but aimed at a group's action endpoint. A null username fails
     * synchronously, and error type 1 clears the stored bridge's authorization.
     */
    public void setGroupState(final PhilipsHueProvider.Bridge bridge, final PhilipsHueProvider.Group group, final Boolean useCt, final Float hue, final Float sat, final Float ct, final Float bri, final Boolean on, final ALERT_EFFECT effect, final SetGroupStateCallback callback) {
        if (bridge.username == null) {
            callback.onFailure(SetGroupStateCallback.Error.NOT_AUTHORIZED);
        } else {
            Threads.getInstance().postToUi(new Runnable() {
                @Override public void run() {
                    try {
                        setGroupStateHttp(bridge, group, useCt, hue, sat, ct, bri, on, effect);
                        callback.onSuccess();
                    } catch (IOException e) {
                        logger.error("", e);
                        callback.onFailure(SetGroupStateCallback.Error.NETWORK_ERROR);
                    } catch (HttpStatusException e) {
                        logger.error("", e);
                        callback.onFailure(SetGroupStateCallback.Error.HTTP_ERROR);
                    } catch (ResponseException e) {
                        logger.error("", e);
                        callback.onFailure(SetGroupStateCallback.Error.INVALID_RESPONSE);
                    } catch (HueException e) {
                        logger.error("", e);
                        if (e.errorCode == 1) {
                            logger.debug("unauthorizing bridge");
                            Threads.getInstance().submit(new Runnable() {
                                @Override public void run() {
                                    saveBridge(new PhilipsHueProvider.Bridge(bridge.id, bridge.ip, true, ImmutableMap.<String, PhilipsHueProvider.Light>of(), ImmutableMap.<String, PhilipsHueProvider.Group>of(), ImmutableMap.<String, PhilipsHueProvider.Scene>of(), null));
                                }
                            });
                            callback.onFailure(SetGroupStateCallback.Error.UNAUTHORIZED);
                        } else {
                            callback.onFailure(SetGroupStateCallback.Error.PHILIPS_HUE_ERROR);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the same conversions as setLightStateHttp, for example ct 0.5 gives 326 and hue 90
     * gives 16383.75 truncated to 16383. The body is PUT to groups/<id>/action, where group "0"
     * addresses the all-lights entry.
     */
    private static void setGroupStateHttp(PhilipsHueProvider.Bridge bridge, PhilipsHueProvider.Group group, Boolean useCt, Float hue, Float sat, Float ct, Float bri, Boolean on, ALERT_EFFECT effect) throws IOException, HueException, ResponseException, HttpStatusException {
        Map<String, Object> data = new HashMap<>();
        if (useCt != null) {
            if (useCt) {
                data.put("ct", (int) ((1 - ct) * (500-153)) + 153);
            } else {
                data.put("hue", (int) (hue / 360.f * 65535));
                data.put("sat", (int) (sat * 254));
            }
        }
        if (bri != null) data.put("bri", (int) (bri * 254));
        if (on != null) data.put("on", on);
        if (effect == ALERT_EFFECT.SHORT) data.put("alert", "select");
        else if (effect == ALERT_EFFECT.LONG) data.put("alert", "lselect");
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFormat, data);
        HttpResponse response = HttpClient.put("http://" + bridge.ip + "/api/" + bridge.username + "/groups/" + group.id + "/action", content, HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            response.disconnect();
            throw new HttpStatusException(response.getStatusCode());
        }
        String body = response.parseAsString();
        JsonParser parser = new JsonParser();

        int errorCode;
        try {
            JsonArray jsonArray = parser.parse(body).getAsJsonArray();
            final JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
            if (!jsonObject.has("error")) {
                return;
            }
            errorCode = jsonObject.get("error").getAsJsonObject().get("type").getAsInt();
        } catch (Exception e) {
            throw new ResponseException(e);
        }
        throw new HueException(errorCode);
    }

    /**
     * As in FirstLightStateCallback, the ordinal order of the first three values decides which
     * failure getFirstGroupState reports.
     */
    public interface FirstGroupStateCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            NOT_AUTHENTICATED,
            UNAUTHORIZED
        }
        void onResult(Boolean on);
        void onFailure(Error error);
    }

    /**
     * Mirrors getFirstLightState for groups, with the same first-answer-wins rule, highest-ordinal
     * error and silence on an empty set.
     */
    public static void getFirstGroupState(Set<Pair2<PhilipsHueProvider.Bridge, PhilipsHueProvider.Group>> set, final FirstGroupStateCallback callback) {
        Map<PhilipsHueProvider.Bridge, Set<PhilipsHueProvider.Group>> groupsMap = new HashMap<>();
        for (Pair2<PhilipsHueProvider.Bridge, PhilipsHueProvider.Group> p : set) {
            if (!groupsMap.containsKey(p.getFirst())) groupsMap.put(p.getFirst(), new HashSet<PhilipsHueProvider.Group>());
            groupsMap.get(p.getFirst()).add(p.getSecond());
        }
        final boolean[] done = new boolean[] {false};
        final int[] bridgesRemaining = new int[] {groupsMap.size()};
        final FirstGroupStateCallback.Error[] lastError = new FirstGroupStateCallback.Error[] {null};
        for (final Map.Entry<PhilipsHueProvider.Bridge, Set<PhilipsHueProvider.Group>> entry : groupsMap.entrySet()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override public void run() {
                    boolean finished;
                    try {
                        Boolean on = getBridgeGroupsStateHttp(entry.getKey(), entry.getValue());
                        if (on == null) {
                        } else {
                            synchronized (done) {
                                if (!done[0]) {
                                    done[0] = true;
                                    finished = true;
                                } else {
                                    finished = false;
                                }
                            }
                            if (finished) {
                                callback.onResult(on);
                            }
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                        synchronized (done) {
                            if (lastError[0] == null || lastError[0].ordinal() < FirstGroupStateCallback.Error.NETWORK_ERROR.ordinal()) {
                                lastError[0] = FirstGroupStateCallback.Error.NETWORK_ERROR;
                            }
                        }
                    } catch (HttpStatusException e) {
                        synchronized (done) {
                            if (lastError[0] == null || lastError[0].ordinal() < FirstGroupStateCallback.Error.HTTP_ERROR.ordinal()) {
                                lastError[0] = FirstGroupStateCallback.Error.HTTP_ERROR;
                            }
                        }
                    } catch (ResponseException e) {
                        synchronized (done) {
                            if (lastError[0] == null || lastError[0].ordinal() < FirstGroupStateCallback.Error.INVALID_RESPONSE.ordinal()) {
                                lastError[0] = FirstGroupStateCallback.Error.INVALID_RESPONSE;
                            }
                        }
                    }
                    synchronized (done) {
                        bridgesRemaining[0]--;
                        if (bridgesRemaining[0] == 0 && !done[0]) {
                            callback.onFailure(lastError[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads action.on of each group from the groups listing and votes over the requested ids the
     * same way as getBridgeLightsStateHttp. For example, one group on and one off gives false.
     */
    private static Boolean getBridgeGroupsStateHttp(PhilipsHueProvider.Bridge bridge, Set<PhilipsHueProvider.Group> groups) throws IOException, ResponseException, HttpStatusException {
        HttpResponse response = HttpClient.get("http://" + bridge.ip + "/api/" + bridge.username + "/groups", new Function<HttpRequest, Void>() {
            @Override public Void apply(HttpRequest input) {
                input.setConnectTimeout(2000);
                input.setReadTimeout(2000);
                return null;
            }
        });

        Set<String> ids = new HashSet<>();
        for (PhilipsHueProvider.Group group : groups) ids.add(group.id);

        if (!response.isSuccessStatusCode()) {
            response.disconnect();
            throw new HttpStatusException(response.getStatusCode());
        }
        String body = response.parseAsString();
        try {
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();

            logger.debug("got " + jsonObject.entrySet().size() + " groups");

            int on = 0, off = 0;
            for (Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                String id = entry.getKey();
                // As with lights, every group's action.on is read before the id filter, so one
                // malformed group fails the whole call.
                boolean lightOn = entry.getValue().getAsJsonObject().getAsJsonObject("action").get("on").getAsBoolean();

                if (ids.contains(id)) {
                    if (lightOn) {
                        on++;
                    } else {
                        off++;
                    }
                }
            }
            if (on == 0 && off == 0) {
                return null;
            } else {
                return on > off;
            }
        } catch (Exception e) {
            throw new ResponseException(e);
        }
    }

    /**
     * Inserts the bridge, or replaces the one with the same id. The old entry is skipped first
     * because ImmutableMap.Builder rejects duplicate keys at build time, so a replaced bridge
     * moves to the end of the iteration order. provider is read and then replaced without locking,
     * and within this class the calls mostly come from submit tasks.
     */
    protected void saveBridge(PhilipsHueProvider.Bridge bridge) {
        logger.debug("saveBridge: " + bridge.id);
        ImmutableMap.Builder<String, PhilipsHueProvider.Bridge> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, PhilipsHueProvider.Bridge> entry : provider.getData().bridges.entrySet()) {
            if (!entry.getKey().equals(bridge.id)) builder.put(entry);
        }
        builder.put(bridge.id, bridge);
        ImmutableMap<String, PhilipsHueProvider.Bridge> newBridges = builder.build();
        // provider is replaced with a new value rather than changed in place. notifyUpdated then
        // publishes it, and the listener update follows the new map's size.
        provider = provider.withData(new PhilipsHueProvider.HueData(newBridges));
        notifyUpdated();
        updateRefreshServiceListeners(newBridges.size() > 0);
    }

    /**
     * An unknown id leaves the map's contents unchanged but still replaces provider and calls
     * notifyUpdated. Removing the last bridge removes the refresh listener.
     */
    public void removeBridge(String id) {
        logger.debug("removeBridge: " + id);
        ImmutableMap.Builder<String, PhilipsHueProvider.Bridge> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, PhilipsHueProvider.Bridge> entry : provider.getData().bridges.entrySet()) {
            if (!entry.getKey().equals(id)) builder.put(entry);
        }
        ImmutableMap<String, PhilipsHueProvider.Bridge> newBridges = builder.build();
        provider = provider.withData(new PhilipsHueProvider.HueData(newBridges));
        notifyUpdated();
        updateRefreshServiceListeners(newBridges.size() > 0);
    }

    /**
     * onPushButton can fire on each attempt while the bridge answers with error type 101. Every
     * path that does not retry ends with exactly one call to onAuthenticated or onFailure.
     */
    public interface AuthenticateCallback {
        enum Error {
            NETWORK_ERROR,
            HTTP_ERROR,
            INVALID_RESPONSE,
            HUE_ERROR,
            UNAUTHENTICATED,
            TIMEOUT
        }
        void onPushButton();
        void onAuthenticated(PhilipsHueProvider.Bridge bridge);
        void onFailure(Error error);
    }
    /**
     * Polls POST /api once a second, up to 30 attempts, until the bridge issues a username. The id
     * and ip come from the caller, usually from scan results, and are stored as given.
     */
    public void authenticate(final String id, final String ip, final AuthenticateCallback callback) {
        logger.debug("authenticate: " + id);
        Threads.getInstance().postToUi(new Runnable() {
            // A field of the runnable that posts itself again, so the count persists across
            // attempts. Attempt 1 leaves 29 and posts again; attempt 30 leaves 0 and reports
            // TIMEOUT, giving 30 requests over about 29 seconds.
            private int attemptsLeft = 30;

            @Override public void run() {
                Map<String, Object> data = new HashMap<>();
                data.put("devicetype", "flic#ExampleVendor");
                JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFormat, data);

                try {
                    HttpResponse response = HttpClient.post("http://" + ip + "/api", content, HttpClient.defaultOptions);
                    if (!response.isSuccessStatusCode()) {
                        logger.debug("http response code:" + response.getStatusCode());
                        response.disconnect();
                        // A non-2xx status ends the sequence at once, with no retry.
                        callback.onFailure(AuthenticateCallback.Error.HTTP_ERROR);
                    } else {
                        try {
                            JsonArray jsonArray = new JsonParser().parse(response.parseAsString()).getAsJsonArray();
                            JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                            if (jsonObject.has("success")) {
                                logger.debug("authenticate: successfully authenticated bridge: " + id);
                                final String username = jsonObject.get("success").getAsJsonObject().get("username").getAsString();
                                // The save and onAuthenticated run together in one submit task, so
                                // provider already holds the new bridge when the callback fires.
                                Threads.getInstance().submit(new Runnable() {
                                     @Override public void run() {
                                         PhilipsHueProvider.Bridge bridge = new PhilipsHueProvider.Bridge(id, ip, true, ImmutableMap.<String, PhilipsHueProvider.Light>of(), ImmutableMap.<String, PhilipsHueProvider.Group>of(), ImmutableMap.<String, PhilipsHueProvider.Scene>of(), username);
                                         saveBridge(bridge);
                                         callback.onAuthenticated(bridge);
                                     }
                                });
                                return;
                            } else if (jsonObject.has("error")) {
                                JsonObject error = jsonObject.getAsJsonObject("error");
                                // Type 101 triggers onPushButton and a retry. Any other error type
                                // ends the sequence with HUE_ERROR.
                                if (error.get("type").getAsInt() == 101) {
                                    logger.debug("authenticate: PUSH THE BUTTON");
                                    callback.onPushButton();
                                } else {
                                    logger.debug("authenticate: error code: " + error);
                                    callback.onFailure(AuthenticateCallback.Error.HUE_ERROR);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            logger.error("", e);
                            callback.onFailure(AuthenticateCallback.Error.INVALID_RESPONSE);
                            return;
                        }
                        // Reached after onPushButton, or after a reply that holds neither success
                        // nor error. Both cases retry until no attempts are left.
                        if (--attemptsLeft > 0) {
                            Threads.getInstance().postDelayed(this, 1000);
                        } else {
                            callback.onFailure(AuthenticateCallback.Error.TIMEOUT);
                        }
                    }
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onFailure(AuthenticateCallback.Error.NETWORK_ERROR);
                }
            }

        });
    }

    /**
     * There is no HTTP error case here. The fetch helpers parse non-2xx replies as bridge error
     * bodies and throw HueException or ResponseException.
     */
    public interface RefreshCallback {
        enum Error {
            NOT_AUTHORIZED,
            NETWORK_ERROR,
            INVALID_RESPONSE,
            PHILIPS_HUE_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onFailure(Error error);
    }
    /**
     * Reads lights, groups and scenes again for an authorized bridge and saves the result. A null
     * username fails synchronously with NOT_AUTHORIZED.
     */
    public void refresh(final PhilipsHueProvider.Bridge bridge, final RefreshCallback callback) {
        logger.debug("refresh: " + bridge.id);
        if (bridge.username == null) {
            callback.onFailure(RefreshCallback.Error.NOT_AUTHORIZED);
        } else {
            Threads.getInstance().postToUi(new Runnable() {
                @Override public void run() {
                    try {
                        final PhilipsHueProvider.Bridge refreshedBridge = refreshHttp(bridge);
                        Threads.getInstance().submit(new Runnable() {
                            @Override public void run() {
                                // saveBridge replaces the stored entry with the same id, so the
                                // fresh lights, groups and scenes overwrite the old ones before
                                // onSuccess runs.
                                saveBridge(refreshedBridge);
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        callback.onFailure(RefreshCallback.Error.NETWORK_ERROR);
                    } catch (ResponseException e) {
                        logger.error("", e);
                        callback.onFailure(RefreshCallback.Error.INVALID_RESPONSE);
                    } catch (HueException e) {
                        logger.error("", e);
                        if (e.errorCode == 1) {
                            logger.debug("refresh: authorization error, unauthorizing bridge: " + bridge.id);
                            // The cleared bridge keeps its id and ip but drops lights, groups,
                            // scenes and username. Later calls then fail synchronously with
                            // NOT_AUTHORIZED until authenticate runs again.
                            saveBridge(new PhilipsHueProvider.Bridge(bridge.id, bridge.ip, false, ImmutableMap.<String, PhilipsHueProvider.Light>of(), ImmutableMap.<String, PhilipsHueProvider.Group>of(), ImmutableMap.<String, PhilipsHueProvider.Scene>of(), null));
                            callback.onFailure(RefreshCallback.Error.UNAUTHORIZED);
                        } else {
                            callback.onFailure(RefreshCallback.Error.PHILIPS_HUE_ERROR);
                        }
                    }
                }
            });
        }
    }
    /**
     * Three GETs in sequence; the first failure stops the rest, so nothing is saved from a partial
     * refresh. The username carries over, and the third Bridge argument is set to true.
     */
    private static PhilipsHueProvider.Bridge refreshHttp(PhilipsHueProvider.Bridge bridge) throws IOException, ResponseException, HueException {
        ImmutableMap<String, PhilipsHueProvider.Light> lights = getLightsHttp(bridge);
        ImmutableMap<String, PhilipsHueProvider.Group> groups = getGroupsHttp(bridge);
        ImmutableMap<String, PhilipsHueProvider.Scene> scenes = getScenesHttp(bridge);
        return new PhilipsHueProvider.Bridge(bridge.id, bridge.ip, true, lights, groups, scenes, bridge.username);
    }

    /**
     * On 2xx, turns the object keyed by light id into Light values holding the name and
     * state.reachable, and any missing field fails the whole map. Otherwise it parses the body as
     * an error array and throws HueException with the first element's type, or ResponseException
     * when that element has no error entry.
     */
    private static ImmutableMap<String, PhilipsHueProvider.Light> getLightsHttp(PhilipsHueProvider.Bridge bridge) throws IOException, HueException, ResponseException {
        JsonParser parser = new JsonParser();

        HttpResponse response = HttpClient.get("http://" + bridge.ip + "/api/" + bridge.username + "/lights", HttpClient.defaultOptions);
        if (response.isSuccessStatusCode()) {
            ImmutableMap.Builder<String, PhilipsHueProvider.Light> builder = new ImmutableMap.Builder<>();
            try {
                JsonObject jsonObject = parser.parse(response.parseAsString()).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                logger.debug("refresh: got " + entrySet.size() + " lights");
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String lightId = entry.getKey();
                    String lightName = entry.getValue().getAsJsonObject().get("name").getAsString();
                    lightName = new String(lightName.getBytes("ISO-8859-1"), "UTF-8"); // reinterpret the name's bytes as UTF-8
                    boolean reachable = entry.getValue().getAsJsonObject().getAsJsonObject("state").get("reachable").getAsBoolean();
                    builder.put(lightId, new PhilipsHueProvider.Light(lightId, lightName, reachable));
                }
                return builder.build();
            } catch (Exception e) {
                logger.error("", e);
                throw new ResponseException(e);
            }
        }
        JsonArray jsonArray;
        int errorCode;
        try {
            jsonArray = parser.parse(response.parseAsString()).getAsJsonArray();
            JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
            if (!jsonObject.has("error")) {
                logger.debug("refresh: unknown error response");
                // This ResponseException is thrown inside the try, so the catch-all wraps it in a
                // second ResponseException before it leaves.
                throw new ResponseException();
            }
            errorCode = jsonObject.getAsJsonObject("error").get("type").getAsInt();
        } catch (Exception e) {
            logger.error("", e);
            throw new ResponseException(e);
        }
        // Thrown after the try, so the catch-all cannot convert the bridge error into
        // ResponseException.
        throw new HueException(errorCode);
    }

    /**
     * The map always starts with a synthetic group "0" named All lights with no member ids, which
     * setBridgeSceneHttp and setGroupState target. Bridge groups follow, with their lights arrays
     * as member id lists; errors are handled as in getLightsHttp.
     */
    private static ImmutableMap<String, PhilipsHueProvider.Group> getGroupsHttp(PhilipsHueProvider.Bridge bridge) throws IOException, ResponseException, HueException {
        JsonParser parser = new JsonParser();
        HttpResponse response = HttpClient.get("http://" + bridge.ip + "/api/" + bridge.username + "/groups", HttpClient.defaultOptions);
        if (response.isSuccessStatusCode()) {
            ImmutableMap.Builder<String, PhilipsHueProvider.Group> builder = new ImmutableMap.Builder<>();
            builder.put("0", new PhilipsHueProvider.Group("0", "All lights", ImmutableList.<String>of()));
            JsonElement jsonElement = parser.parse(response.parseAsString());
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                logger.debug("refresh: got " + entrySet.size() + " groups");
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String groupId = entry.getKey();
                    String groupName = entry.getValue().getAsJsonObject().get("name").getAsString();
                    groupName = new String(groupName.getBytes("ISO-8859-1"), "UTF-8"); // reinterpret the name's bytes as UTF-8
                    List<String> members = new ArrayList<>();
                    for (JsonElement e : entry.getValue().getAsJsonObject().getAsJsonArray("lights")) {
                        members.add(e.getAsString());
                    }
                    builder.put(groupId, new PhilipsHueProvider.Group(groupId, groupName, ImmutableList.copyOf(members)));
                }
                return builder.build();
            } catch (Exception e) {
                logger.error("", e);
                throw new ResponseException(e);
            }
        }
        JsonArray jsonArray;
        int errorCode;
        try {
            jsonArray = parser.parse(response.parseAsString()).getAsJsonArray();
            JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
            if (!jsonObject.has("error")) {
                logger.debug("refresh: unknown error response");
                throw new ResponseException();
            }
            JsonObject error = jsonObject.getAsJsonObject("error");
            errorCode = error.get("type").getAsInt();
        } catch (Exception e) {
            logger.error("", e);
            throw new ResponseException(e);
        }
        throw new HueException(errorCode);
    }
    /**
     * Keeps only scenes whose version is at least 1. A version-0 entry is skipped before its name
     * or lights are read, so those fields can be missing on it without failing the call. Each kept
     * Scene stores its version and member light ids.
     */
    private static ImmutableMap<String, PhilipsHueProvider.Scene> getScenesHttp(PhilipsHueProvider.Bridge bridge) throws IOException, ResponseException, HueException {
        JsonParser parser = new JsonParser();
        HttpResponse response = HttpClient.get("http://" + bridge.ip + "/api/" + bridge.username + "/scenes", HttpClient.defaultOptions);
        if (response.isSuccessStatusCode()) {
            JsonElement jsonElement;
            try {
                jsonElement = parser.parse(response.parseAsString());

                ImmutableMap.Builder<String, PhilipsHueProvider.Scene> builder = new ImmutableMap.Builder<>();
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                logger.debug("refresh: got " + entrySet.size() + " scenes");
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String sceneId = entry.getKey();
                    int version = entry.getValue().getAsJsonObject().get("version").getAsInt();
                    if (version < 1) continue;
                    String sceneName = entry.getValue().getAsJsonObject().get("name").getAsString();
                    sceneName = new String(sceneName.getBytes("ISO-8859-1"), "UTF-8"); // reinterpret the name's bytes as UTF-8
                    List<String> members = new ArrayList<>();
                    for (JsonElement e : entry.getValue().getAsJsonObject().getAsJsonArray("lights")) {
                        members.add(e.getAsString());
                    }
                    builder.put(sceneId, new PhilipsHueProvider.Scene(sceneId, sceneName, version, ImmutableList.copyOf(members)));
                }
                return builder.build();
            } catch (Exception e) {
                logger.error("", e);
                throw new ResponseException(e);
            }
        } else {
            JsonArray jsonArray;
            int errorCode;
            try {
                jsonArray = parser.parse(response.parseAsString()).getAsJsonArray();
                JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                if (!jsonObject.has("error")) {
                    logger.debug("refresh: unknown error response");
                    throw new ResponseException();
                }
                JsonObject error = jsonObject.getAsJsonObject("error");
                errorCode = error.get("type").getAsInt();
            } catch (Exception e) {
                logger.error("", e);
                throw new ResponseException(e);
            }
            throw new HueException(errorCode);
        }
    }

    /**
     * Carries the type number from the first error element of a bridge reply. Callers treat type 1
     * as lost authorization and every other type as a general bridge error.
     */
    private static class HueException extends Exception {
        public final int errorCode;
        public HueException(int errorCode) {
            this.errorCode = errorCode;
        }
        @Override public String getMessage() {
            return "Error code: " + errorCode;
        }
    }

    /**
     * Marks a reply that could not be parsed into the expected shape. The no-argument form marks
     * an error array whose first element has no error entry.
     */
    protected static class ResponseException extends Exception {
        public ResponseException() {
        }
        public ResponseException(Throwable cause) {
            super(cause);
        }
    }
}
