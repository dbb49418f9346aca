package io.selrera.actions.java;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.actions.CountPressesAction;
import io.selrera.actions.java.actions.CountPressesActionExecuter;
import io.selrera.actions.java.actions.IRAction;
import io.selrera.actions.java.actions.IRActionExecuter;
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
import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.IRProviderExecuter;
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
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.service.Service2;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.settings.java.actions.CountPressesActionSettings;
import io.selrera.settings.java.actions.InternetRequestAction2;
import io.selrera.settings.java.actions.PhilipsHueAction2;
import io.selrera.settings.java.actions.SingleFieldAction;
import io.selrera.settings.java.actions.SlackAction2;
import io.selrera.settings.java.actions.VLCActionSettings;
import io.selrera.settings.java.actions.WeMoActionSettings;
import io.selrera.settings.java.fields.BridgeLightField2;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.RecordingItemsField;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.settings.java.fields.WeMoTypeField;
import io.selrera.settings.java.providers.IRProviderSettings;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import io.selrera.settings.java.providers.VLCProviderSettings;
import io.selrera.settings.java.providers.WeMoSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each action's executer, given its settings, sends the request its host expects to a loopback
 * stand-in of that host.
 */
public class ActionExecutersTest {
    private LoopbackHost host;
    private final Executor.Environment task = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("task"));

    @Before
    public void start() throws Exception {
        Threads.setInstance(new TestServices.InlineThreads());
        host = new LoopbackHost("{\"ok\":true,\"media_id_string\":\"7\"}");
    }

    @After
    public void stop() {
        host.close();
        Notify.setInstance(null);
    }

    @Test
    public void countPressesShowsTheLabelledCountGoingOnFromTheStoredOne() {
        final List<String> shown = new ArrayList<>();
        Notify.setInstance(new Notify() {
            @Override public void showNotification(String text, String identifier) { throw new UnsupportedOperationException(); }
            @Override public void notify2(String title, String text) { throw new UnsupportedOperationException(); }
            @Override public void dismiss(String message) { shown.add(message); }
            @Override public Set<? extends Service2.ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) { }
        });
        CountPressesActionSettings settings = new CountPressesActionSettings();
        settings.getTextInputField().getValue().value = new Equatable.ValueBox<>("Coffee");
        CountPressesAction action = new CountPressesAction("a", settings, new Manager.Duration(), new CountPressesAction.CountPressesData(4));
        CountPressesActionExecuter executer = new CountPressesActionExecuter();
        CountPressesActionExecuter.CountPressesState state = executer.newState(action);
        executer.execute(action, executer.execute(action, state, task), task);

        assertEquals(Arrays.asList("Coffee: 5", "Coffee: 6"), shown);
    }

    /** The IR bridge is the local daemon on the port the socket client names. */
    @Test
    public void irPlaysTheRecordedCodeThroughTheBridge() throws Exception {
        final byte[] received = new byte[13];
        try (ServerSocket bridge = new ServerSocket()) {
            bridge.setReuseAddress(true);
            bridge.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1236));
            Thread daemon = new Thread(() -> {
                try (Socket socket = bridge.accept()) {
                    new DataInputStream(socket.getInputStream()).readFully(received);
                    socket.getOutputStream().write(new byte[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0});
                } catch (IOException ignored) {
                }
            });
            daemon.start();
            IRProviderExecuter ir = new IRProviderExecuter();
            ir.update(new IRProvider(new IRProviderSettings(), new IRProvider.IrData(ImmutableMap.of("r1", new IRProvider.IrRecording("r1", "Power", new int[] {7, 300}))), false));
            Executor.setInstance(new TestServices.ProviderExecutor(ir));
            ConfigAction settings = new ConfigAction();
            settings.secondary.getValue().items.add(new RecordingItemsField.RecordingItemsValue.RecordingItem("r1", 1, 0, 0));
            IRAction action = new IRAction("a", settings, new Manager.Duration(), null);
            IRActionExecuter executer = new IRActionExecuter();
            executer.execute(action, executer.newState(action), task);
            daemon.join();
        }
        assertArrayEquals(new byte[] {2, 0, 0, 0, 2, 7, 0, 0, 0, 44, 1, 0, 0}, received);
    }

    @Test
    public void internetRequestSendsTheConfiguredVerbHeadersAndBody() {
        InternetRequestAction2 settings = new InternetRequestAction2();
        settings.getUrl().getValue().value = new Equatable.ValueBox<>(host.url() + "hook?x=1");
        settings.getRequestMode().getValue().value = new Equatable.ScalarValue<>(InternetRequestField.Mode.INTERNET_POST);
        settings.getHeaders().getValue().inputs.add(new Triple<>("Authorization", null, "Bearer abc"));
        settings.getBody().getValue().value = new Equatable.ValueBox<>("{\"a\":1}");
        new InternetRequestActionExecuter().execute(new InternetRequestAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("/hook?x=1", request.uri);
        assertEquals("Bearer abc", request.authorization);
        assertEquals("{\"a\":1}", request.body);
    }

    @Test
    public void vlcSendsTheCommandToTheChosenHostWithItsPassword() {
        VLCProviderExecuter vlc = new VLCProviderExecuter();
        vlc.update(new VLCProvider(new VLCProviderSettings(), new VLCProvider.HostsData(ImmutableMap.of("remote",
                new VLCProvider.HostConfig("127.0.0.1", (short) host.port(), "pw"))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(vlc));
        VLCActionSettings settings = new VLCActionSettings();
        settings.getVlcRemoteSelectField().getValue().value = new Equatable.ScalarValue<>("remote");
        settings.getMusicNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.SKIP_FORWARD);
        new VLCActionExecuter().execute(new VLCAction("a", settings, new Manager.Duration(), null), null, task);

        assertEquals("/requests/status.xml?command=seek&val=%2B10", host.requests.get(0).uri);
        assertEquals("Basic " + Base64.getEncoder().encodeToString(":pw".getBytes()), host.requests.get(0).authorization);
    }

    @Test
    public void weMoSwitchesTheChosenSwitchOnOverUpnp() {
        WeMoProviderExecuter wemo = new WeMoProviderExecuter();
        wemo.update(new WeMoProvider(new WeMoSettings(), new WeMoProvider.Data(ImmutableMap.of("w1", new WeMoProvider.Switch("w1", "Fan", "127.0.0.1", host.port())),
                ImmutableMap.of(), ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(wemo));
        WeMoActionSettings settings = new WeMoActionSettings();
        settings.getWeMoTypeField().getValue().value = new Equatable.ScalarValue<>(WeMoTypeField.WEMO_TYPE.SWITCH);
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        settings.getWeMoSwitchField().getValue().selected.add(new WeMoSwitchMultiSelectField.Data("w1", WeMoSwitchMultiSelectField.Data.Type.SWITCH));
        new WeMoActionExecuter().execute(new WeMoAction("a", settings, new Manager.Duration(), new WeMoAction.WeMoActionData()), null, task);

        assertEquals("/upnp/control/basicevent1", host.requests.get(0).uri);
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.contains("<BinaryState>1</BinaryState>"));
    }

    @Test
    public void philipsHueSwitchesTheChosenLightOnThroughItsBridge() throws Exception {
        host.close();
        host = new LoopbackHost("[{\"success\":{\"/lights/l1/state/on\":true}}]");
        System.setProperty("flic.application.vendor", "user");
        PhilipsHueProviderExecuter hue = new PhilipsHueProviderExecuter();
        PhilipsHueProvider.Bridge bridge = new PhilipsHueProvider.Bridge("b1", "127.0.0.1:" + host.port(), true,
                ImmutableMap.of("l1", new PhilipsHueProvider.Light("l1", "Desk", true)), ImmutableMap.of(), ImmutableMap.of(), "user");
        hue.update(new PhilipsHueProvider(new PhilipsHueProviderSettings(), new PhilipsHueProvider.HueData(ImmutableMap.of("b1", bridge)), false));
        Executor.setInstance(new TestServices.ProviderExecutor(hue));
        PhilipsHueAction2 settings = new PhilipsHueAction2();
        settings.getHueType().getValue().value = new Equatable.ScalarValue<>(PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT);
        settings.getSwitchMode().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        settings.getColorMode().getValue().value = new Equatable.ScalarValue<>(LightColorModeField.COLOR_MODE.KEEP);
        settings.getHueLight().getValue().selected.add(new BridgeLightField2.BridgeLightValue("b1", "l1"));
        PhilipsHueAction action = new PhilipsHueAction("a", settings, new Manager.Duration(), null);
        PhilipsHueActionExecuter executer = new PhilipsHueActionExecuter();
        executer.execute(action, executer.newState(action), task);

        assertEquals("PUT", host.requests.get(0).method);
        assertEquals("/api/user/lights/l1/state", host.requests.get(0).uri);
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.replace(" ", "").contains("\"on\":true"));
    }

    @Test
    public void slackPostsTheMessageToTheChosenChannelWithTheToken() {
        SlackProviderExecuter.API_URL = host.url();
        SlackProviderExecuter slack = new SlackProviderExecuter();
        slack.update(new SlackProvider(new SlackProviderSettings(), new SlackProvider.SlackCredentials("id", "secret", "tok"), false));
        Executor.setInstance(new TestServices.ProviderExecutor(slack));
        SlackAction2 settings = new SlackAction2();
        settings.getSlackType().getValue().value = new Equatable.ScalarValue<>(SlackTypeField.SLACK_TYPE.CHANNEL);
        settings.getSlackChannel().getValue().value = new Equatable.ScalarValue<>("C1");
        settings.getSlackExtra().getValue().value = new Equatable.ValueBox<>("hello");
        settings.getSlackFlag().getValue().value = true;
        new SlackActionExecuter().execute(new SlackAction("a", settings, new Manager.Duration()), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/chat.postMessage", request.uri);
        for (String part : new String[]{"channel=C1", "text=hello", "as_user=false", "token=tok"}) {
            assertTrue(request.body, ("&" + request.body + "&").contains("&" + part + "&"));
        }
    }

    @Test
    public void tweetPostsTheTextSignedWithTheUsersToken() {
        TwitterProviderExecuter.API_URL = host.url();
        TwitterProviderExecuter twitter = new TwitterProviderExecuter();
        twitter.update(new TwitterProvider(new TwitterProviderSettings(), new TwitterProvider.Credentials("key", "secret", "token", "tokenSecret"), false));
        Executor.setInstance(new TestServices.ProviderExecutor(twitter));
        SingleFieldAction settings = new SingleFieldAction();
        settings.getActionField().getValue().value = new Equatable.ValueBox<>("Hi");
        new TweetActionExecuter().execute(new TweetAction("a", settings, new Manager.Duration()), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("POST", request.method);
        assertTrue(request.uri, request.uri.startsWith("/statuses/update.json?status=Hi"));
        assertTrue(request.authorization, request.authorization.startsWith("OAuth ") && request.authorization.contains("oauth_consumer_key=\"key\"")
                && request.authorization.contains("oauth_token=\"token\"") && request.authorization.contains("oauth_signature="));
    }
}
