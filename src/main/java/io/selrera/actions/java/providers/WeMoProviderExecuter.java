/*
 * Discovers devices on the local network with SSDP multicast searches, reads their names and
 * paired lights from each device's setup.xml and SOAP control endpoints, and reads or sets the
 * on/off state of switches and of lights paired to a bridge. Each public instance method hands its
 * blocking network work to a runnable posted with Threads.postToUi, reports through a
 * per-operation callback, and queues any change to stored devices through Threads.submit. Stored
 * state is the inherited provider object, whose data holds three immutable maps keyed by device id
 * (switches, bridges, light switches). Every save or remove builds a new map, swaps in new data
 * through withData and calls notifyUpdated. The static *Http helpers do the requests themselves;
 * the state calls retry ports 49152 to 49155 when the stored port refuses a connection and return
 * the port that answered, so callers can store it.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.util.Pair2;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.http.HttpClient.HttpStatusException;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.WeMoSettings;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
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
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instance methods read and replace the inherited provider field and pass results to callbacks,
 * while the static helpers only talk to the network and never touch stored data.
 */
public class WeMoProviderExecuter extends ProviderExecuterAdapter<WeMoSettings, WeMoProvider, WeMoProvider.Data> {
    /**
     * Shared with the static helpers, which log failed requests, skipped responses and port
     * probing here.
     */
    private static final Logger logger = LoggerFactory.getLogger(WeMoProviderExecuter.class);

    /**
     * Starts from default settings and data with three empty maps, in the argument order switches,
     * bridges, light switches that every withData call below keeps; the boolean argument is passed
     * as false.
     */
    public WeMoProviderExecuter() {
        super(new WeMoProvider(new WeMoSettings(), new WeMoProvider.Data(ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of()), false));
    }

