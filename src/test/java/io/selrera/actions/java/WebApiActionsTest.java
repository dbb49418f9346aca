package io.selrera.actions.java;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.actions.WinkAction;
import io.selrera.actions.java.actions.WinkActionExecuter;
import io.selrera.actions.java.actions.YoAction;
import io.selrera.actions.java.actions.YoActionExecuter;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.actions.java.providers.YoProvider;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.actions.WinkActionSettings;
import io.selrera.settings.java.actions.YoActionSettings;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;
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
        host = new LoopbackHost("{}");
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
