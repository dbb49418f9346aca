/*
 * Runs each LAN and web action executer against a local server that answers in place of its device
 * or service, then checks the bytes, messages or requests that server received. Most tests build
 * the provider's data with a loopback address and port, install that provider executer through
 * TestServices.ProviderExecutor, fill in the action's settings and run the executer once with the
 * shared task environment. HTTP calls go to the LoopbackHost created before each test. The other
 * tests use a LanDevice, a raw TCP or UDP socket, a DTLS CoAP server or a TLS socket. Static
 * services such as Threads, Executor and Notify are set inside the tests; after each test, only
 * the host is closed and Notify cleared. Three private helpers at the end read and write the
 * length-prefixed protobuf frames used by the Cast test.
 */
package io.selrera.actions.java;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.actions.AppleTVAction;
import io.selrera.actions.java.actions.AppleTVActionExecuter;
import io.selrera.actions.java.actions.BoseAction;
import io.selrera.actions.java.actions.BoseActionExecuter;
import io.selrera.actions.java.actions.ChangeConfigAction;
import io.selrera.actions.java.actions.ChangeConfigActionExecuter;
import io.selrera.actions.java.actions.FlicControlAction;
import io.selrera.actions.java.actions.FlicControlActionExecuter;
import io.selrera.actions.java.actions.SamsungMultiroomAction;
import io.selrera.actions.java.actions.SamsungMultiroomActionExecuter;
import io.selrera.actions.java.actions.SonosAction;
import io.selrera.actions.java.actions.SonosActionExecuter;
import io.selrera.actions.java.actions.WakeOnLanAction;
import io.selrera.actions.java.actions.WakeOnLanActionExecuter;
import io.selrera.actions.java.actions.WebOSAction;
import io.selrera.actions.java.actions.WebOSActionExecuter;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.actions.java.providers.AppleTVProviderExecuter;
import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.actions.java.providers.BoseProviderExecuter;
import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.actions.java.providers.ConfigProviderExecuter;
import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.actions.java.providers.SamsungMultiroomProviderExecuter;
import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.actions.java.providers.SonosProviderExecuter;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.actions.java.providers.WebOSProviderExecuter;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.FlicManager;
import io.selrera.services.java.FlicManagerWithoutRadio;
import io.selrera.services.java.LocalManager;
import io.selrera.services.java.PlainButtonRules;
import io.selrera.services.java.ServerSync;
import io.selrera.services.java.ThreadPools;
import io.selrera.settings.java.actions.AppleTvActionSettings;
import io.selrera.settings.java.actions.BoseActionSettings;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;
import io.selrera.settings.java.actions.FlicSwitchAction;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;
import io.selrera.settings.java.actions.WebOSActionSettings;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.WebOSActionField;
import io.selrera.settings.java.providers.AppleTVSettings;
import io.selrera.settings.java.providers.BoseProviderSettings;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;
import io.selrera.settings.java.providers.SonosProviderSettings;
import io.selrera.settings.java.providers.WebOSSettings;
import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.actions.java.actions.IKEATradfriActionExecuter;
import io.selrera.actions.java.providers.IKEATradfriProvider;
import io.selrera.actions.java.providers.IKEATradfriProviderExecuter;
import io.selrera.settings.java.actions.IkeaLightAction;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.providers.IKEATradfriSettings;
import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.actions.java.actions.LifxLanActionExecuter;
import io.selrera.actions.java.providers.LifxLanProvider;
import io.selrera.actions.java.providers.LifxLanProviderExecuter;
import io.selrera.settings.java.actions.LightColorAction;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.providers.LifxLanProviderSettings;
import io.selrera.actions.java.actions.ChromeCastAction;
import io.selrera.actions.java.actions.ChromeCastActionExecuter;
import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.settings.java.actions.ChromeCastActionSettings;
import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.settings.java.providers.ChromeCastSettings;
import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.actions.java.actions.CountPressesActionExecuter;
import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.actions.java.actions.InternetRequestActionExecuter;
import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.actions.java.actions.PhilipsHueActionExecuter;
import io.selrera.actions.java.actions.SlackAction;
import io.selrera.actions.java.actions.SlackActionExecuter;
import io.selrera.actions.java.actions.TweetAction;
import io.selrera.actions.java.actions.TweetActionExecuter;
import io.selrera.actions.java.actions.VLCAction;
import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.actions.java.actions.WeMoActionExecuter;
import io.selrera.actions.java.actions.VLCActionExecuter;
import io.selrera.actions.java.providers.PhilipsHueProvider;
import io.selrera.actions.java.providers.PhilipsHueProviderExecuter;
import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.actions.java.providers.TwitterProviderExecuter;
import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.actions.java.providers.WeMoProvider;
import io.selrera.actions.java.providers.WeMoProviderExecuter;
import io.selrera.actions.java.providers.VLCProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Sync;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.service.Service2;
import io.selrera.settings.java.actions.CountPressesActionSettings;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.actions.SingleFieldAction;
import io.selrera.settings.java.actions.SlackActionSettings;
import io.selrera.settings.java.actions.VLCActionSettings;
import io.selrera.settings.java.actions.WeMoActionSettings;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.settings.java.fields.WeMoTypeField;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import io.selrera.settings.java.providers.VLCProviderSettings;
import io.selrera.settings.java.providers.WeMoSettings;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.google.gson.JsonObject;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.eclipse.californium.scandium.DTLSConnector;
import org.eclipse.californium.scandium.config.DtlsConnectorConfig;
import org.eclipse.californium.scandium.dtls.pskstore.StaticPskStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each action's executer, given its settings, sends the request its host expects to a loopback
 * stand-in of that host.
 */