    /**
     * Re-reads setup.xml for the switch to pick up its current friendly name. The refreshed copy
     * is stored only if the id is still in the switches map when the submitted runnable runs;
     * otherwise the result is dropped and DEVICE_WAS_REMOVED is reported. Network, malformed-XML
     * and status failures are each logged and mapped to their own error value, and no data has
     * changed when an error callback fires.
     */
    public void refreshSwitch(final WeMoProvider.Switch switchDevice, final RefreshSwitchCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking request; every checked exception handled below comes from this
                    // call, before anything is queued for saving.
                    final WeMoProvider.Switch refreshed = refreshSwitchHttp(switchDevice);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Checked after the request rather than before it, so a removal made
                            // while the request was in flight wins over the refreshed copy.
                            if (getProvider().getData().switches.containsKey(refreshed.id)) {
                                saveSwitch(refreshed);
                                callback.onSuccess();
                            } else {
                                callback.onError(RefreshSwitchCallback.Error.DEVICE_WAS_REMOVED);
                            }
                        }
                    });
                } catch (IOException e) {
                    // IOException covers failed connections and unreadable bodies; it is caught
                    // before the more specific device and status cases, which are separate types.
                    logger.error("", e);
                    callback.onError(RefreshSwitchCallback.Error.NETWORK_ERROR);
                } catch (WeMoException e) {
                    logger.error("", e);
                    callback.onError(RefreshSwitchCallback.Error.WEMO_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onError(RefreshSwitchCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Builds a refreshed switch whose name is the friendlyName text from the device's setup.xml;
     * id, ip and port are copied from the argument unchanged. A non-2xx status throws
     * HttpStatusException before the body is read, a body that is not well-formed XML becomes the
     * nested checked exception, and parser or XPath setup errors are rethrown unchecked.
     */
    private WeMoProvider.Switch refreshSwitchHttp(WeMoProvider.Switch device) throws IOException, HttpStatusException, WeMoException {
        HttpResponse response = HttpClient.get("http://" + device.ip + ":" + device.port + "/setup.xml", HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
        String responseStr = response.parseAsString();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = db.parse(is);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // A STRING evaluation of a node set yields the text of the first matching node in
            // document order, or an empty string when setup.xml has no friendlyName element, so a
            // missing name does not throw.
            String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
            return new WeMoProvider.Switch(device.id, friendlyName, device.ip, device.port);
        } catch (SAXException e) {
            throw new WeMoException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            // These come from parser configuration or a fixed expression rather than from the
            // device's reply, so they are not mapped to a device error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as refreshSwitch, against the lightSwitches map. The presence check uses the
     * argument's id, which equals the refreshed copy's id because refreshLightSwitchHttp copies
     * it.
     */
    public void refreshLightSwitch(final WeMoProvider.LightSwitch lightSwitchDevice, final RefreshLightSwitchCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final WeMoProvider.LightSwitch refreshed = refreshLightSwitchHttp(lightSwitchDevice);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (provider.getData().lightSwitches.get(lightSwitchDevice.id) != null) {
                                saveLightSwitch(refreshed);
                                callback.onSuccess();
                            } else {
                                callback.onError(RefreshLightSwitchCallback.Error.DEVICE_WAS_REMOVED);
                            }
                        }
                    });
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(RefreshLightSwitchCallback.Error.NETWORK_ERROR);
                } catch (WeMoException e) {
                    logger.error("", e);
                    callback.onError(RefreshLightSwitchCallback.Error.WEMO_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onError(RefreshLightSwitchCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Same request and parsing as refreshSwitchHttp, returning a LightSwitch; only the name can
     * change, the id and address come from the argument.
     */
    private WeMoProvider.LightSwitch refreshLightSwitchHttp(WeMoProvider.LightSwitch device) throws IOException, WeMoException, HttpStatusException {
        HttpResponse response = HttpClient.get("http://" + device.ip + ":" + device.port + "/setup.xml", HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
        String responseStr = response.parseAsString();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = db.parse(is);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
            return new WeMoProvider.LightSwitch(device.id, friendlyName, device.ip, device.port);
        } catch (SAXException e) {
            throw new WeMoException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Refreshes a bridge's name and its paired lights in one pass. The refreshed bridge replaces
     * the stored one together with its lights map, so a light no longer in the paired list
     * disappears from stored data after this call.
     */
    public void refreshBridge(final WeMoProvider.Bridge bridgeDevice, final RefreshBridgeCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final WeMoProvider.Bridge refreshed = refreshBridgeHttp(bridgeDevice);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (provider.getData().bridges.get(bridgeDevice.id) != null) {
                                saveBridge(refreshed);
                                callback.onSuccess();
                            } else {
                                callback.onError(RefreshBridgeCallback.Error.DEVICE_WAS_REMOVED);
                            }
                        }
                    });
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(RefreshBridgeCallback.Error.NETWORK_ERROR);
                } catch (WeMoException e) {
                    logger.error("", e);
                    callback.onError(RefreshBridgeCallback.Error.WEMO_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onError(RefreshBridgeCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Makes two requests: a GET of setup.xml for the bridge's name, then a GetEndDevices SOAP call
     * on the bridge control endpoint listing paired devices. A non-2xx reply to either throws
     * HttpStatusException; the second check sits inside the try but HttpStatusException is not
     * among its catches, so it still propagates to refreshBridge.
     */
    private WeMoProvider.Bridge refreshBridgeHttp(WeMoProvider.Bridge device) throws IOException, WeMoException, HttpStatusException {
        HttpResponse response = HttpClient.get("http://" + device.ip + ":" + device.port + "/setup.xml", HttpClient.defaultOptions);
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
        try {
            String responseStr = response.parseAsString();
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = db.parse(is);
            XPath xPath = XPathFactory.newInstance().newXPath();
            String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
            // Asks for the paired list of the bridge addressed as uuid followed by the stored id;
            // the envelope text is encoded as UTF-8 bytes to match the encoding named in its XML
            // declaration.
            ByteArrayContent content = new ByteArrayContent("text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetEndDevices xmlns:u=\"urn:Belkin:service:bridge:1\"><DevUDN>uuid:" + device.id + "</DevUDN><ReqListType>PAIRED_LIST</ReqListType></u:GetEndDevices></s:Body></s:Envelope>").getBytes("UTF-8"));
            // The function given to post sets the SOAPACTION header, the quoted service URI
            // followed by #GetEndDevices, on the outgoing request.
            HttpResponse endDevicesResponse = HttpClient.post("http://" + device.ip + ":" + device.port + "/upnp/control/bridge1", content, new Function<HttpRequest, Void>() {
                @Override
                public Void apply(HttpRequest request) {
                    request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:bridge:1#GetEndDevices\"");
                    return null;
                }
            });
            // Collects only paired devices whose productName is exactly Lighting.
            // ImmutableMap.Builder.build throws IllegalArgumentException if two kept entries share
            // a DeviceID.
            ImmutableMap.Builder<String, WeMoProvider.Light> builder = new ImmutableMap.Builder<>();
            if (endDevicesResponse.isSuccessStatusCode()) {
                String endDevicesXml = endDevicesResponse.parseAsString();
                InputSource xmlSource = new InputSource();
                xmlSource.setCharacterStream(new StringReader(endDevicesXml));
                // The same DocumentBuilder and XPath objects are reused for the second and third
                // parse instead of creating new ones.
                Document endDevicesDoc = db.parse(xmlSource);
                // The paired device list is itself an escaped XML document
                String deviceList = (String) xPath.compile("//DeviceLists/text()").evaluate(endDevicesDoc, XPathConstants.STRING);
                // Setting a new character stream replaces the one already consumed by the previous
                // parse, so xmlSource can be reused for the inner document.
                xmlSource.setCharacterStream(new StringReader(deviceList));
                Document deviceListDoc = db.parse(xmlSource);
                // //DeviceInfo finds entries at any depth; the per-entry expressions below are
                // relative to each entry and case-sensitive as written, FriendlyName here against
                // friendlyName in setup.xml.
                NodeList deviceInfos = (NodeList) xPath.compile("//DeviceInfo").evaluate(deviceListDoc, XPathConstants.NODESET);
                for (int i = 0; i < deviceInfos.getLength(); i++) {
                    Node deviceInfo = deviceInfos.item(i);
                    // Each evaluation yields an empty string when its element is absent, so an
                    // entry without productName is skipped rather than causing an error.
                    String id = (String) xPath.compile("DeviceID/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    String deviceName = (String) xPath.compile("FriendlyName/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    String productName = (String) xPath.compile("productName/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    // Example: an entry with DeviceID A1, FriendlyName Desk and productName
                    // Lighting becomes the map entry A1 to Light(A1, Desk); the same entry with
                    // any other productName is left out.
                    if (productName.equals("Lighting")) {
                        builder.put(id, new WeMoProvider.Light(id, deviceName));
                    }
                }
            } else {
                throw new HttpStatusException(endDevicesResponse.getStatusCode());
            }
            // Keeps the argument's id, ip and port; only the name and the lights map are replaced.
            return new WeMoProvider.Bridge(device.id, friendlyName, device.ip, device.port, builder.build());
        } catch (SAXException e) {
            throw new WeMoException(e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one discovery session: scanHttp blocks for about 15 seconds while listener methods fire
     * for each usable response, and each found device is merged into stored data through submit.
     * Only an IOException from the socket itself reaches the error callback; failures for single
     * responses are logged inside listenHttp and the scan continues.
     */
    public void scan(final ScanCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    scanHttp(new DeviceDiscoveryListener() {
                        @Override
                        public void onBridgeFound(final WeMoProvider.Bridge foundBridge) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // A bridge already stored keeps its stored name and lights and
                                    // takes only the freshly reported ip and port; a new bridge is
                                    // stored as discovered, with the lights read during discovery.
                                    // A bridge answering several search rounds is saved and
                                    // reported once per answer.
                                    WeMoProvider.Bridge bridge = foundBridge;
                                    if (provider.getData().bridges.containsKey(bridge.id)) {
                                        WeMoProvider.Bridge existingBridge = provider.getData().bridges.get(bridge.id);
                                        bridge = new WeMoProvider.Bridge(bridge.id, existingBridge.name, bridge.ip, bridge.port, existingBridge.lights);
                                    }
                                    saveBridge(bridge);
                                    callback.onBridgeScanned(bridge.id);
                                }
                            });
                        }

                        @Override
                        public void onSwitchFound(final WeMoProvider.Switch foundSwitch) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // A known switch keeps its stored name and takes the new ip
                                    // and port, so a changed address is picked up without losing
                                    // the stored name.
                                    WeMoProvider.Switch s = foundSwitch;
                                    if (provider.getData().switches.containsKey(s.id)) {
                                        WeMoProvider.Switch existingSwitch = provider.getData().switches.get(s.id);
                                        s = new WeMoProvider.Switch(s.id, existingSwitch.name, s.ip, s.port);
                                    }
                                    saveSwitch(s);
                                    callback.onSwitchScanned(s.id);
                                }
                            });
                        }

                        @Override
                        public void onLightSwitchFound(final WeMoProvider.LightSwitch foundLightSwitch) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Same merge as for switches, applied to the lightSwitches
                                    // map; dimmer and plain light switch answers both arrive here.
                                    WeMoProvider.LightSwitch s = foundLightSwitch;
                                    if (provider.getData().lightSwitches.containsKey(s.id)) {
                                        WeMoProvider.LightSwitch existingLightSwitch = provider.getData().lightSwitches.get(s.id);
                                        s = new WeMoProvider.LightSwitch(s.id, existingLightSwitch.name, s.ip, s.port);
                                    }
                                    saveLightSwitch(s);
                                    callback.onLightSwitchScanned(s.id);
                                }
                            });
                        }
                    });
                    // Called once scanHttp returns; saves for found devices were handed to submit,
                    // so whether they have all run by now depends on that queue.
                    callback.onStop();
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(ScanCallback.Error.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Opens one UDP socket shared by the sending runnable and the listening loop. Each time the
     * runnable runs it sends a search round and re-posts itself with a 1000 ms delay, while this
     * thread receives replies for 15 seconds. The socket is closed by try-with-resources when
     * listenHttp returns, and an IOException from creating or configuring it propagates to the
     * caller.
     */
    public static void scanHttp(final DeviceDiscoveryListener listener) throws IOException {
        try (final DatagramSocket socket = new DatagramSocket()) {
            // Bounds each receive to one second, so the loop in listenHttp can check its deadline
            // even when no device answers.
            socket.setSoTimeout(1000);

            // Repeats the SSDP search once a second while the responses are being collected
            Threads.getInstance().postToUi(new Runnable() {
                // Counts rounds within this runnable instance; after the 14th send it stops
                // re-posting itself.
                private int count = 0;
                @Override
                public void run() {
                    if (this.count < 14) {
                        this.count++;
                        try {
                            // An IOException here skips postDelayed, so no further rounds are
                            // sent, while listening continues until its own deadline.
                            broadcastHttp(socket);
                            Threads.getInstance().postDelayed(this, 1000);
                        } catch (IOException e) {
                            logger.error("scanHttp", e);
                        }
                    }
                }
            });
            listenHttp(socket, listener);
        }
    }

    private static void broadcastHttp(DatagramSocket socket) throws IOException {
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 9\r\nST: urn:Belkin:device:bridge:1\r\n\r\n";
        // Default-charset bytes; the message is plain ASCII and ends with a blank line, CRLF
        // twice, as HTTP-style headers require.
        byte [] data = msg.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 9\r\nST: urn:Belkin:device:insight:1\r\n\r\n";
        data = msg.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 9\r\nST: urn:Belkin:device:controllee:1\r\n\r\n";
        data = msg.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 9\r\nST: urn:Belkin:device:lightswitch:1\r\n\r\n";
        data = msg.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 9\r\nST: urn:Belkin:device:dimmer:1\r\n\r\n";
        data = msg.getBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
    }

    /**
     * Receives SSDP responses until 15,000,000,000 ns, 15 seconds, have passed since entry; the
     * do-while always runs at least one receive. Each response is classified by the device-type
     * segment of its USN header and passed to the matching receive*Http parser, whose result goes
     * to the listener on this same thread. Errors for one response are logged and the loop
     * continues; only an IOException from receive other than a timeout ends it early.
     */
    private static void listenHttp(DatagramSocket socket, DeviceDiscoveryListener listener) throws IOException {
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        long startTime = System.nanoTime();
        do {
            try {
                socket.receive(packet);
                // Trimmed to the received length because the 1024-byte buffer is reused across
                // packets and may still hold bytes from an earlier, longer reply.
                String s = new String(packet.getData()).substring(0, packet.getLength());

                // Example: a line USN: uuid:X::urn:…:device:controllee:1 followed by CRLF yields
                // type controllee. The match needs CRLF before USN, so it never matches on the
                // first line of the reply. A response without this shape, or with a type outside
                // the five below, is ignored.
                Pattern usnTypePattern = Pattern.compile("\r\nUSN: uuid:.*?::urn:Belkin:device:(.*?):1\r\n");
                Matcher usnTypeMatcher = usnTypePattern.matcher(s);
                if (usnTypeMatcher.find()) {
                    try {
                        String type = usnTypeMatcher.group(1);

                        if (type.equals("bridge")) {
                            listener.onBridgeFound(receiveBridgeHttp(s));
                        } else if (type.equals("insight")) {
                            listener.onSwitchFound(receiveInsightHttp(s));
                        } else if (type.equals("controllee")) {
                            listener.onSwitchFound(receiveSwitchHttp(s));
                        } else if (type.equals("lightswitch")) {
                            // lightswitch and dimmer share one parser; the flag only selects which
                            // USN pattern it matches, and both end up in the lightSwitches map.
                            listener.onLightSwitchFound(receiveLightSwitchHttp(s, false));
                        } else if (type.equals("dimmer")) {
                            listener.onLightSwitchFound(receiveLightSwitchHttp(s, true));
                        }
                    } catch (IOException | WeMoException e) {
                        logger.error("", e);
                    }
                }
            } catch (RuntimeException | SocketTimeoutException e) {
                logger.error("", e);
            }
        } while (System.nanoTime() - startTime < 15000000000L);
    }

    /**
     * Turns a bridge's SSDP response into a Bridge: host and port come from the LOCATION header
     * and the id from the USN uuid, then the same setup.xml and GetEndDevices reads as in
     * refreshBridgeHttp collect the name and paired lights. If either header is missing it throws
     * the nested exception with no cause.
     */
    private static WeMoProvider.Bridge receiveBridgeHttp(String s) throws IOException, WeMoException {
        Pattern locationPattern = Pattern.compile("LOCATION: http://(.*?):(.*?)/setup\\.xml");
        Matcher locationMatcher = locationPattern.matcher(s);
        Pattern usnPattern = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:Belkin:device:bridge:1\r\n");
        Matcher usnMatcher = usnPattern.matcher(s);

        if (locationMatcher.find() && usnMatcher.find()) {
            String ip = locationMatcher.group(1);
            int port = Integer.valueOf(locationMatcher.group(2));
            String id = usnMatcher.group(1);
            String setupXml = HttpClient.get("http://" + ip + ":" + port + "/setup.xml", HttpClient.defaultOptions).parseAsString();
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(setupXml));
                Document doc = db.parse(is);
                XPath xPath = XPathFactory.newInstance().newXPath();
                String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
                ByteArrayContent content = new ByteArrayContent("text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetEndDevices xmlns:u=\"urn:Belkin:service:bridge:1\"><DevUDN>uuid:" + id + "</DevUDN><ReqListType>PAIRED_LIST</ReqListType></u:GetEndDevices></s:Body></s:Envelope>").getBytes("UTF-8"));
                HttpResponse response = HttpClient.post("http://" + ip + ":" + port + "/upnp/control/bridge1", content, new Function<HttpRequest, Void>() {
                    @Override
                    public Void apply(HttpRequest request) {
                        request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:bridge:1#GetEndDevices\"");
                        return null;
                    }
                });
                String endDevicesXml = response.parseAsString();
                InputSource endDevicesSource = new InputSource();
                endDevicesSource.setCharacterStream(new StringReader(endDevicesXml));
                Document endDevicesDoc = db.parse(endDevicesSource);
                // Same two-level parse as in refreshBridgeHttp: the DeviceLists text is parsed
                // again as a document of its own.
                String deviceList = (String) xPath.compile("//DeviceLists/text()").evaluate(endDevicesDoc, XPathConstants.STRING);
                InputSource deviceListSource = new InputSource();
                deviceListSource.setCharacterStream(new StringReader(deviceList));
                Document deviceListDoc = db.parse(deviceListSource);
                NodeList deviceInfos = (NodeList) xPath.compile("//DeviceInfo").evaluate(deviceListDoc, XPathConstants.NODESET);
                // Same Lighting filter and duplicate-id rule as in refreshBridgeHttp; a duplicate
                // id surfaces as an unchecked exception that listenHttp logs.
                ImmutableMap.Builder<String, WeMoProvider.Light> builder = new ImmutableMap.Builder<>();
                for (int i = 0; i < deviceInfos.getLength(); i++) {
                    Node deviceInfo = deviceInfos.item(i);
                    String deviceId = (String) xPath.compile("DeviceID/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    String deviceName = (String) xPath.compile("FriendlyName/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    String productName = (String) xPath.compile("productName/text()").evaluate(deviceInfo, XPathConstants.STRING);
                    if (productName.equals("Lighting")) {
                        builder.put(deviceId, new WeMoProvider.Light(deviceId, deviceName));
                    }
                }
                return new WeMoProvider.Bridge(id, friendlyName, ip, port, builder.build());
            } catch (SAXException e) {
                throw new WeMoException(e);
            } catch (XPathExpressionException | ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new WeMoException();
    }

    /**
     * Parses an insight-type response into a plain Switch, so insight and controllee devices share
     * the switches map and differ only in which USN pattern matched.
     */
    private static WeMoProvider.Switch receiveInsightHttp(String s) throws IOException, WeMoException {
        Pattern locationPattern = Pattern.compile("LOCATION: http://(.*?):(.*?)/setup\\.xml");
        Matcher locationMatcher = locationPattern.matcher(s);
        Pattern usnPattern = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:Belkin:device:insight:1\r\n");
        Matcher usnMatcher = usnPattern.matcher(s);

        if (locationMatcher.find() && usnMatcher.find()) {
            String ip = locationMatcher.group(1);
            int port = Integer.valueOf(locationMatcher.group(2));
            String id = usnMatcher.group(1);
            String setupXml = HttpClient.get("http://" + ip + ":" + port + "/setup.xml", HttpClient.defaultOptions).parseAsString();
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(setupXml));
                Document doc = db.parse(is);
                XPath xPath = XPathFactory.newInstance().newXPath();
                String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
                return new WeMoProvider.Switch(id, friendlyName, ip, port);
            } catch (SAXException e) {
                throw new WeMoException(e);
            } catch (XPathExpressionException | ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new WeMoException();
    }

    /**
     * Parses a lightswitch or dimmer response into a LightSwitch; the dimmer flag must agree with
     * the type found in listenHttp, since a pattern for the other type would not match and the
     * nested exception would be thrown.
     */
    private static WeMoProvider.LightSwitch receiveLightSwitchHttp(String s, boolean dimmer) throws IOException, WeMoException {
        Pattern locationPattern = Pattern.compile("LOCATION: http://(.*?):(.*?)/setup\\.xml");
        Matcher locationMatcher = locationPattern.matcher(s);
        Pattern normalLightswitchPattern = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:Belkin:device:lightswitch:1\r\n");
        Pattern dimmerLightswitchPattern = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:Belkin:device:dimmer:1\r\n");
        Matcher usnMatcher = (dimmer ? dimmerLightswitchPattern : normalLightswitchPattern).matcher(s);

        if (locationMatcher.find() && usnMatcher.find()) {
            String ip = locationMatcher.group(1);
            int port = Integer.valueOf(locationMatcher.group(2));
            String id = usnMatcher.group(1);
            try {
                // The fetch sits inside the try here, but IOException is not among the caught
                // types, so it propagates to listenHttp just as in the other parsers.
                String setupXml = HttpClient.get("http://" + ip + ":" + port + "/setup.xml", HttpClient.defaultOptions).parseAsString();
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(setupXml));
                Document doc = db.parse(is);
                XPath xPath = XPathFactory.newInstance().newXPath();
                String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
                return new WeMoProvider.LightSwitch(id, friendlyName, ip, port);
            } catch (SAXException e) {
                throw new WeMoException(e);
            } catch (XPathExpressionException | ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new WeMoException();
    }

    /**
     * Parses a controllee-type response into a Switch using the same LOCATION and setup.xml steps
     * as the other parsers.
     */
    private static WeMoProvider.Switch receiveSwitchHttp(String s) throws WeMoException, IOException {
        Pattern locationPattern = Pattern.compile("LOCATION: http://(.*?):(.*?)/setup\\.xml");
        Matcher locationMatcher = locationPattern.matcher(s);
        Pattern usnPattern = Pattern.compile("\r\nUSN: uuid:(.*?)::urn:Belkin:device:controllee:1\r\n");
        Matcher usnMatcher = usnPattern.matcher(s);

        if (locationMatcher.find() && usnMatcher.find()) {
            String ip = locationMatcher.group(1);
            int port = Integer.valueOf(locationMatcher.group(2));
            String id = usnMatcher.group(1);
            try {
                String setupXml = HttpClient.get("http://" + ip + ":" + port + "/setup.xml", HttpClient.defaultOptions).parseAsString();
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(setupXml));
                Document doc = db.parse(is);
                XPath xPath = XPathFactory.newInstance().newXPath();
                String friendlyName = (String) xPath.compile("//friendlyName/text()").evaluate(doc, XPathConstants.STRING);
                return new WeMoProvider.Switch(id, friendlyName, ip, port);
            } catch (SAXException e) {
                throw new WeMoException(e);
            } catch (XPathExpressionException | ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new WeMoException();
    }

    /**
     * Sets the switch on or off. If the switch answered on a port other than the stored one, the
     * new port is written back to whichever of the switches and lightSwitches maps holds that id;
     * both are checked. onSuccess fires right after the request, without waiting for that save.
     */
    public void setSwitchState(final WeMoProvider.Switch switchDevice, final boolean state, final SetSwitchStateCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final int newPort = setSwitchStateHttp(switchDevice, state);
                    if (newPort != switchDevice.port) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the stored entry again, so only the port changes and the
                                // stored name and ip are kept even if the argument is out of date;
                                // an id no longer stored is skipped.
                                WeMoProvider.Switch s = provider.getData().switches.get(switchDevice.id);
                                if (s != null) {
                                    saveSwitch(new WeMoProvider.Switch(s.id, s.name, s.ip, newPort));
                                }

                                WeMoProvider.LightSwitch ls = provider.getData().lightSwitches.get(switchDevice.id);
                                if (ls != null) {
                                    saveLightSwitch(new WeMoProvider.LightSwitch(ls.id, ls.name, ls.ip, newPort));
                                }
                            }
                        });
                    }
                    callback.onSuccess();
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(SetSwitchStateCallback.Error.NETWORK_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onError(SetSwitchStateCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Returns the port that accepted the request. Only ConnectException triggers the fallback:
     * with stored port 49153 it tries 49152, 49154 and 49155 in that order and returns the first
     * that connects, while a stored port outside that range, such as 8080, gets all four tried. If
     * none connects, the original exception is rethrown. A timeout, any other IOException or an
     * HttpStatusException on any attempt propagates at once without trying more ports.
     */
    public static int setSwitchStateHttp(WeMoProvider.Switch switchDevice, boolean state) throws IOException, HttpStatusException {
        try {
            setSwitchStateHttpPort(switchDevice, state);
            return switchDevice.port;
        } catch (ConnectException e) {
            logger.debug("unable to connect to port:" + switchDevice.port + ", trying other ports");
            // Retry on each of the ports 49152-49155 other than the stored one
            for (int port = 49152; port <= 49155; port++) {
                if (port != switchDevice.port) {
                    try {
                        // A temporary Switch copy carries the candidate port; stored data is not
                        // touched here.
                        setSwitchStateHttpPort(new WeMoProvider.Switch(switchDevice.id, switchDevice.name, switchDevice.ip, port), state);
                        logger.debug("new port found, port:" + port);
                        return port;
                    } catch (ConnectException e2) {
                        logger.debug("unable to connect to port:" + port);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Sends SetBinaryState to the basicevent control endpoint, with BinaryState 1 for true and 0
     * for false. Success means a 2xx status; the reply body is not read.
     */
    public static void setSwitchStateHttpPort(WeMoProvider.Switch switchDevice, boolean state) throws IOException, HttpStatusException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetBinaryState xmlns:u=\"urn:Belkin:service:basicevent:1\"><BinaryState>" + (state ? 1 : 0) + "</BinaryState></u:SetBinaryState></s:Body></s:Envelope>";
        ByteArrayContent content = new ByteArrayContent("text/xml", xml.getBytes("UTF-8"));
        HttpResponse response = HttpClient.post("http://" + switchDevice.ip + ":" + switchDevice.port + "/upnp/control/basicevent1", content, new Function<HttpRequest, Void>() {
            @Override
            public Void apply(HttpRequest request) {
                request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:basicevent:1#SetBinaryState\"");
                return null;
            }
        });
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Asks each switch in list order and reports the first state obtained, then returns, so later
     * switches are not contacted. If every switch fails, onError gets the error of the last
     * failure, and an empty list reports NETWORK_ERROR. A changed port is saved as in
     * setSwitchState.
     */
    public void getSwitchState(final List<WeMoProvider.Switch> switches, final GetSwitchStateCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                GetSwitchStateCallback.Error error = null;
                for (final WeMoProvider.Switch switchDevice : switches) {
                    try {
                        final Pair2<Boolean, Integer> result = getSwitchStateHttp(switchDevice);
                        // getSecond returns an Integer compared with an int, so it is unboxed and
                        // compared by value.
                        if (result.getSecond() != switchDevice.port) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    WeMoProvider.Switch s = provider.getData().switches.get(switchDevice.id);
                                    if (s != null) {
                                        saveSwitch(new WeMoProvider.Switch(s.id, s.name, s.ip, result.getSecond()));
                                    }

                                    WeMoProvider.LightSwitch ls = provider.getData().lightSwitches.get(switchDevice.id);
                                    if (ls != null) {
                                        saveLightSwitch(new WeMoProvider.LightSwitch(ls.id, ls.name, ls.ip, result.getSecond()));
                                    }
                                }
                            });
                        }
                        callback.onState(result.getFirst());
                        return;
                    } catch (IOException e) {
                        logger.error("", e);
                        error = GetSwitchStateCallback.Error.NETWORK_ERROR;
                    } catch (HttpStatusException e) {
                        logger.error("", e);
                        error = GetSwitchStateCallback.Error.HTTP_ERROR;
                    }
                }
                callback.onError(error == null ? GetSwitchStateCallback.Error.NETWORK_ERROR : error);
            }
        });
    }

    /**
     * Same port fallback as setSwitchStateHttp, returning the state together with the port that
     * answered.
     */
    public static Pair2<Boolean, Integer> getSwitchStateHttp(WeMoProvider.Switch switchDevice) throws IOException, HttpStatusException {
        try {
            boolean state = getSwitchStateHttpPort(switchDevice);
            return new Pair2<Boolean, Integer>(state, switchDevice.port);
        } catch (ConnectException e) {
            logger.debug("unable to connect to port:" + switchDevice.port + ", trying other ports");
            for (int port = 49152; port <= 49155; port++) {
                if (port != switchDevice.port) {
                    try {
                        boolean state = getSwitchStateHttpPort(new WeMoProvider.Switch(switchDevice.id, switchDevice.name, switchDevice.ip, port));
                        logger.debug("new port found, port:" + port);
                        return new Pair2<Boolean, Integer>(state, port);
                    } catch (ConnectException e2) {
                        logger.debug("unable to connect to port:" + port);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Reads the state by text search: the switch counts as off only if the reply contains exactly
     * <BinaryState>0</BinaryState>; any other body, including one reporting 1, counts as on.
     */
    public static boolean getSwitchStateHttpPort(WeMoProvider.Switch switchDevice) throws IOException, HttpStatusException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetBinaryState xmlns:u=\"urn:Belkin:service:basicevent:1\"></u:GetBinaryState></s:Body></s:Envelope>";
        ByteArrayContent content = new ByteArrayContent("text/xml", xml.getBytes("UTF-8"));
        HttpResponse response = HttpClient.post("http://" + switchDevice.ip + ":" + switchDevice.port + "/upnp/control/basicevent1", content, new Function<HttpRequest, Void>() {
            @Override
            public Void apply(HttpRequest request) {
                request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:basicevent:1#GetBinaryState\"");
                return null;
            }
        });
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
        String s = response.parseAsString();
        Pattern offPattern = Pattern.compile("<BinaryState>0</BinaryState>");
        return !offPattern.matcher(s).find();
    }

    /**
     * Switches one light paired to a bridge; the request goes to the bridge, and a port found by
     * the fallback is saved on the stored bridge with its name, ip and lights kept.
     */
    public void setLightState(final WeMoProvider.Bridge bridgeDevice, final WeMoProvider.Light light, final boolean state, final Integer brightness, final SetLightStateCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final int newPort = setLightStateHttp(bridgeDevice, light, state, brightness);
                    if (newPort != bridgeDevice.port) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                WeMoProvider.Bridge b = provider.getData().bridges.get(bridgeDevice.id);
                                if (b != null) {
                                    saveBridge(new WeMoProvider.Bridge(b.id, b.name, b.ip, newPort, b.lights));
                                }
                            }
                        });
                    }
                    callback.onSuccess();
                } catch (IOException e) {
                    logger.error("", e);
                    callback.onError(SetLightStateCallback.Error.NETWORK_ERROR);
                } catch (HttpStatusException e) {
                    logger.error("", e);
                    callback.onError(SetLightStateCallback.Error.HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Same port fallback as setSwitchStateHttp, probing with temporary Bridge copies that keep the
     * argument's id, name, ip and lights.
     */
    public static int setLightStateHttp(WeMoProvider.Bridge bridgeDevice, WeMoProvider.Light light, boolean state, Integer brightness) throws IOException, HttpStatusException {
        try {
            setLightStateHttpPort(bridgeDevice, light, state, brightness);
            return bridgeDevice.port;
        } catch (ConnectException e) {
            logger.debug("unable to connect to port:" + bridgeDevice.port + ", trying other ports");
            for (int port = 49152; port <= 49155; port++) {
                if (port != bridgeDevice.port) {
                    try {
                        setLightStateHttpPort(new WeMoProvider.Bridge(bridgeDevice.id, bridgeDevice.name, bridgeDevice.ip, port, bridgeDevice.lights), light, state, brightness);
                        logger.debug("new port found, port:" + port);
                        return port;
                    } catch (ConnectException e2) {
                        logger.debug("unable to connect to port:" + port);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * The device status list travels as entity-escaped XML text inside the SOAP element.
     * Brightness is sent only when turning on: true with brightness 200 gives CapabilityID
     * 10006,10008 and CapabilityValue 1,200:0; true with null brightness gives 10006 and 1; false
     * gives 10006 and 0 whatever the brightness.
     */
    private static void setLightStateHttpPort(WeMoProvider.Bridge bridgeDevice, WeMoProvider.Light light, boolean state, Integer brightness) throws IOException, HttpStatusException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetDeviceStatus xmlns:u=\"urn:Belkin:service:bridge:1\"><DeviceStatusList>&lt;DeviceStatusList&gt; " +
                "&lt;DeviceStatus&gt; &lt;IsGroupAction&gt;NO&lt;/IsGroupAction&gt; &lt;DeviceID available=&quot;YES&quot;&gt;" + light.id + "&lt;/DeviceID&gt; &lt;CapabilityID&gt;10006" + ((state && brightness != null) ? ",10008" : "") + "&lt;/CapabilityID&gt; &lt;CapabilityValue&gt;" + (state ? 1 : 0) + ((state && brightness != null) ? "," + brightness + ":0" : "") + "&lt;/CapabilityValue&gt; &lt;/DeviceStatus&gt; &lt;/DeviceStatusList&gt;" +
                "</DeviceStatusList></u:SetDeviceStatus></s:Body></s:Envelope>";
        ByteArrayContent content = new ByteArrayContent("text/xml", xml.getBytes("UTF-8"));
        HttpResponse response = HttpClient.post("http://" + bridgeDevice.ip + ":" + bridgeDevice.port + "/upnp/control/bridge1", content, new Function<HttpRequest, Void>() {
            @Override
            public Void apply(HttpRequest request) {
                request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:bridge:1#SetDeviceStatus\"");
                return null;
            }
        });
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Asks each bridge and light pair in list order and reports the first state obtained; on total
     * failure the last error is reported, and an empty list gives NETWORK_ERROR. A changed bridge
     * port is saved on the stored bridge.
     */
    public void getLightState(final List<Pair2<WeMoProvider.Bridge, WeMoProvider.Light>> bridgeLights, final GetLightStateCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                GetLightStateCallback.Error error = null;
                for (final Pair2<WeMoProvider.Bridge, WeMoProvider.Light> bridgeLight : bridgeLights) {
                    try {
                        final Pair2<Boolean, Integer> result = getLightStateHttp(bridgeLight);
                        // Unboxes the returned Integer and compares it by value with the bridge's
                        // stored int port.
                        if (result.getSecond() != bridgeLight.getFirst().port) {
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    WeMoProvider.Bridge b = provider.getData().bridges.get(bridgeLight.getFirst().id);
                                    if (b != null) {
                                        saveBridge(new WeMoProvider.Bridge(b.id, b.name, b.ip, result.getSecond(), b.lights));
                                    }
                                }
                            });
                        }
                        callback.onState(result.getFirst());
                        return;
                    } catch (IOException e) {
                        logger.error("", e);
                        error = GetLightStateCallback.Error.NETWORK_ERROR;
                    } catch (HttpStatusException e) {
                        logger.error("", e);
                        error = GetLightStateCallback.Error.HTTP_ERROR;
                    }
                }
                callback.onError(error == null ? GetLightStateCallback.Error.NETWORK_ERROR : error);
            }
        });
    }

    /**
     * Same port fallback as the switch helpers; each probe rebuilds the pair with a temporary
     * Bridge on the candidate port and the same light.
     */
    public static Pair2<Boolean, Integer> getLightStateHttp(Pair2<WeMoProvider.Bridge, WeMoProvider.Light> bridgeLight) throws IOException, HttpStatusException {
        try {
            boolean state = getLightStateHttpPort(bridgeLight);
            return new Pair2<Boolean, Integer>(state, bridgeLight.getFirst().port);
        } catch (ConnectException e) {
            logger.debug("unable to connect to port:" + bridgeLight.getFirst().port + ", trying other ports");
            for (int port = 49152; port <= 49155; port++) {
                if (port != bridgeLight.getFirst().port) {
                    try {
                        boolean state = getLightStateHttpPort(new Pair2<>(new WeMoProvider.Bridge(bridgeLight.getFirst().id, bridgeLight.getFirst().name, bridgeLight.getFirst().ip, port, bridgeLight.getFirst().lights), bridgeLight.getSecond()));
                        logger.debug("new port found, port:" + port);
                        return new Pair2<Boolean, Integer>(state, port);
                    } catch (ConnectException e2) {
                        logger.debug("unable to connect to port:" + port);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Asks the bridge for one light's status by DeviceID and reads the state by text search in the
     * escaped reply. The light counts as off only when a semicolon directly precedes
     * &lt;CapabilityValue&gt;0, as when that tag follows another escaped tag with no space
     * between; without such a match it counts as on.
     */
    public static boolean getLightStateHttpPort(Pair2<WeMoProvider.Bridge, WeMoProvider.Light> bridgeLight) throws IOException, HttpStatusException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetDeviceStatus xmlns:u=\"urn:Belkin:service:bridge:1\"><DeviceIDs>" + bridgeLight.getSecond().id + "</DeviceIDs></u:GetDeviceStatus></s:Body></s:Envelope>";
        ByteArrayContent content = new ByteArrayContent("text/xml", xml.getBytes("UTF-8"));
        HttpResponse response = HttpClient.post("http://" + bridgeLight.getFirst().ip + ":" + bridgeLight.getFirst().port + "/upnp/control/bridge1", content, new Function<HttpRequest, Void>() {
            @Override
            public Void apply(HttpRequest request) {
                request.getHeaders().set("SOAPACTION", "\"urn:Belkin:service:bridge:1#GetDeviceStatus\"");
                return null;
            }
        });
        if (!response.isSuccessStatusCode()) {
            throw new HttpStatusException(response.getStatusCode());
        }
        String s = response.parseAsString();
        Pattern offPattern = Pattern.compile(";&lt;CapabilityValue&gt;0");
        return !offPattern.matcher(s).find();
    }

    /**
     * Inserts or replaces one switch by copying every other entry into a new immutable map and
     * adding the given one last; the old entry must be skipped first because ImmutableMap.Builder
     * rejects duplicate keys at build. Example: saving id B into A, B, C gives A, C, B in
     * iteration order. The bridges and light-switches maps are reused as they are.
     */
    private void saveSwitch(WeMoProvider.Switch switchDevice) {
        ImmutableMap.Builder<String, WeMoProvider.Switch> builder = new ImmutableMap.Builder<>();
        for (WeMoProvider.Switch s : provider.getData().switches.values()) {
            // Compares against each stored value's id, which equals its key for every entry
            // written by this method.
            if (!switchDevice.id.equals(s.id)) {
                builder.put(s.id, s);
            }
        }
        builder.put(switchDevice.id, switchDevice);
        provider = provider.withData(new WeMoProvider.Data(builder.build(), provider.getData().bridges, provider.getData().lightSwitches));
        notifyUpdated();
    }

    /**
     * Receives each device parsed in listenHttp, on the thread running that loop, once per usable
     * response, so a device answering several search rounds is reported several times.
     */
    public interface DeviceDiscoveryListener {
        void onBridgeFound(WeMoProvider.Bridge foundBridge);
        void onSwitchFound(WeMoProvider.Switch foundSwitch);
        void onLightSwitchFound(WeMoProvider.LightSwitch foundLightSwitch);
    }

    /**
     * getLightState calls onState once on the first success or onError once after every pair
     * failed.
     */
    public interface GetLightStateCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR};
        void onState(boolean state);
        void onError(Error error);
    }

    /**
     * setLightState calls onSuccess after the bridge accepted the request, before any new port is
     * saved.
     */
    public interface SetLightStateCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR};
        void onSuccess();
        void onError(Error error);
    }

    /**
     * getSwitchState calls onState once on the first success or onError once after every switch
     * failed.
     */
    public interface GetSwitchStateCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR};
        void onState(boolean state);
        void onError(Error error);
    }

    /**
     * setSwitchState calls onSuccess after the switch accepted the request, before any new port is
     * saved.
     */
    public interface SetSwitchStateCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR};
        void onSuccess();
        void onError(Error error);
    }

    /**
     * The three *Scanned methods fire from submitted runnables, once per device report, after the
     * device is saved; onStop ends a scan that completed, and onError only reports NETWORK_ERROR
     * from the socket.
     */
    public interface ScanCallback {
        enum Error {NETWORK_ERROR};
        void onBridgeScanned(String id);
        void onSwitchScanned(String id);
        void onLightSwitchScanned(String id);
        void onStop();
        void onError(Error error);
    }

    /**
     * DEVICE_WAS_REMOVED means the request succeeded but the bridge id was no longer stored when
     * the result was applied.
     */
    public interface RefreshBridgeCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, WEMO_ERROR, DEVICE_WAS_REMOVED};
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Same error meanings as for bridges, applied to a light switch refresh.
     */
    public interface RefreshLightSwitchCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, WEMO_ERROR, DEVICE_WAS_REMOVED};
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Same error meanings as for bridges, applied to a switch refresh.
     */
    public interface RefreshSwitchCallback {
        enum Error {NETWORK_ERROR, HTTP_ERROR, WEMO_ERROR, DEVICE_WAS_REMOVED};
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Checked exception for device replies that cannot be used: thrown without a cause when an
     * SSDP reply lacks the LOCATION or USN header shape, and wrapping a SAXException when a
     * returned document is not well-formed XML.
     */
    protected static class WeMoException extends Exception {
        public WeMoException() {
        }

        public WeMoException(Throwable t) {
            super(t);
        }
    }

    /**
     * Rebuilds the switches map without the given id. An unknown id leaves the contents unchanged
     * but still replaces the data and calls notifyUpdated. Unlike the save methods it is public
     * and runs directly on the caller's thread.
     */
    public void removeSwitch(String id) {
        ImmutableMap.Builder<String, WeMoProvider.Switch> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, WeMoProvider.Switch> entry : provider.getData().switches.entrySet()) {
            if (!entry.getKey().equals(id)) {
                builder.put(entry);
            }
        }
        provider = provider.withData(new WeMoProvider.Data(builder.build(), provider.getData().bridges, provider.getData().lightSwitches));
        notifyUpdated();
    }

    /**
     * Same insert-or-replace rule as saveSwitch, applied to the lightSwitches map, with the
     * switches and bridges maps reused.
     */
    private void saveLightSwitch(WeMoProvider.LightSwitch lightSwitchDevice) {
        ImmutableMap.Builder<String, WeMoProvider.LightSwitch> builder = new ImmutableMap.Builder<>();
        for (WeMoProvider.LightSwitch ls : provider.getData().lightSwitches.values()) {
            if (!lightSwitchDevice.id.equals(ls.id)) {
                builder.put(ls.id, ls);
            }
        }
        builder.put(lightSwitchDevice.id, lightSwitchDevice);
        provider = provider.withData(new WeMoProvider.Data(provider.getData().switches, provider.getData().bridges, builder.build()));
        notifyUpdated();
    }

    /**
     * Same rebuild as removeSwitch for the lightSwitches map; an unknown id still triggers
     * notifyUpdated.
     */
    public void removeLightSwitch(String id) {
        ImmutableMap.Builder<String, WeMoProvider.LightSwitch> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, WeMoProvider.LightSwitch> entry : provider.getData().lightSwitches.entrySet()) {
            if (!entry.getKey().equals(id)) {
                builder.put(entry);
            }
        }
        provider = provider.withData(new WeMoProvider.Data(provider.getData().switches, provider.getData().bridges, builder.build()));
        notifyUpdated();
    }

    /**
     * Same insert-or-replace rule as saveSwitch; the bridge is stored with the lights map it
     * carries, which replaces any lights stored before.
     */
    private void saveBridge(WeMoProvider.Bridge bridgeDevice) {
        ImmutableMap.Builder<String, WeMoProvider.Bridge> builder = new ImmutableMap.Builder<>();
        for (WeMoProvider.Bridge b : provider.getData().bridges.values()) {
            if (!bridgeDevice.id.equals(b.id)) {
                builder.put(b.id, b);
            }
        }
        builder.put(bridgeDevice.id, bridgeDevice);
        provider = provider.withData(new WeMoProvider.Data(provider.getData().switches, builder.build(), provider.getData().lightSwitches));
        notifyUpdated();
    }

    /**
     * Removing a bridge also drops its lights, since they are held only inside the Bridge object;
     * an unknown id still triggers notifyUpdated.
     */
    public void removeBridge(String id) {
        ImmutableMap.Builder<String, WeMoProvider.Bridge> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, WeMoProvider.Bridge> entry : provider.getData().bridges.entrySet()) {
            if (!entry.getKey().equals(id)) {
                builder.put(entry);
            }
        }
        provider = provider.withData(new WeMoProvider.Data(provider.getData().switches, builder.build(), provider.getData().lightSwitches));
        notifyUpdated();
    }
}
