/*
 * Runs action executers against a local HTTP server and checks the request each one sends. Before
 * each test, inline threads are installed and a server answering a success status is handed to
 * WebApis.standIn; after each test, that hookup is cleared, the server is closed and Notify is
 * reset. A typical test loads a provider executer with credentials whose access token is "tok",
 * registers it through TestServices.ProviderExecutor, fills the action's settings fields and calls
 * execute. It then reads host.requests for method, path, Authorization header and body. Tests that
 * go through the vendor cloud install a URI builder and API client instead of a provider.
 */
package io.selrera.actions.java;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.actions.java.actions.EcobeeActionExecuter;
import io.selrera.actions.java.actions.EonAction;
import io.selrera.actions.java.actions.EonActionExecuter;
import io.selrera.actions.java.actions.FlowAction;
import io.selrera.actions.java.actions.FlowActionExecuterUser;
import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.actions.java.actions.HarmonyActionExecuter;
import io.selrera.actions.java.actions.HomeConnectAction;
import io.selrera.actions.java.actions.HomeConnectActionExecuter;
import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.actions.java.actions.IFTTTActionExecuter;
import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.actions.java.actions.LightifyActionExecuter;
import io.selrera.actions.java.actions.SmartThingsAction;
import io.selrera.actions.java.actions.SmartThingsActionExecuter;
import io.selrera.actions.java.actions.SpotifyWebConnectAction;
import io.selrera.actions.java.actions.SpotifyWebConnectActionExecuter;
import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.actions.java.actions.TelldusActionExecuter;
import io.selrera.actions.java.actions.WinkAction;
import io.selrera.actions.java.actions.WinkActionExecuter;
import io.selrera.actions.java.actions.YoAction;
import io.selrera.actions.java.actions.YoActionExecuter;
import io.selrera.actions.java.actions.ZapierAction;
import io.selrera.actions.java.actions.ZapierActionExecuterUser;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.EcobeeProviderExecuter;
import io.selrera.actions.java.providers.EonProvider;
import io.selrera.actions.java.providers.EonProviderExecuter;
import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.actions.java.providers.HarmonyProviderExecuter;
import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.HomeConnectProviderExecuter;
import io.selrera.actions.java.providers.IFTTTProviderExecuterUser;
import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.actions.java.providers.LightifyProviderExecuter;
import io.selrera.actions.java.providers.SpotifyWebConnectProvider;
import io.selrera.actions.java.providers.SpotifyWebConnectProviderExecuter;
import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.actions.java.providers.TelldusProviderExecuter;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.service.Service2;
import io.selrera.services.android.UriBuilderImpl;
import io.selrera.services.java.HttpApiClient;
import io.selrera.settings.java.actions.EcobeeThermostatAction;
import io.selrera.settings.java.actions.EmptyAction;
import io.selrera.settings.java.actions.EonActionSettings;
import io.selrera.settings.java.actions.FineLocationAction;
import io.selrera.settings.java.actions.FineLocationOptionAction;
import io.selrera.settings.java.actions.HomeConnectActionSettings;
import io.selrera.settings.java.actions.LightifyActionSettings;
import io.selrera.settings.java.actions.SpotifyWebConnectActionSettings;
import io.selrera.settings.java.actions.SwitchAction;
import io.selrera.settings.java.actions.TelldusActionSettings;
import io.selrera.settings.java.actions.WinkActionSettings;
import io.selrera.settings.java.actions.ZapierActionSettings;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.settings.java.actions.YoActionSettings;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;
import io.selrera.settings.java.providers.EcobeeSettings;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.settings.java.providers.HarmonySettings;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import io.selrera.settings.java.providers.LightifyProviderSettings;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;
import io.selrera.settings.java.providers.TelldusProviderSettings;
import io.selrera.settings.java.providers.WinkProviderSettings;
import io.selrera.settings.java.providers.WrappedFieldAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Actions of web APIs send the request the API expects; a loopback stand-in takes the place of
 * the API's host.
 */