public class ActionExecutersTest {
    /**
     * Recreated before each test and closed after it; the Hue test swaps it for one with a
     * different reply.
     */
    private LoopbackHost host;
    /**
     * One task environment is shared by every executer call in this class.
     */
    private final Executor.Environment task = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("task"));

    @Before
    public void start() throws Exception {
        // Installed before every test; the Bose and webOS tests replace it with ThreadPools for
        // their own run.
        Threads.setInstance(new TestServices.InlineThreads());
        // The default reply for tests that keep this host. Which of its fields a given executer
        // reads is not checked here.
        host = new LoopbackHost("{\"ok\":true,\"media_id_string\":\"7\"}");
    }

    @After
    public void stop() {
        host.close();
        // Notify is the only service reset here; the count-presses test is the one that sets it.
        Notify.setInstance(null);
    }

    @Test
    public void countPressesShowsTheLabelledCountGoingOnFromTheStoredOne() {
        final List<String> shown = new ArrayList<>();
        // Records the text of each dismiss call and throws on the other two calls, so the test
        // fails if the executer shows its count any other way.
        Notify.setInstance(new Notify() {
            @Override public void showNotification(String text, String identifier) { throw new UnsupportedOperationException(); }
            @Override public void notify2(String title, String text) { throw new UnsupportedOperationException(); }
            @Override public void dismiss(String message) { shown.add(message); }
            @Override public Set<? extends Service2.ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) { }
        });
        CountPressesActionSettings settings = new CountPressesActionSettings();
        settings.getTextInputField().getValue().value = new Equatable.ValueBox<>("Coffee");
        // The stored count starts at 4, so the two presses below must show 5 and then 6.
        CountPressesAction action = new CountPressesAction("a", settings, new Manager.Duration(), new CountPressesAction.CountPressesData(4));
        CountPressesActionExecuter executer = new CountPressesActionExecuter();
        CountPressesActionExecuter.CountPressesState state = executer.newState(action);
        // The state returned by the first press is passed to the second, so the second press must
        // carry on from it rather than from the stored 4.
        executer.execute(action, executer.execute(action, state, task), task);

        assertEquals(Arrays.asList("Coffee: 5", "Coffee: 6"), shown);
    }

    @Test
    public void internetRequestSendsTheConfiguredVerbHeadersAndBody() {
        InternetRequestActionSettings settings = new InternetRequestActionSettings();
        // host.url() followed by a relative path; the query string must arrive unchanged as
        // /hook?x=1.
        settings.getUrl().getValue().value = new Equatable.ValueBox<>(host.url() + "hook?x=1");
        settings.getRequestMode().getValue().value = new Equatable.ScalarValue<>(InternetRequestField.Mode.INTERNET_POST);
        // The header's name and value are the first and last members of the triple, and the header
        // arrives as Authorization below. The middle member is left null.
        settings.getHeaders().getValue().inputs.add(new Triple<>("Authorization", null, "Bearer abc"));
        settings.getBody().getValue().value = new Equatable.ValueBox<>("{\"a\":1}");
        new InternetRequestActionExecuter().execute(new InternetRequestAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("/hook?x=1", request.uri);
        assertEquals("Bearer abc", request.authorization);
        // The body is compared as an exact string, so it must be sent unchanged.
        assertEquals("{\"a\":1}", request.body);
    }

    @Test
    public void vlcSendsTheCommandToTheChosenHostWithItsPassword() {
        VLCProviderExecuter vlc = new VLCProviderExecuter();
        // The host key "remote" is what the select field names below, and the password pw is what
        // appears in the Basic header.
        vlc.update(new VLCProvider(new VLCProviderSettings(), new VLCProvider.HostsData(ImmutableMap.of("remote",
                new VLCProvider.HostConfig("127.0.0.1", (short) host.port(), "pw"))), false));
        // The action executer reaches the VLC provider through this Executor instance.
        Executor.setInstance(new TestServices.ProviderExecutor(vlc));
        VLCActionSettings settings = new VLCActionSettings();
        settings.getVlcRemoteSelectField().getValue().value = new Equatable.ScalarValue<>("remote");
        settings.getMusicNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.SKIP_FORWARD);
        new VLCActionExecuter().execute(new VLCAction("a", settings, new Manager.Duration(), null), null, task);

        // SKIP_FORWARD becomes a seek of +10, with the plus sign URL-encoded as %2B.
        assertEquals("/requests/status.xml?command=seek&val=%2B10", host.requests.get(0).uri);
        // Basic authentication with an empty user name and the password, which is the Base64 of
        // ":pw".
        assertEquals("Basic " + Base64.getEncoder().encodeToString(":pw".getBytes()), host.requests.get(0).authorization);
    }

    @Test
    public void weMoSwitchesTheChosenSwitchOnOverUpnp() {
        WeMoProviderExecuter wemo = new WeMoProviderExecuter();
        // The switch's address and port are the host's, so the control request arrives there. The
        // two empty maps hold no other devices.
        wemo.update(new WeMoProvider(new WeMoSettings(), new WeMoProvider.Data(ImmutableMap.of("w1", new WeMoProvider.Switch("w1", "Fan", "127.0.0.1", host.port())),
                ImmutableMap.of(), ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(wemo));
        WeMoActionSettings settings = new WeMoActionSettings();
        settings.getWeMoTypeField().getValue().value = new Equatable.ScalarValue<>(WeMoTypeField.WEMO_TYPE.SWITCH);
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        // Selected by id w1 and typed as a switch, matching the entry in the provider data.
        settings.getWeMoSwitchField().getValue().selected.add(new WeMoSwitchMultiSelectField.Data("w1", WeMoSwitchMultiSelectField.Data.Type.SWITCH));
        new WeMoActionExecuter().execute(new WeMoAction("a", settings, new Manager.Duration(), new WeMoAction.WeMoActionData()), null, task);

        assertEquals("/upnp/control/basicevent1", host.requests.get(0).uri);
        // Switching ON is sent as BinaryState 1 inside the request body.
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.contains("<BinaryState>1</BinaryState>"));
    }

    @Test
    public void philipsHueSwitchesTheChosenLightOnThroughItsBridge() throws Exception {
        // The default host is closed and replaced, because the bridge must answer with a success
        // array.
        host.close();
        host = new LoopbackHost("[{\"success\":{\"/lights/l1/state/on\":true}}]");
        // The vendor system property is set to "user" before the provider executer is created.
        System.setProperty("flic.application.vendor", "user");
        PhilipsHueProviderExecuter hue = new PhilipsHueProviderExecuter();
        // The bridge address is given as host:port in one string, and light l1 is the light
        // selected below.
        PhilipsHueProvider.Bridge bridge = new PhilipsHueProvider.Bridge("b1", "127.0.0.1:" + host.port(), true,
                ImmutableMap.of("l1", new PhilipsHueProvider.Light("l1", "Desk", true)), ImmutableMap.of(), ImmutableMap.of(), "user");
        hue.update(new PhilipsHueProvider(new PhilipsHueProviderSettings(), new PhilipsHueProvider.HueData(ImmutableMap.of("b1", bridge)), false));
        Executor.setInstance(new TestServices.ProviderExecutor(hue));
        PhilipsHueActionSettings settings = new PhilipsHueActionSettings();
        settings.getHueType().getValue().value = new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT);
        settings.getSwitchMode().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        // With the colour mode KEEP, the test checks only the on state in the body.
        settings.getColorMode().getValue().value = new Equatable.ScalarValue<>(LightColorModeField.COLOR_MODE.KEEP);
        settings.getHueLight().getValue().selected.add(new HueLightField.BridgeLightValue("b1", "l1"));
        PhilipsHueAction action = new PhilipsHueAction("a", settings, new Manager.Duration(), null);
        PhilipsHueActionExecuter executer = new PhilipsHueActionExecuter();
        executer.execute(action, executer.newState(action), task);

        assertEquals("PUT", host.requests.get(0).method);
        assertEquals("/api/user/lights/l1/state", host.requests.get(0).uri);
        // Spaces are stripped first, so the check holds however the JSON is spaced.
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.replace(" ", "").contains("\"on\":true"));
    }

    @Test
    public void slackPostsTheMessageToTheChosenChannelWithTheToken() {
        // Sends Slack API calls to the host's base URL.
        SlackProviderExecuter.API_URL = host.url();
        SlackProviderExecuter slack = new SlackProviderExecuter();
        slack.update(new SlackProvider(new SlackProviderSettings(), new SlackProvider.SlackCredentials("id", "secret", "tok"), false));
        Executor.setInstance(new TestServices.ProviderExecutor(slack));
        SlackActionSettings settings = new SlackActionSettings();
        settings.getSlackType().getValue().value = new Equatable.ScalarValue<>(SlackTypeField.SLACK_TYPE.CHANNEL);
        settings.getSlackChannel().getValue().value = new Equatable.ScalarValue<>("C1");
        settings.getSlackExtra().getValue().value = new Equatable.ValueBox<>("hello");
        settings.getSlackFlag().getValue().value = true;
        new SlackActionExecuter().execute(new SlackAction("a", settings, new Manager.Duration()), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/chat.postMessage", request.uri);
        for (String part : new String[]{"channel=C1", "text=hello", "as_user=false", "token=tok"}) {
            // The body is form-encoded. Wrapping it in & on both sides makes each part match a
            // whole pair, so "channel=C1" would not match inside "channel=C10".
            assertTrue(request.body, ("&" + request.body + "&").contains("&" + part + "&"));
        }
    }

    @Test
    public void tweetPostsTheTextSignedWithTheUsersToken() {
        // Sends Twitter API calls to the host's base URL.
        TwitterProviderExecuter.API_URL = host.url();
        TwitterProviderExecuter twitter = new TwitterProviderExecuter();
        twitter.update(new TwitterProvider(new TwitterProviderSettings(), new TwitterProvider.Credentials("key", "secret", "token", "tokenSecret"), false));
        Executor.setInstance(new TestServices.ProviderExecutor(twitter));
        SingleFieldAction settings = new SingleFieldAction();
        settings.getActionField().getValue().value = new Equatable.ValueBox<>("Hi");
        new TweetActionExecuter().execute(new TweetAction("a", settings, new Manager.Duration()), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("POST", request.method);
        // The text is sent in the query as status, so only the query's start is checked.
        assertTrue(request.uri, request.uri.startsWith("/statuses/update.json?status=Hi"));
        // Only the presence of the consumer key, the token and a signature is checked. An OAuth
        // 1.0 signature also covers a timestamp and a nonce, so its value changes on every run.
        assertTrue(request.authorization, request.authorization.startsWith("OAuth ") && request.authorization.contains("oauth_consumer_key=\"key\"")
                && request.authorization.contains("oauth_token=\"token\"") && request.authorization.contains("oauth_signature="));
    }

    /** The magic packet goes to the discard port of the broadcast address the settings name. */
    @Test
    public void wakeOnLanSendsTheMagicPacketForTheMacToTheBroadcastAddress() throws Exception {
        WakeOnLanActionSettings settings = new WakeOnLanActionSettings();
        settings.getMacAddressField().getValue().value = new Equatable.ValueBox<>("aa:bb:cc:00:11:22");
        settings.getBroadcastAddressField().getValue().value = new Equatable.ValueBox<>("127.0.0.1");
        // The buffer is larger than the expected packet, so a longer packet shows up as a wrong
        // length rather than being cut.
        byte[] received = new byte[200];
        DatagramPacket packet = new DatagramPacket(received, received.length);
        try (DatagramSocket computer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9))) {
            // Waits up to ten seconds, so a packet that is never sent fails the test instead of
            // hanging it.
            computer.setSoTimeout(10000);
            new WakeOnLanActionExecuter().execute(new WakeOnLanAction("a", settings, new Manager.Duration(), null), null, task);
            computer.receive(packet);
        }
        // 102 bytes = 6 bytes of 0xFF plus 16 copies of the 6-byte MAC (6 + 16 × 6).
        assertEquals(102, packet.getLength());
        // The first 12 bytes: six 0xFF bytes (-1 as signed bytes), then the first copy of
        // aa:bb:cc:00:11:22.
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, 0, 0x11, 0x22}, Arrays.copyOf(received, 12));
        // The last copy, at bytes 96 to 101, must equal the first.
        assertArrayEquals(Arrays.copyOfRange(received, 6, 12), Arrays.copyOfRange(received, 96, 102));
    }

    @Test
    public void flicControlDisconnectKeepsTheChosenButtonFromConnecting() {
        FlicManagerWithoutRadio flicManager = new FlicManagerWithoutRadio();
        // The button is added to this manager, and its state is read back from it after the
        // action.
        FlicManager.setInstance(flicManager);
        flicManager.addButton("80:e4:da:70:00:01", false, FlicManager.LatencyMode.NormalLatency, 0);
        FlicSwitchAction settings = new FlicSwitchAction();
        settings.getTarget().getValue().selected.add(new Equatable.ObjectValue<>("80:e4:da:70:00:01"));
        settings.getFlicSwitch().getValue().value = new Equatable.ScalarValue<>(FlicSwitchField.SWITCH_MODE.DISCONNECT);
        new FlicControlActionExecuter().execute(new FlicControlAction("a", settings, new Manager.Duration(), null), null, task);

        // DISCONNECT shows up as the activeDisconnect flag in the button's state.
        assertTrue(flicManager.getButtonState("80:e4:da:70:00:01").activeDisconnect);
    }

    @Test
    public void changeConfigGivesTheChosenButtonTheStoredConfig() {
        io.selrera.core.java.services.SPU.setInstance(new PlainButtonRules());
        LocalManager manager = new LocalManager();
        Manager.setInstance(manager);
        // Three empty service collections, so the button starts with no actions.
        Manager.Properties empty = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.of()),
                new Manager.ServiceCollection(ImmutableList.of()), new Manager.ServiceCollection(ImmutableList.of()));
        // Adds button b1 with the empty properties, so any change to them can only come from the
        // action.
        manager.dropButton(new Manager.Button("b1", null, "Desk", empty, Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        // The stored config holds one count-presses action in its first collection. The final
        // assert checks the identity of this object, not its content.
        Manager.Properties evening = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.of(
                new CountPressesAction("c", new CountPressesActionSettings(), new Manager.Duration(), new CountPressesAction.CountPressesData(0)))),
                new Manager.ServiceCollection(ImmutableList.of()), new Manager.ServiceCollection(ImmutableList.of()));
        // The first sync with the cloud waits, as the program's does, until a user is logged in.
        Sync.setInstance(new ServerSync());
        ConfigProviderExecuter configs = new ConfigProviderExecuter();
        // Config cf1, named Evening, is the one the settings pick below.
        configs.update(new ConfigProvider(new ConfigSettings(), new ConfigProvider.ConfigData(ImmutableMap.of("cf1", new ConfigProvider.Config2("cf1", "Evening", evening))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(configs));
        ChangeConfigActionSettings settings = new ChangeConfigActionSettings();
        settings.getConfigField().getValue().value = new Equatable.ScalarValue<>("cf1");
        settings.getFlicsField().getValue().selected.add(new Equatable.ObjectValue<>("b1"));
        new ChangeConfigActionExecuter().execute(new ChangeConfigAction("a", settings, new Manager.Duration(), null), null, task);

        // assertSame requires the button to hold this very Properties object, not an equal copy.
        assertSame(evening, manager.findButton("b1").properties);
    }

    /** The speaker's remote-control port takes an authentication packet and then the key. */
    @Test
    public void samsungMultiroomSendsTheKeyToTheSpeakersRemoteControlPort() throws Exception {
        SamsungMultiroomProviderExecuter samsung = new SamsungMultiroomProviderExecuter();
        // Speaker sp1 is at loopback; the executer connects to the fixed port that the test's
        // server binds below.
        samsung.update(new SamsungMultiroomProvider(new SamsungMultiroomProviderSettings(), new SamsungMultiroomProvider.SamsungData(ImmutableMap.of("sp1",
                new SamsungMultiroomProvider.Speaker("sp1", "127.0.0.1", "Kitchen", true))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(samsung));
        SamsungMultiroomActionSettings settings = new SamsungMultiroomActionSettings();
        settings.getSamsungOption().getValue().value = new Equatable.ScalarValue<>("sp1");
        settings.getSamsungAction().getValue().value = new Equatable.ScalarValue<>(SamsungMultiroomActionField.Action.MUTE);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (ServerSocket speaker = new ServerSocket()) {
            // Reuse lets the fixed port 55000 be bound again soon after an earlier run has closed
            // it.
            speaker.setReuseAddress(true);
            speaker.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 55000));
            // Runs before accept: the connection waits in the backlog, so the executer can connect
            // and write before the test reads.
            new SamsungMultiroomActionExecuter().execute(new SamsungMultiroomAction("a", settings, new Manager.Duration(), null), null, task);
            try (Socket socket = speaker.accept()) {
                // Reads until the executer closes the connection, so everything it sent is
                // captured.
                socket.getInputStream().transferTo(received);
            }
        }
        // ISO-8859-1 maps each byte to one char, so zero bytes and other binary values survive
        // into the string.
        String sent = received.toString("ISO-8859-1");
        assertTrue(sent, sent.startsWith("\0\24\0iphone..iapp.samsung"));
        // The packet ends with the key name Base64-encoded: KEY_MUTE for the MUTE action.
        assertTrue(sent, sent.endsWith("iphone.UN60D6000.iapp.samsung\21\0\0\0\0\14\0" + Base64.getEncoder().encodeToString("KEY_MUTE".getBytes())));
    }

    /** DACP: a login gives the session the play/pause request names. */
    @Test
    public void appleTvLogsInAndTogglesPlayback() throws Exception {
        AppleTVProviderExecuter appleTv = new AppleTVProviderExecuter();
        appleTv.update(new AppleTVProvider(new AppleTVSettings(), new AppleTVProvider.AppleTVDeviceData(ImmutableMap.of("tv1",
                new AppleTVProvider.AppleTVDevice("tv1", "127.0.0.1", "Living room"))), false));
        // The action executer reaches the Apple TV provider through this Executor instance.
        Executor.setInstance(new TestServices.ProviderExecutor(appleTv));
        AppleTvActionSettings settings = new AppleTvActionSettings();
        settings.getActionState().getValue().value = new Equatable.ScalarValue<>("tv1");
        settings.getAppleTvAction().getValue().value = new Equatable.ScalarValue<>(AppleTVActionField.Action.TOGGLE);
        // The reply to the login is an mlog container of 12 bytes holding one mlid field, whose
        // 4-byte value is 7. That 7 is the session-id expected in the playpause request.
        byte[] login = {'m', 'l', 'o', 'g', 0, 0, 0, 12, 'm', 'l', 'i', 'd', 0, 0, 0, 4, 0, 0, 0, 7};
        // Only requests starting with "GET /login" get the login bytes; any other request gets an
        // empty body, and messages get no reply.
        try (LanDevice device = new LanDevice(3689, request -> request.startsWith("GET /login") ? login : new byte[0], message -> Collections.emptyList())) {
            new AppleTVActionExecuter().execute(new AppleTVAction("a", settings, new Manager.Duration(), null), null, task);

            // next returns what the device received, in order; here it is the request lines of the
            // two HTTP calls.
            assertEquals("GET /login?pairing-guid=0x0000000000000001 HTTP/1.1", device.next());
            assertEquals("GET /ctrl-int/1/playpause?session-id=7 HTTP/1.1", device.next());
        }
    }

    /** The speaker's household comes from /info; the volume goes over its WebSocket API. */
    @Test
    public void sonosSetsTheVolumeOfTheChosenSpeaker() throws Exception {
        // The vendor system property is set to android before the provider executer is built.
        System.setProperty("flic.application.vendor", "android");
        SonosProviderExecuter sonos = new SonosProviderExecuter();
        sonos.update(new SonosProvider(new SonosProviderSettings(), new SonosProvider.Speakers(ImmutableMap.of("RINCON_1",
                new SonosProvider.Speaker("RINCON_1", "127.0.0.1", "Kitchen", true, true))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(sonos));
        SonosActionSettings settings = new SonosActionSettings();
        settings.getSonosRoom().getValue().value = new Equatable.ScalarValue<>("RINCON_1");
        settings.getSonosAction().getValue().value = new Equatable.ScalarValue<>(SonosActionField.SONOS_ACTION.NAVIGATE);
        settings.getMusicNavigate().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.VOLUME);
        settings.getVolumeAction().getValue().value = new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.SET);
        settings.getVolumeLevel().getValue().value = new Equatable.ValueBox<>(30);
        // Port 1400 answers any HTTP request with household h1. Each command message gets a
        // success header carrying the command's own namespace, with the command name as the
        // response, then an empty body. A null message gets no reply.
        try (LanDevice speaker = new LanDevice(1400, request -> "{\"householdId\":\"h1\"}".getBytes(), message -> {
            if (message == null) return Collections.emptyList();
            JsonArray reply = JsonParser.parseString("[{\"householdId\":\"h1\",\"success\":true},{}]").getAsJsonArray();
            reply.get(0).getAsJsonObject().add("namespace", JsonParser.parseString(message).getAsJsonArray().get(0).getAsJsonObject().get("namespace"));
            reply.get(0).getAsJsonObject().add("response", JsonParser.parseString(message).getAsJsonArray().get(0).getAsJsonObject().get("command"));
            return Collections.singletonList(reply.toString());
        })) {
            new SonosActionExecuter().execute(new SonosAction("a", settings, new Manager.Duration(), null), null, task);

            // The household is fetched before any command is sent.
            assertEquals("GET /info HTTP/1.1", speaker.next());
            // Each command is a two-element JSON array: a header object, then the body.
            JsonArray command = JsonParser.parseString(speaker.next()).getAsJsonArray();
            assertEquals("setVolume", command.get(0).getAsJsonObject().get("command").getAsString());
            assertEquals("RINCON_1", command.get(0).getAsJsonObject().get("playerId").getAsString());
            // The configured level 30 is sent unchanged in the body's volume field.
            assertEquals(30, command.get(1).getAsJsonObject().get("volume").getAsInt());
        }
    }

    @Test
    public void bosePressesAndReleasesThePowerKeyOfTheChosenSpeaker() throws Exception {
        // Uses real thread pools here instead of the inline ones set in start.
        Threads.setInstance(new ThreadPools());
        // The key requests below must carry the last 12 characters of this id, C8DF84AB1234, as
        // deviceID.
        String id = "000000000000000000000000C8DF84AB1234";
        BoseProviderExecuter bose = new BoseProviderExecuter();
        bose.update(new BoseProvider(new BoseProviderSettings(), new BoseProvider.SpeakerData(ImmutableMap.of(id,
                new BoseProvider.Speaker(id, "127.0.0.1", (short) 8090, "Kitchen", true, ImmutableMap.of()))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(bose));
        BoseActionSettings settings = new BoseActionSettings();
        settings.getBoseSpeakerField().getValue().value = new Equatable.ScalarValue<>(id);
        settings.getActionField().getValue().value = new Equatable.ScalarValue<>(BoseActionField.BOSE_ACTION.TOGGLE_POWER);
        // The test's speaker listens on 8080 and answers every request with an empty body.
        try (LanDevice speaker = new LanDevice(8080, request -> new byte[0], message -> Collections.emptyList())) {
            new BoseActionExecuter().execute(new BoseAction("a", settings, new Manager.Duration(), null), null, task);

            // Toggling power is sent as a press and then a release of the POWER key, as two
            // requests in that order.
            String press = speaker.next();
            assertTrue(press, press.contains("deviceID=\"C8DF84AB1234\" url=\"key\"") && press.contains("<key state=\"press\" sender=\"Gabbo\">POWER</key>"));
            assertTrue(speaker.next().contains("<key state=\"release\" sender=\"Gabbo\">POWER</key>"));
        }
    }

    /** The TV takes a command only after registering with the paired client key. */
    @Test
    public void webOsRegistersWithTheClientKeyAndChangesTheChannel() throws Exception {
        Threads.setInstance(new ThreadPools());
        WebOSProviderExecuter webOs = new WebOSProviderExecuter();
        // The stored client key key1 is what the registration must present.
        webOs.update(new WebOSProvider(new WebOSSettings(), new WebOSProvider.DeviceSet(ImmutableMap.of("tv1",
                new WebOSProvider.Device("tv1", "127.0.0.1", (short) 3000, "key1", true))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(webOs));
        WebOSActionSettings settings = new WebOSActionSettings();
        settings.device.getValue().value = new Equatable.ScalarValue<>("tv1");
        settings.getActionField().getValue().value = new Equatable.ScalarValue<>(WebOSActionField.Action.CHANNEL);
        settings.channel.getValue().value = new Equatable.ScalarValue<>(ChannelActionField.Action.UP);
        // Only a message containing "register" gets an answer, a registered reply with the same
        // key; any other message gets none.
        try (LanDevice tv = new LanDevice(3000, request -> new byte[0], message -> message == null || !message.contains("register") ? Collections.emptyList()
                : Collections.singletonList("{\"id\":\"register_0\",\"type\":\"registered\",\"payload\":{\"client-key\":\"key1\"}}"))) {
            new WebOSActionExecuter().execute(new WebOSAction("a", settings, new Manager.Duration(), null), null, task);

            // Registration comes first, and the channel command only after it.
            String register = tv.next();
            assertTrue(register, register.contains("\"client-key\":\"key1\""));
            // Channel UP is sent as the channelUp ssap uri.
            assertEquals("ssap://tv/channelUp", JsonParser.parseString(tv.next()).getAsJsonObject().get("uri").getAsString());
        }
    }

    /** The gateway speaks CoAP over DTLS with the key it gave the app for its identity. */
    @Test
    public void ikeaTradfriSetsTheChosenColourAndBrightnessThroughTheGateway() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through dtls.getAddress()
        // when the provider data is built. The PSK store holds one identity and key, and the
        // handshake succeeds only if the executer presents that same pair.
        DTLSConnector dtls = new DTLSConnector(new DtlsConnectorConfig.Builder().setAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .setPskStore(new StaticPskStore("app-uuid", "gateway-secret".getBytes())).build());
        CoapServer gateway = new CoapServer(NetworkConfig.createStandardWithoutFile());
        // The only endpoint is built on the DTLS connector, so this server speaks CoAP only over
        // DTLS.
        gateway.addEndpoint(new CoapEndpoint.Builder().setConnector(dtls).setNetworkConfig(NetworkConfig.createStandardWithoutFile()).build());
        // Resource path 15001/65537, where 65537 is the item id of the light selected below.
        gateway.add(new CoapResource("15001").add(new CoapResource("65537") {
            @Override
            public void handlePUT(CoapExchange exchange) {
                // The PUT body is queued for the test thread, and CHANGED is returned so the
                // executer sees success.
                received.add(exchange.getRequestText());
                exchange.respond(CoAP.ResponseCode.CHANGED);
            }
        }));
        // Started before the executer runs, and destroyed in finally even if an assert fails.
        gateway.start();
        try {
            IKEATradfriProviderExecuter ikea = new IKEATradfriProviderExecuter();
            // The gateway's identity and key match the PSK store above, and its port is the one
            // the connector was given.
            ikea.update(new IKEATradfriProvider(new IKEATradfriSettings(), new IKEATradfriProvider.ProviderData(ImmutableMap.of("gw1",
                    new IKEATradfriProvider.Gateway("gw1", "127.0.0.1", dtls.getAddress().getPort(), "Home", "app-uuid", "gateway-secret", "1.0",
                            ImmutableMap.of("65537", new IKEATradfriProvider.Item("65537", "Desk"))))), false));
            Executor.setInstance(new TestServices.ProviderExecutor(ikea));
            IkeaLightAction settings = new IkeaLightAction();
            settings.getLight().getValue().selected.add(new HubLightField.HubLightValue("gw1", "65537"));
            settings.getSwitch().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
            settings.getColorMode().getValue().value = new Equatable.ScalarValue<>(LightColorModeField.COLOR_MODE.CHOOSE);
            settings.getIkeaColor().getValue().value = new Equatable.ScalarValue<>(IKEATradlosColorField.Color.WHITE);
            settings.getBrightnessField().getValue().value = new Equatable.ValueBox<>(120);
            IKEATradfriActionExecuter executer = new IKEATradfriActionExecuter();
            IKEATradfriAction action = new IKEATradfriAction("a", settings, new Manager.Duration(), null);
            executer.execute(action, executer.newState(action), task);

            // The whole text is compared exactly, including spacing. poll returns null if nothing
            // arrives within 20 seconds, which fails the comparison.
            assertEquals("{\"3311\": [{ \"5851\" : 120, \"5709\": 24930, \"5710\": 24694 }]}", received.poll(20, TimeUnit.SECONDS));
        } finally {
            gateway.destroy();
        }
    }

    /** LIFX LAN protocol: the colour, then the power with an ack asked for, to the light's own address. */
    @Test
    public void lifxLanSetsTheChosenColourAndPowersTheLightOn() throws Exception {
        // Filled by the bulb thread and read only after join.
        List<ByteBuffer> received = new ArrayList<>();
        // Port 0 gives a free port, which is passed to the provider below as the light's port.
        try (DatagramSocket light = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            // The ten-second timeout ends the bulb thread if fewer than two packets arrive; the
            // IOException is swallowed and the asserts then fail.
            light.setSoTimeout(10000);
            Thread bulb = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket packet = new DatagramPacket(new byte[128], 128);
                        light.receive(packet);
                        // Keeps only the received bytes, read little-endian.
                        received.add(ByteBuffer.wrap(Arrays.copyOf(packet.getData(), packet.getLength())).order(ByteOrder.LITTLE_ENDIAN));
                        // Only the second packet, the power request that asks for an ack, gets a
                        // reply.
                        if (i == 1) {
                            // StatePower (118) for the light: 36 byte header and the level.
                            ByteBuffer reply = ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 38).putShort((short) 0x1400);
                            // Bytes 8 to 15 of the request, its target, are copied into the reply;
                            // 118 goes at type offset 32 and level 0xffff at offset 36.
                            reply.put(8, packet.getData(), 8, 8).putShort(32, (short) 118).putShort(36, (short) 0xffff);
                            light.send(new DatagramPacket(reply.array(), 38, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            bulb.start();
            LifxLanProviderExecuter lifx = new LifxLanProviderExecuter();
            // Gives the light id, the loopback address, a name, the integer 1 and the bulb
            // socket's port.
            lifx.update(new LifxLanProvider(new LifxLanProviderSettings(), new LifxLanProvider.LanData(ImmutableMap.of("d073d50000010000",
                    new LifxLanProvider.LanLight("d073d50000010000", "127.0.0.1", "Desk", 1, light.getLocalPort()))), false));
            Executor.setInstance(new TestServices.ProviderExecutor(lifx));
            LightColorAction settings = new LightColorAction();
            settings.getTarget().getValue().selected.add(new Equatable.ObjectValue<>("d073d50000010000"));
            settings.getSwitch().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
            settings.getColorMode().getValue().value = new Equatable.ScalarValue<>(LightColorModeField.COLOR_MODE.CHOOSE);
            // The colour field's value is cast to ColorState so hue, saturation and brightness can
            // be set directly.
            ColorField.ColorState color = (ColorField.ColorState) settings.getColor().getValue();
            color.hue = 120;
            color.saturation = 1;
            color.brightness = 0.5f;
            new LifxLanActionExecuter().execute(new LifxLanAction("a", settings, new Manager.Duration(), null), null, task);
            // Waits for both packets before the try block closes the socket.
            bulb.join();
        }
        ByteBuffer setColor = received.get(0), setPower = received.get(1);
        // Offset 32 holds the message type, and the first packet must be type 102.
        assertEquals(102, setColor.getShort(32));
        // The 8-byte target at offset 8, read big-endian and shifted right by 16 bits, leaves its
        // first six bytes. Those must be d073d5000001, the first 12 hex digits of the light id.
        assertEquals("d073d5000001", String.format("%012x", setColor.order(ByteOrder.BIG_ENDIAN).getLong(8) >>> 16));
        setColor.order(ByteOrder.LITTLE_ENDIAN);
        // Values are scaled to 16 bits: hue 120 of 360 gives 120 / 360 × 65536 ≈ 21845, saturation
        // 1 gives 65535, and brightness 0.5 gives 0.5 × 65535 ≈ 32767.
        assertEquals(21845, setColor.getShort(37) & 0xffff);
        assertEquals(65535, setColor.getShort(39) & 0xffff);
        assertEquals(32767, setColor.getShort(41) & 0xffff);
        // The second packet is type 117, the power request.
        assertEquals(117, setPower.getShort(32));
        // Bit 0 of byte 22 is the flag that asks for an ack.
        assertEquals(1, setPower.get(22) & 1);
        // ON is sent as the full level, 65535.
        assertEquals(65535, setPower.getShort(36) & 0xffff);
    }
    /** Cast v2 on the device's TLS port: the volume request is answered with the receiver's status. */
    @Test
    public void chromeCastSetsTheVolumeOfTheChosenDevice() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The device's key and certificate come from a PKCS12 resource next to this class.
        try (InputStream in = getClass().getResourceAsStream("device.p12")) {
            store.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "loopback".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are passed, so the server socket presents the certificate from that
        // resource.
        tls.init(keys.getKeyManagers(), null, null);
        LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        try (SSLServerSocket cast = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket()) {
            cast.setReuseAddress(true);
            // Binds the fixed Cast port 8009 on loopback, where the executer connects for device
            // 127.0.0.1.
            cast.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8009));
            Thread device = new Thread(() -> {
                try (Socket socket = cast.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // Loops until reading fails, which happens when the executer closes the
                    // connection; the IOException then ends the thread.
                    while (true) {
                        Map<Integer, Object> message = readCastMessage(in);
                        String reply = "";
                        // A string payload is a JSON request; the binary one is the device authentication challenge.
                        if (message.containsKey(6)) {
                            JsonObject request = JsonParser.parseString((String) message.get(6)).getAsJsonObject();
                            // JSON messages without a requestId get no reply at all; only requests
                            // are recorded and answered.
                            if (!request.has("requestId")) continue;
                            received.add(request);
                            // Each request is answered with a receiver status that echoes its
                            // requestId and reports volume level 0.3.
                            reply = "{\"type\":\"RECEIVER_STATUS\",\"requestId\":" + request.get("requestId")
                                    + ",\"status\":{\"volume\":{\"level\":0.3,\"muted\":false},\"applications\":[]}}";
                        }
                        // CastMessage: protocol_version 1, source_id 2, destination_id 3, namespace 4, payload_type 5, payload_utf8 6 / payload_binary 7.
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        // Field 1, written as a varint with value 0.
                        answer.write(new byte[] {1 << 3, 0});
                        // Source and destination are swapped from the request, so the reply goes
                        // back to its sender.
                        writeCastField(answer, 2, ((String) message.get(3)).getBytes(StandardCharsets.UTF_8));
                        writeCastField(answer, 3, ((String) message.get(2)).getBytes(StandardCharsets.UTF_8));
                        writeCastField(answer, 4, ((String) message.get(4)).getBytes(StandardCharsets.UTF_8));
                        // Payload type 0 marks a string reply and 1 a binary one; the binary
                        // challenge gets an empty binary payload.
                        answer.write(new byte[] {5 << 3, (byte) (message.containsKey(6) ? 0 : 1)});
                        writeCastField(answer, message.containsKey(6) ? 6 : 7, reply.getBytes(StandardCharsets.UTF_8));
                        // Each frame is its length as a 4-byte big-endian int, followed by the
                        // message.
                        out.writeInt(answer.size());
                        answer.writeTo(out);
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon thread, so a thread blocked in a read cannot keep the JVM alive after the
            // test.
            device.setDaemon(true);
            device.start();
            ChromeCastProviderExecuter chromeCast = new ChromeCastProviderExecuter();
            chromeCast.update(new ChromeCastProvider(new ChromeCastSettings(), new ChromeCastProvider.ChromeCastDeviceData(ImmutableMap.of("127.0.0.1",
                    new ChromeCastProvider.ChromeCastDevice("127.0.0.1", "Living room"))), false));
            Executor.setInstance(new TestServices.ProviderExecutor(chromeCast));
            ChromeCastActionSettings settings = new ChromeCastActionSettings();
            settings.getChromeCastField().getValue().value = new Equatable.ScalarValue<>("127.0.0.1");
            settings.getChromeCastActionField().getValue().value = new Equatable.ScalarValue<>(ChromeCastActionField.Action.NAVIGATE);
            settings.getMusicNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.VOLUME);
            settings.getVolumeAction().getValue().value = new Equatable.ScalarValue<>(VolumeActionField.VOLUME_ACTION.SET);
            settings.getVolumeField().getValue().value = new Equatable.ValueBox<>(30);
            new ChromeCastActionExecuter().execute(new ChromeCastAction("a", settings, new Manager.Duration()), null, task);

            // Waits up to 20 seconds; a null result fails on the next line.
            JsonObject request = received.poll(20, TimeUnit.SECONDS);
            assertEquals("SET_VOLUME", request.get("type").getAsString());
            // The configured 30 is sent as level 0.3 on a 0 to 1 scale.
            assertEquals(0.3, request.getAsJsonObject("volume").get("level").getAsDouble(), 1e-6);
        }
    }

    /**
     * Reads one frame: a 4-byte big-endian length, then that many bytes of protobuf fields stored
     * by field number. Varint fields (wire type 0) keep their value as a Long. Every other field
     * is read as length-delimited UTF-8 text, the binary payload included. A repeated field number
     * keeps only its last value.
     */
    private static Map<Integer, Object> readCastMessage(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        java.io.ByteArrayInputStream message = new java.io.ByteArrayInputStream(bytes);
        Map<Integer, Object> fields = new java.util.HashMap<>();
        while (message.available() > 0) {
            // A tag is the field number shifted left by 3, ORed with the wire type; for example,
            // tag 0x32 = 50 = 6 << 3 | 2 is field 6 with wire type 2.
            long tag = readVarint(message);
            long value = readVarint(message);
            fields.put((int) (tag >>> 3), (tag & 7) == 0 ? (Object) value : new String(message.readNBytes((int) value), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * Reads a base-128 varint, low 7 bits first, until a byte with the high bit clear. Bytes 0xAC
     * 0x02 give 0x2C | 2 << 7 = 44 + 256 = 300. b starts at 0x80 so the loop body runs at least
     * once.
     */
    private static long readVarint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
            b = in.read();
            value |= (long) (b & 0x7f) << shift;
        }
        return value;
    }

    /**
     * Writes one length-delimited field: the tag field << 3 | 2, the length as a varint, then the
     * bytes. For a 300-byte value, 300 & 0x7f = 44 is written with the high bit as 0xAC; then 300
     * >>> 7 = 2 is written as 0x02 and the loop stops.
     */
    private static void writeCastField(ByteArrayOutputStream out, int field, byte[] value) {
        out.write(field << 3 | 2);
        for (int length = value.length; ; length >>>= 7) {
            // Every length byte except the last carries the continuation bit 0x80.
            out.write(length > 0x7f ? (length & 0x7f) | 0x80 : length);
            if (length <= 0x7f) break;
        }
        out.writeBytes(value);
    }
}
