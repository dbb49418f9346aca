package io.selrera.actions.java;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.actions.java.actions.EcobeeActionExecuter;
import io.selrera.actions.java.actions.LifxAction;
import io.selrera.actions.java.actions.LifxActionExecuter;
import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.actions.java.actions.TelldusActionExecuter;
import io.selrera.actions.java.actions.WinkAction;
import io.selrera.actions.java.actions.WinkActionExecuter;
import io.selrera.actions.java.actions.YoAction;
import io.selrera.actions.java.actions.YoActionExecuter;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.actions.java.providers.EcobeeProviderExecuter;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.actions.java.providers.TelldusProviderExecuter;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.actions.EcobeeThermostatAction;
import io.selrera.settings.java.actions.LifxAction2;
import io.selrera.settings.java.actions.TelldusAction2;
import io.selrera.settings.java.actions.WinkActionSettings;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.settings.java.actions.YoActionSettings;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;
import io.selrera.settings.java.providers.EcobeeSettings;
import io.selrera.settings.java.providers.EmptyActionN;
import io.selrera.settings.java.providers.TelldusProviderSettings;
import io.selrera.settings.java.providers.WinkProviderSettings;
import io.selrera.settings.java.providers.WrappedFieldAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Actions of web APIs send the request the API expects; a loopback stand-in takes the place of
 * the API's host.
 */
public class WebApiActionsTest {
    private LoopbackHost host;
    private final Executor.Environment task = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("task"));

    @Before
    public void start() throws Exception {
        Threads.setInstance(new TestServices.InlineThreads());
        host = new LoopbackHost("{\"status\":\"success\"}");
        WebApis.standIn(host);
    }

    @After
    public void stop() {
        WebApis.standIn(null);
        host.close();
    }

    @Test
    public void winkActivatesTheChosenSceneWithTheUsersToken() {
        WinkProviderExecuter wink = new WinkProviderExecuter();
        wink.update(new WinkProvider(new WinkProviderSettings(), new WinkProvider.WinkData("id", "secret", "tok", "refresh",
                ImmutableMap.of("s1", new WinkProvider.WinkScene("s1", "Night"))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(wink));
        WinkActionSettings settings = new WinkActionSettings();
        settings.getSceneField().getValue().selected.add(new Equatable.ObjectValue<>("s1"));
        new WinkActionExecuter().execute(new WinkAction("a", settings, new Manager.Duration(), null), null, task);

        assertEquals("POST", host.requests.get(0).method);
        assertEquals("/scenes/s1/activate", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
    }

    @Test
    public void ecobeeResumesTheProgramOfTheChosenThermostat() {
        EcobeeProviderExecuter ecobee = new EcobeeProviderExecuter();
        ecobee.update(new EcobeeProvider(new EcobeeSettings(), new EcobeeProvider.AuthData("id", "key", "tok", "refresh",
                System.currentTimeMillis() + 3600000, ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(ecobee));
        EcobeeThermostatAction settings = new EcobeeThermostatAction();
        settings.getEcobeeAction().getValue().value = new Equatable.ScalarValue<>(EcobeeActionField.EcobeeAction.RESUME);
        settings.getThermostat().getValue().value = new Equatable.ScalarValue<>("t1");
        new EcobeeActionExecuter().execute(new EcobeeAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/1/thermostat?format=json", request.uri);
        assertEquals("Bearer tok", request.authorization);
        assertTrue(request.body, request.body.contains("\"selectionMatch\":\"t1\"") && request.body.contains("\"type\":\"resumeProgram\""));
    }

    @Test
    public void lifxActivatesTheChosenSceneWithTheUsersToken() {
        LifxProviderExecuter lifx = new LifxProviderExecuter();
        lifx.update(new LifxProvider(new EmptyActionN(), new LifxProvider.LifxData("id", "secret", "tok", "refresh", ImmutableMap.of(), ImmutableMap.of()), false));
        Executor.setInstance(new TestServices.ProviderExecutor(lifx));
        LifxAction2 settings = new LifxAction2();
        settings.getLifxType().getValue().value = new Equatable.ScalarValue<>(LifxTypeField.LIFX_TYPE.SCENE);
        settings.getSceneSelection().getValue().value = new Equatable.ScalarValue<>("sc1");
        new LifxActionExecuter().execute(new LifxAction("a", settings, new Manager.Duration(), null), null, task);

        assertEquals("PUT", host.requests.get(0).method);
        assertEquals("/v1/scenes/scene_id:sc1/activate", host.requests.get(0).uri);
        assertEquals("Bearer tok", host.requests.get(0).authorization);
    }

    @Test
    public void telldusTurnsTheChosenDeviceOnSignedWithTheUsersToken() {
        TelldusProviderExecuter telldus = new TelldusProviderExecuter();
        telldus.update(new TelldusProvider(new TelldusProviderSettings(), new TelldusProvider.ProviderData("key", "secret", "token", "tokenSecret",
                ImmutableMap.of("d1", new TelldusProvider.Device("d1", "Lamp", 0, null, 3, "c1", "Home", true))), false));
        Executor.setInstance(new TestServices.ProviderExecutor(telldus));
        TelldusAction2 settings = new TelldusAction2();
        settings.getTelldusType().getValue().value = new Equatable.ScalarValue<>(TelldusTypeField.TelldusType.SWITCH);
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);
        settings.getSwitchSettingField().getValue().selected.add(new Equatable.ObjectValue<>("d1"));
        new TelldusActionExecuter().execute(new TelldusAction("a", settings, new Manager.Duration(), null), null, task);

        assertEquals("/json/device/turnOn?id=d1", host.requests.get(0).uri);
        assertTrue(host.requests.get(0).authorization, host.requests.get(0).authorization.contains("oauth_consumer_key=\"key\""));
    }

    @Test
    public void yoSendsALinkToTheUserWithTheApiToken() {
        YoProviderExecuter yo = new YoProviderExecuter();
        WrappedFieldAction providerSettings = new WrappedFieldAction();
        providerSettings.getActionField().getValue().value = new Equatable.ValueBox<>("key");
        yo.update(new YoProvider(providerSettings, new YoProvider.YoData(), false));
        Executor.setInstance(new TestServices.ProviderExecutor(yo));
        YoActionSettings settings = new YoActionSettings();
        settings.getModeField().getValue().value = new Equatable.ScalarValue<>(YoModeField.MODE.YO);
        settings.getTypeField().getValue().value = new Equatable.ScalarValue<>(YoTypeField.TYPE.LINK);
        settings.getUsernameField().getValue().value = new Equatable.ValueBox<>("jo doe");
        settings.getUrlField().getValue().value = new Equatable.ValueBox<>("https://example.com/x");
        new YoActionExecuter().execute(new YoAction("a", settings, new Manager.Duration(), null), null, task);

        LoopbackHost.Request request = host.requests.get(0);
        assertEquals("/yo/", request.uri);
        for (String part : new String[]{"api_token=key", "username=JODOE", "link=https%3A%2F%2Fexample.com%2Fx"}) {
            assertTrue(request.body, ("&" + request.body + "&").contains("&" + part + "&"));
        }
    }
}