public class WebApiActionsTest {
    private LoopbackHost host;
    /**
     * The task's name becomes a path segment in the flow test, giving
     * /api/v1/tasks/task/trigger/msflow.
     */
    private final Executor.Environment task = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("task"));

    @Before
    public void start() throws Exception {
        // Installed first so that work the executers hand to Threads runs on the test thread;
        // since the server records a request before replying, it is in host.requests once execute
        // returns.
        Threads.setInstance(new TestServices.InlineThreads());
        // This reply goes to every path; a test that needs another answer replaces the host.
        host = new LoopbackHost("{\"status\":\"success\"}");
        WebApis.standIn(host);
    }

    @After
    public void stop() {
        // The hookup is removed before the close so nothing points at a stopped server; Notify is
        // cleared so one test's capturing instance does not carry into the next.
        WebApis.standIn(null);
        host.close();
        Notify.setInstance(null);
    }

    @Test
    public void winkActivatesTheChosenSceneWithTheUsersToken() {
        WinkProviderExecuter wink = new WinkProviderExecuter();
        // The access token is the third credential field; the scene map stores s1 under its id.
        wink.update(new WinkProvider(new WinkProviderSettings(), new WinkProvider.WinkData("id", "secret", "tok", "refresh",
                ImmutableMap.of("s1", new WinkProvider.WinkScene("s1", "Night"))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(wink));
        WinkActionSettings settings = new WinkActionSettings();
        // The chosen scene id goes straight into the path: s1 gives /scenes/s1/activate.
        settings.getSceneField().getValue().selected.add(new Equatable.ObjectValue<>("s1"));
        new WinkActionExecuter().execute(new WinkAction("a", settings, new Manager.Duration(), null), null, task);

        assertEquals("POST", host.requests.get(0).method);
        assertEquals("/scenes/s1/activate", host.requests.get(0).uri);
        // The token is sent as a Bearer credential, so "tok" arrives as "Bearer tok".
        assertEquals("Bearer tok", host.requests.get(0).authorization);
    }

    @Test
    public void ecobeeResumesTheProgramOfTheChosenThermostat() {
        EcobeeProviderExecuter ecobee = new EcobeeProviderExecuter();
        ecobee.update(new EcobeeProvider(new EcobeeSettings(), new EcobeeProvider.AuthData("id", "key", "tok", "refresh",
                System.currentTimeMillis() + 3600000, ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(ecobee));
        EcobeeThermostatAction settings = new EcobeeThermostatAction();
        // RESUME is sent as the resumeProgram function, with the thermostat id as the selection
        // match.
        settings.getEcobeeAction().getValue().value = new Equatable.ScalarValue<>(EcobeeActionField.EcobeeAction.RESUME);
        settings.getThermostat().getValue().value = new Equatable.ScalarValue<>("t1");
        new EcobeeActionExecuter().execute(new EcobeeAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/1/thermostat?format=json", request.uri);
        assertEquals("Bearer tok", request.authorization);
        // The body is checked for fragments rather than as a whole, so other fields and their
        // order may vary; the message prints the body on failure.
        assertTrue(request.body, request.body.contains("\"selectionMatch\":\"t1\"") && request.body.contains("\"type\":\"resumeProgram\""));

        // Once the user logs out, the token goes with the stored data.
        ecobee.unauthorize();
        // The same settings run again; the second request must still be sent, and it must carry no
        // Authorization header, which getFirst reports as null.
        new EcobeeActionExecuter().execute(new EcobeeAction("a", settings, new Manager.Duration(), null), null, task);
        assertNull(host.requests.get(1).authorization);
    }

    @Test
    public void eonSwitchesTheChosenSwitchOnWithTheUsersToken() {
        // Device and feature refer to each other, so the list is handed to the device first and
        // the feature is added once both exist.
        List<EonProvider.Feature> features = new ArrayList<>();
        EonProvider.Device device = new EonProvider.Device("d1", features, null);
        features.add(new EonProvider.Feature("f1", EonProvider.Feature.Type.BINARY_SWITCH, device));
        EonProviderExecuter eon = new EonProviderExecuter();
        eon.update(new EonProvider(new EonProviderSettings(), new EonProvider.Credentials("id", "secret", "tok", "refresh", ImmutableMap.of("d1", device)), false));
        Executor.setInstance(new TestServices.ProviderExecutor(eon));
        EonActionSettings settings = new EonActionSettings();
        settings.getEonType().getValue().value = new Equatable.ScalarValue<>(EonTypeField.EON_TYPE.SWITCH);
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        // The target is the feature id f1, not the device id, and it ends up in the path as
        // BinarySwitches('f1').
        settings.getSwitchTarget().getValue().selected.add(new Equatable.ObjectValue<>("f1"));
        new EonActionExecuter().execute(new EonAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertTrue(request.uri, request.uri.endsWith("/BinarySwitches('f1')"));
        assertEquals("Bearer tok", request.authorization);
        // An exact match: switch mode ON becomes isOn true, and nothing else is sent.
        assertEquals("{\"isOn\":true}", request.body);
    }

    @Test
    public void eonRefreshKeepsTheStoredDevicesWhenTheLocationsCannotBeRead() {
        EonProviderExecuter eon = new EonProviderExecuter();
        eon.update(new EonProvider(new EonProviderSettings(), new EonProvider.Credentials("id", "secret", "tok", "refresh",
                ImmutableMap.of("d1", new EonProvider.Device("d1", new ArrayList<>(), null))), false));
        // Callbacks fire before refresh returns, because threads run inline, so the list can be
        // checked straight after.
        final List<String> result = new ArrayList<>();
        // The stand-in answers with no location list.
        eon.refresh(new EonProviderExecuter.RefreshCallback() {
            @Override public void onSuccess() { result.add("success"); }
            @Override public void onError() { result.add("error"); }
        });

        // Exactly one callback, the error one: a reply without a location list must not count as
        // success.
        assertEquals(Arrays.asList("error"), result);
        // The device stored before the refresh is still there after the failed read.
        assertEquals(ImmutableSet.of("d1"), eon.getProvider().getData().devices.keySet());
        assertEquals("Bearer tok", host.requests.get(0).authorization);

        // Once the user logs out, a refresh no longer carries the token.
        eon.unauthorize();
        // The callbacks are ignored here; only the header of the second request matters.
        eon.refresh(new EonProviderExecuter.RefreshCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        assertNull(host.requests.get(1).authorization);
    }

    @Test
    public void homeConnectStopsTheApplianceProgramAndSaysSo() {
        // The capture is installed before execute so the notification raised during it is kept.
        List<String> shown = notificationsShown();
        HomeConnectProviderExecuter homeConnect = new HomeConnectProviderExecuter();
        // No appliances are stored; the chosen id ha1 is still used for the path.
        homeConnect.update(new HomeConnectProvider(new HomeConnectProviderSettings(), new HomeConnectProvider.HomeConnectData("id", "secret", "tok", "refresh", ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(homeConnect));
        HomeConnectActionSettings settings = new HomeConnectActionSettings();
        settings.getAction().getValue().value = new Equatable.ScalarValue<>(HomeConnectActionField.ACTION_MODE.STOP_PROGRAM);
        settings.getDevice().getValue().value = new Equatable.ScalarValue<>("ha1");
        new HomeConnectActionExecuter().execute(new HomeConnectAction("a", settings, new Manager.Duration(), null), null, task);

        // STOP_PROGRAM maps to a DELETE of the appliance's active program.
        assertEquals("DELETE", host.requests.get(0).method);
        assertEquals("/api/homeappliances/ha1/programs/active", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
        // Only the text is kept, so this checks the message, not its title.
        assertEquals(Arrays.asList("Program stopped"), shown);
    }

    /** IFTTT is triggered through the vendor cloud's API client. */
    @Test
    public void iftttTriggersThePressedButtonThroughTheCloud() {
        // Both services must be set before execute, because the request is built and sent through
        // them; the host and port given to the client are not asserted, only the path and body.
        URIBuilder.setInstance(new UriBuilderImpl());
        API.setInstance(new HttpApiClient("app", "secret", "cloud.example", 443));
        // The executer is registered without update, so it holds no provider data.
        Executor.setInstance(new TestServices.ProviderExecutor(new IFTTTProviderExecuterUser()));
        FineLocationOptionAction settings = new FineLocationOptionAction();
        // A button press: its id b1 fills the path, and ON_DOUBLE_CLICK is sent as click_type
        // double_click.
        Executor.Environment press = Executor.Environment.ofFlic(new Executor.Environment.FlicInfo("Kitchen", "b1", Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, null, "SN1"));
        new IFTTTActionExecuter().execute(new IFTTTAction("a", settings, new Manager.Duration(), null), null, press);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/api/v1/buttons/b1/trigger/IFTTT", request.uri);
        assertTrue(request.body, request.body.contains("\"click_type\":\"double_click\""));
    }

    @Test
    public void flowTriggersTheRunningTaskThroughTheCloud() {
        URIBuilder.setInstance(new UriBuilderImpl());
        API.setInstance(new HttpApiClient("app", "secret", "cloud.example", 443));
        // No provider executer is registered here; the path comes from the task environment alone.
        new FlowActionExecuterUser().execute(new FlowAction("a", new FineLocationAction(), new Manager.Duration(), null), null, task);

        assertEquals("/api/v1/tasks/task/trigger/msflow", host.requests.get(0).uri);
    }

    @Test
    public void smartThingsTriggersThePressedButtonThroughTheCloud() {
        URIBuilder.setInstance(new UriBuilderImpl());
        API.setInstance(new HttpApiClient("app", "secret", "cloud.example", 443));
        // ON_HOLD is sent as click_type hold.
        Executor.Environment press = Executor.Environment.ofFlic(new Executor.Environment.FlicInfo("Kitchen", "b1", Executor.FlicButton.TriggerType.ON_HOLD, null, "SN1"));
        new SmartThingsActionExecuter().execute(new SmartThingsAction("a", new EmptyAction(), new Manager.Duration(), null), null, press);

        assertEquals("/api/v1/buttons/b1/trigger/smartthings", host.requests.get(0).uri);
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.contains("\"click_type\":\"hold\""));
    }

    @Test
    public void zapierTriggersThePressedButtonThroughTheCloud() {
        URIBuilder.setInstance(new UriBuilderImpl());
        API.setInstance(new HttpApiClient("app", "secret", "cloud.example", 443));
        ZapierActionSettings settings = new ZapierActionSettings();
        settings.getLocationNeededField().getValue().value = false;
        // ON_CLICK is sent as click_type click.
        Executor.Environment press = Executor.Environment.ofFlic(new Executor.Environment.FlicInfo("Kitchen", "b1", Executor.FlicButton.TriggerType.ON_CLICK, null, "SN1"));
        new ZapierActionExecuterUser().execute(new ZapierAction("a", settings, new Manager.Duration(), null), null, press);

        assertEquals("/api/v1/buttons/b1/trigger/Zapier", host.requests.get(0).uri);
        assertTrue(host.requests.get(0).body, host.requests.get(0).body.contains("\"click_type\":\"click\""));
    }

    @Test
    public void harmonyStartsTheChosenActivityOnItsHubWithTheUsersToken() {
        // The activity carries the hub key hubkey, which is what the path uses; h1 is only the id
        // under which the hub is stored.
        HarmonyProvider.Hub.Activity activity = new HarmonyProvider.Hub.Activity("act1", "hubkey", HarmonyProvider.Hub.Activity.Type.WATCH_TV, "TV");
        HarmonyProviderExecuter harmony = new HarmonyProviderExecuter();
        harmony.update(new HarmonyProvider(new HarmonySettings(), new HarmonyProvider.Credentials("id", "secret", "tok", ImmutableMap.of("h1",
                new HarmonyProvider.Hub("h1", HarmonyProvider.Hub.Status.ONLINE, null, "Living room", ImmutableMap.of("act1", activity)))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(harmony));
        SwitchAction settings = new SwitchAction();
        settings.getSwitch().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        // The selection names hub h1 and activity act1, so the path becomes
        // /cloudapi/hub/hubkey/activity/act1/start.
        settings.getDevice().getValue().selected.add(new HubDeviceField.HubDeviceValue("h1", "act1"));
        HarmonyActionExecuter executer = new HarmonyActionExecuter();
        HarmonyAction action = new HarmonyAction("a", settings, new Manager.Duration(), null);
        // This executer is given a fresh state from newState rather than null.
        executer.execute(action, executer.newState(action), task);

        assertEquals("POST", host.requests.get(0).method);
        assertEquals("/cloudapi/hub/hubkey/activity/act1/start", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
    }

    @Test
    public void lightifyTurnsTheChosenLightOnInTheChosenColourWithTheUsersToken() {
        LightifyProviderExecuter lightify = new LightifyProviderExecuter();
        lightify.update(new LightifyProvider(new LightifyProviderSettings(), new LightifyProvider.LightifyData("id", "secret", "tok", null,
                ImmutableMap.of("l1", new LightifyProvider.Light("l1", "Desk", "1.0", "OSRAM", "Classic A60 RGBW"))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(lightify));
        LightifyActionSettings settings = new LightifyActionSettings();
        settings.getLightOn().getValue().selected.add(new Equatable.ObjectValue<>("l1"));
        settings.getSwitchMode().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        settings.getColorMode().getValue().value = new Equatable.ScalarValue<>(LightColorModeField.COLOR_MODE.CHOOSE);
        // The cast gives write access to the hue, saturation and brightness of the chosen colour.
        ColorField.ColorState color = (ColorField.ColorState) settings.getChosenColor().getValue();
        color.hue = 120;
        color.saturation = 1;
        color.brightness = 0.5f;
        LightifyActionExecuter executer = new LightifyActionExecuter();
        LightifyAction action = new LightifyAction("a", settings, new Manager.Duration(), null);
        // Hue 120 and saturation 1 are sent as 120.0 and 1.0, brightness 0.5 is sent as level 0.5,
        // and ON is sent as onoff 1.
        executer.execute(action, executer.newState(action), task);

        assertEquals("PUT", host.requests.get(0).method);
        assertEquals("/v4/devices/l1", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
        // The comparison is on the exact string, so key order and float formatting are part of
        // what is checked.
        assertEquals("{\"onoff\":1,\"hue\":120.0,\"saturation\":1.0,\"level\":0.5}", host.requests.get(0).body);
    }

    @Test
    public void spotifySkipsToTheNextTrackWithTheUsersToken() {
        SpotifyWebConnectProviderExecuter spotify = new SpotifyWebConnectProviderExecuter();
        // The last credential field is a user name; the assertions do not use it.
        spotify.update(new SpotifyWebConnectProvider(new SpotifyWebConnectProviderSettings(), new SpotifyWebConnectProvider.Credentials("id", "secret", "tok", "refresh", "jo"), false));
        Executor.setInstance(new TestServices.ProviderExecutor(spotify));
        SpotifyWebConnectActionSettings settings = new SpotifyWebConnectActionSettings();
        settings.actionTypeField.getValue().value = new Equatable.ScalarValue<>(SpotifyWebConnectActionTypeField.ACTION_TYPE.CONTROLS);
        settings.navigateField.getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.NEXT);
        // CONTROLS with NEXT maps to a POST on the player's next endpoint; this action's
        // constructor takes no fourth argument.
        new SpotifyWebConnectActionExecuter().execute(new SpotifyWebConnectAction("a", settings, new Manager.Duration()), null, task);

        assertEquals("POST", host.requests.get(0).method);
        assertEquals("/v1/me/player/next", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
    }

    @Test
    public void telldusTurnsTheChosenDeviceOnSignedWithTheUsersToken() {
        // The shared helper sends the request; this test checks its path and signature.
        turnTelldusLampOn();

        assertEquals("/json/device/turnOn?id=d1", host.requests.get(0).uri);
        // The header holds OAuth 1.0 parameters, and the consumer key is the first field of the
        // provider data.
        assertTrue(host.requests.get(0).authorization, host.requests.get(0).authorization.contains("oauth_consumer_key=\"key\""));
    }

    @Test
    public void telldusSaysSoWhenTheApiRefusesToTurnTheDeviceOn() throws Exception {
        // The default host is closed and replaced by one answering an error status, which is then
        // handed to WebApis; stop closes the replacement.
        host.close();
        host = new LoopbackHost("{\"status\":\"error\",\"error\":\"Device not found\"}");
        WebApis.standIn(host);
        List<String> shown = notificationsShown();
        turnTelldusLampOn();

        // The notice is the generic text, not the API's own error message.
        assertEquals(Arrays.asList("Http error"), shown);
    }

    /** Installs a Notify that keeps the texts it is asked to show; returns them. */
    private static List<String> notificationsShown() {
        // Both notification methods keep only the text; the list fills as notifications arrive, so
        // callers read it after execute.
        final List<String> shown = new ArrayList<>();
        Notify.setInstance(new Notify() {
            @Override public void showNotification(String title, String text) { shown.add(text); }
            @Override public void notify2(String title, String text) { shown.add(text); }
            @Override public Set<? extends Service2.ServiceType> getDependencies() { return null; }
            @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) { }
        });
        return shown;
    }

    /** Switches the user's Telldus lamp d1 on through the provider signed with the user's token. */
    private void turnTelldusLampOn() {
        TelldusProviderExecuter telldus = new TelldusProviderExecuter();
        // The consumer key and secret come first and the token pair after; device d1 is the one
        // the settings select.
        telldus.update(new TelldusProvider(new TelldusProviderSettings(), new TelldusProvider.ProviderData("key", "secret", "token", "tokenSecret",
                ImmutableMap.of("d1", new TelldusProvider.Device("d1", "Lamp", 0, null, 3, "c1", "Home", true))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(telldus));
        TelldusActionSettings settings = new TelldusActionSettings();
        settings.getTelldusType().getValue().value = new Equatable.ScalarValue<>(TelldusTypeField.TelldusType.SWITCH);
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        // Switch type ON with device d1 gives /json/device/turnOn?id=d1.
        settings.getSwitchSettingField().getValue().selected.add(new Equatable.ObjectValue<>("d1"));
        new TelldusActionExecuter().execute(new TelldusAction("a", settings, new Manager.Duration(), null), null, task);
    }

    @Test
    public void yoSendsALinkToTheUserWithTheApiToken() {
        YoProviderExecuter yo = new YoProviderExecuter();
        WrappedFieldAction providerSettings = new WrappedFieldAction();
        // The API token lives in a provider settings field, not in the provider data, which stays
        // empty.
        providerSettings.getActionField().getValue().value = new Equatable.ValueBox<>("key");
        yo.update(new YoProvider(providerSettings, new YoProvider.YoData(), false));
        Executor.setInstance(new TestServices.ProviderExecutor(yo));
        YoActionSettings settings = new YoActionSettings();
        settings.getModeField().getValue().value = new Equatable.ScalarValue<>(YoModeField.MODE.YO);
        settings.getTypeField().getValue().value = new Equatable.ScalarValue<>(YoTypeField.TYPE.LINK);
        // The name is sent upper-cased with the space removed: "jo doe" becomes JODOE.
        settings.getUsernameField().getValue().value = new Equatable.ValueBox<>("jo doe");
        // The URL is form-encoded in the body, so its colon and slashes become %3A and %2F.
        settings.getUrlField().getValue().value = new Equatable.ValueBox<>("https://example.com/x");
        new YoActionExecuter().execute(new YoAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/yo/", request.uri);
        for (String part : new String[]{"api_token=key", "username=JODOE", "link=https%3A%2F%2Fexample.com%2Fx"}) {
            // Wrapping the body in & on both sides lets each pair match only as a whole field, in
            // any position; api_token=key would not match inside api_token=keyX.
            assertTrue(request.body, ("&" + request.body + "&").contains("&" + part + "&"));
        }
    }
}
