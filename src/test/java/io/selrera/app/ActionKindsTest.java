package io.selrera.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.actions.android.providers.JawboneProviderExecuter;
import io.selrera.actions.java.LoopbackHost;
import io.selrera.actions.java.WebApis;
import io.selrera.actions.java.actions.IRAction;
import io.selrera.actions.java.actions.LifxAction;
import io.selrera.actions.java.actions.UnknownAction;
import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.actions.java.providers.IRProvider;
import io.selrera.actions.java.providers.IRProviderExecuter;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.providers.ProviderSerializer;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.poiclib.StandInButton;
import io.selrera.services.java.ButtonConfigJson;
import io.selrera.services.java.Executor;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.actions.ConfigAction;
import io.selrera.settings.java.actions.LifxActionSettings;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.RecordingItemsField;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.settings.java.providers.IRProviderSettings;
import io.selrera.ui.actions.CameraAction;
import io.selrera.ui.actions.CameraActionExecuter;
import io.selrera.ui.wrappers.provider_wrappers.SlackProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.SlackView;

/** The kinds of action a button holds run from a press; what providers are given is kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ActionKindsTest {

    /**
     * The core Executor singleton cast to the services Executor, whose executer and provider
     * lookups the tests use.
     */
    private static Executor executor() {
        return (Executor) io.selrera.core.java.services.Executor.getInstance();
    }

    /** Runs the step on the service's thread, where the providers live, and waits for it. */
    private static void onService(Runnable step) throws InterruptedException {
        // No latch here: settle is what gives the submitted step time to finish.
        Threads.getInstance().submit(step);
        FlicApplicationTest.settle();
    }

    /** The process starts again: the manifest's Application boots anew on what the last one stored. */
    private static void restart() throws InterruptedException {
        // Settles first, so work the old instance queued is done before the new one reads storage.
        FlicApplicationTest.settle();
        FlicApplication again = new FlicApplication();
        // Called by reflection, as the framework would, so the new Application has the running
        // one's base context before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, again, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate boots the new instance on what the previous one stored.
        again.onCreate();
    }

    /**
     * The search wizard pairs the stand-in button, the edit screen binds the action to its click (as ManagerPersister
     * writes and reads it back), and the button is pressed.
     */
    private static void bindAndPress(StandInButton button, Manager.Entity<?, ?> action) throws Exception {
        FlicApplicationTest.settle();
        Application app = RuntimeEnvironment.getApplication();
        // Pairing goes through the scan wizard the app uses.
        assertTrue("the button was not paired", button.pairThroughScanWizard());
        FlicApplicationTest.settle();

        String address = StandInButton.ADDRESS.toLowerCase();
        // The paired button as Manager holds it; its uuid, color, spu and serial number are
        // carried into the replacement.
        Manager.Button known = Manager.getInstance().findButton(address);
        // The action goes in the first of the three collections and is serialized and read back,
        // so an action that ButtonConfigJson cannot carry fails here.
        Manager.Properties stored = ButtonConfigJson.deserializeButtons(ButtonConfigJson.serializeButtons(new Manager.Properties(
                new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(action)), new Manager.ServiceCollection(), new Manager.ServiceCollection())));
        // Dropping a Button at the same address replaces the paired one with its name set to Desk
        // and the action bound.
        Manager.getInstance().dropButton(new Manager.Button(address, known.uuid, "Desk", stored, known.color, known.spu, known.serialNumber));
        FlicApplicationTest.settle();
        button.press();
    }

    @Test
    public void everyStoredKindHasItsExecuterAndEveryProviderItsSerializer() throws Exception {
        FlicApplicationTest.settle();
        List<String> missing = new ArrayList<>();
        // Goes over every ActionSerializer that ServiceLoader finds, so each stored kind must have
        // an executer.
        for (ActionSerializer<?, ?> serializer : ServiceLoader.load(ActionSerializer.class)) {
            Manager.Entity.Kind kind = serializer.getType();
            // Placeholders for actions this phone can't run: they are shown, never executed.
            if (kind != UnknownAction.Type.UNKNOWN && kind != UnsupportedAction.Type.UNSUPPORTED && executor().getActionExecuter(kind) == null) {
                missing.add("executer of " + kind);
            }
        }
        // Every provider the executor runs must have a serializer; the caught RuntimeException is
        // how forType signals a missing one.
        for (ProviderExecuter<?, ?, ?> provider : executor().getProviders()) {
            try {
                ProviderSerializer.Registry.forType(provider.getType());
            } catch (RuntimeException e) {
                missing.add("serializer of " + provider.getType());
            }
        }
        // Comparing against an empty list means a failure names every gap at once.
        assertEquals(Collections.emptyList(), missing);
    }

    @Test
    public void aPressPlaysTheIrActionsRecordingThroughTheBridge() throws Exception {
        // Exactly as many bytes as the expected message, so readFully returns only after the whole
        // message has arrived.
        byte[] received = new byte[13];
        try (ServerSocket bridge = new ServerSocket(); StandInButton button = new StandInButton()) {
            // Reuse lets the fixed port be bound again soon after an earlier run has closed it.
            bridge.setReuseAddress(true);
            // accept gives up after 30 seconds, so the thread ends even when nothing connects.
            bridge.setSoTimeout(30000);
            // The fixed loopback port the test expects the IR executer to connect to.
            bridge.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1236));
            // Reads the message and writes a reply. Any IOException, a timeout included, ends the
            // thread and leaves received as it stood.
            Thread daemon = new Thread(() -> {
                try (Socket socket = bridge.accept()) {
                    new DataInputStream(socket.getInputStream()).readFully(received);
                    socket.getOutputStream().write(new byte[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0});
                } catch (IOException ignored) {
                }
            });
            daemon.start();
            IRProviderExecuter ir = executor().getProviderExecuter(IRProvider.Type.IR);
            // The provider gets one recording, r1, named Power, holding the values 7 and 300.
            onService(() -> ir.update(new IRProvider(new IRProviderSettings(), new IRProvider.IrData(
                    ImmutableMap.of("r1", new IRProvider.IrRecording("r1", "Power", new int[] {7, 300}))), false)));
            ConfigAction settings = new ConfigAction();
            settings.primary.getValue().value = new Equatable.ValueBox<>("Power");
            // Selects recording r1 as the one item the action plays.
            settings.secondary.getValue().items.add(new RecordingItemsField.RecordingItemsValue.RecordingItem("r1", 1, 0, 0));

            bindAndPress(button, new IRAction("ir-1", settings, new Manager.Duration(), null));
            // The thread ends only after it has read and replied, or after the accept timeout.
            assertTrue("nothing reached the bridge", StandInButton.pumpUntil(() -> !daemon.isAlive(), null));
        }
        // Play, 2 values: the recording's 7 and 300.
        assertArrayEquals(new byte[] {2, 0, 0, 0, 2, 7, 0, 0, 0, 44, 1, 0, 0}, received);
    }

    @Test
    public void aPressOpensTheCameraScreenWithTheActionsFacingFlashAndUsage() throws Exception {
        CameraSettings settings = new CameraSettings();
        // PREVIEW, FRONT, VIDEO and ON are each expected back as extras on the started intent.
        settings.getCameraMode().getValue().value = new Equatable.ScalarValue<>(CameraModeField.CAMERA_MODE.PREVIEW);
        settings.getCameraSwitch().getValue().value = new Equatable.ScalarValue<>(CameraSwitchModeField.CAMERA_SWITCH_MODE.FRONT);
        settings.getCameraUsage().getValue().value = new Equatable.ScalarValue<>(CameraUsageModeField.CAMERA_USAGE_MODE.VIDEO);
        settings.getCameraFlash().getValue().value = new Equatable.ScalarValue<>(CameraFlashModeField.CAMERA_FLASH_MODE.ON);
        // The user allowed what the action asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(settings.getRequiredPermissions());
        // An AtomicReference, because the lambda cannot assign a local.
        AtomicReference<Intent> camera = new AtomicReference<>();
        try (StandInButton button = new StandInButton()) {
            bindAndPress(button, new CameraAction("camera-1", settings, new Manager.Duration(), null));
            // Other started activities are skipped; the poll stops once the camera screen's intent
            // has been seen.
            assertTrue("the camera screen did not open", StandInButton.pumpUntil(() -> {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && CameraActionExecuter.FlicCameraActivity.class.getName().equals(started.getComponent().getClassName())) {
                    camera.set(started);
                }
                return camera.get() != null;
            }, null));
        }
        assertEquals("front", camera.get().getStringExtra("facing"));
        // A video keeps its light on.
        assertEquals("torch", camera.get().getStringExtra("flash"));
        assertEquals("video", camera.get().getStringExtra("usage"));
        // The device id is the pressed button's address, in lower case.
        assertEquals(StandInButton.ADDRESS.toLowerCase(), camera.get().getStringExtra("device_id"));
    }

    @Test
    public void aPressActivatesTheLifxActionsSceneWithTheUsersToken() throws Exception {
        LoopbackHost cloud = new LoopbackHost("{}");
        WebApis.standIn(cloud);
        try (StandInButton button = new StandInButton()) {
            LifxProviderExecuter lifx = executor().getProviderExecuter(LifxProvider.Type.LIFX);
            // The access token is "tok", which the scene request must carry.
            onService(() -> lifx.update(new LifxProvider(new LifxProviderSettings(),
                    new LifxProvider.LifxData("id", "secret", "tok", "refresh", ImmutableMap.of(), ImmutableMap.of()), false)));
            LifxActionSettings settings = new LifxActionSettings();
            settings.getLifxType().getValue().value = new Equatable.ScalarValue<>(LifxTypeField.LIFX_TYPE.SCENE);
            settings.getSceneSelection().getValue().value = new Equatable.ScalarValue<>("sc1");

            bindAndPress(button, new LifxAction("lifx-1", settings, new Manager.Duration(), null));
            AtomicReference<LoopbackHost.Request> scene = new AtomicReference<>();
            assertTrue("no scene request", StandInButton.pumpUntil(() -> {
                synchronized (cloud.requests) {
                    for (LoopbackHost.Request request : cloud.requests) {
                        if (request.uri.startsWith("/v1/scenes/")) {
                            scene.set(request);
                        }
                    }
                }
                return scene.get() != null;
            }, null));
            // The scene id sc1 appears in the path with a scene_id: prefix.
            assertEquals("PUT /v1/scenes/scene_id:sc1/activate", scene.get().method + " " + scene.get().uri);
            // The provider's access token is sent as a Bearer authorization.
            assertEquals("Bearer tok", scene.get().authorization);
        } finally {
            // Clears the system property, so the next test's web requests leave the loopback host
            // alone.
            WebApis.standIn(null);
            cloud.close();
        }
    }

    @Test
    public void slackLinksThroughItsScreensRedirectAndStaysLinkedAfterARestart() throws Exception {
        LoopbackHost slack = new LoopbackHost("{\"ok\":true,\"access_token\":\"xoxp-42\",\"scope\":\"channels:read\"}");
        WebApis.standIn(slack);
        try {
            Application app = RuntimeEnvironment.getApplication();
            SlackProviderWrapper wrapper = new SlackProviderWrapper();
            // The screen opens with the wrapper's intent plus the provider type as an extra.
            SlackView screen = StartProgram.open(SlackView.class, wrapper.getInterfaceIntent(app).putExtra("provider_type", wrapper.getType().toString()));
            screen.findViewById(R.id.provider_slack_authorization_button).performClick();
            // The login page's intent, started for a result; it is passed on below to build the
            // authorise activity.
            Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;

            // Slack's page sends the browser back to the app's redirect with a code.
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("flic://slack-callback?code=c-42")).setPackage(app.getPackageName());
            // The redirect URI resolves through the manifest to AuthoriseActivity within the app's
            // package.
            assertEquals(SlackView.AuthoriseActivity.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            ActivityController<SlackView.AuthoriseActivity> authorise = Robolectric.buildActivity(SlackView.AuthoriseActivity.class, login).setup();
            // The redirect arrives as a new intent on the running authorise activity, the way a
            // browser brings the app back.
            authorise.newIntent(redirect.setClassName(app, SlackView.AuthoriseActivity.class.getName()));
            // The activity finishes once it has traded the code.
            assertTrue("the code was not traded", StandInButton.pumpUntil(() -> authorise.get().isFinishing(), null));
            // The authorise result is handed to the screen as the framework would deliver it.
            shadowOf(screen).receiveResult(login, shadowOf(authorise.get()).getResultCode(), shadowOf(authorise.get()).getResultIntent());

            assertTrue("not linked", StandInButton.pumpUntil(() -> "xoxp-42".equals(
                    ((SlackProviderExecuter) executor().getProviderExecuter(SlackProvider.Type.SLACK)).getProvider().getData().token), null));
            // The code is traded once, by the screen: Slack would refuse the token sent again as a code.
            List<String> trades = new ArrayList<>();
            synchronized (slack.requests) {
                for (LoopbackHost.Request request : slack.requests) {
                    if (request.uri.startsWith("/api/oauth.access")) {
                        trades.add(request.body);
                    }
                }
            }
            // Exactly one oauth.access request was made, and its body carries the code, not the
            // token.
            assertEquals(1, trades.size());
            assertTrue(trades.get(0), trades.get(0).contains("code=c-42"));
            // The process starts again; the token must now come from what was stored.
            restart();
            assertTrue("not linked after a restart", StandInButton.pumpUntil(() -> "xoxp-42".equals(
                    ((SlackProviderExecuter) executor().getProviderExecuter(SlackProvider.Type.SLACK)).getProvider().getData().token), null));
        } finally {
            WebApis.standIn(null);
            slack.close();
        }
    }

    @Test
    public void aJawboneLoginAndItsPathNotYetUploadedAreKeptAcrossARestart() throws Exception {
        FlicApplicationTest.settle();
        JawboneProviderExecuter jawbone = executor().getProviderExecuter(JawboneProvider.Type.JAWBONE);
        // A single fix with known coordinates, so the stored path can be checked after the
        // restart.
        Location fix = new Location("gps");
        fix.setLatitude(59.33);
        fix.setLongitude(18.06);
        onService(() -> {
            // Authorize and addPath share one service-thread step, and both are settled before
            // restart.
            jawbone.authorize("tok", "refresh", "id", "secret");
            jawbone.addPath(new JawboneProvider.JawbonePath("walk-1", TrackActivityModeField.MODE.WALK, Collections.singletonList(fix), 1000L, false));
        });
        // The restart must bring back both the login and the path from storage.
        restart();
        assertTrue("the login was lost", StandInButton.pumpUntil(() -> "tok".equals(
                ((JawboneProviderExecuter) executor().getProviderExecuter(JawboneProvider.Type.JAWBONE)).getProvider().getData().token), null));
        // The provider data read after the restart.
        JawboneProvider.JawboneData kept = ((JawboneProviderExecuter) executor().getProviderExecuter(JawboneProvider.Type.JAWBONE)).getProvider().getData();
        assertEquals("refresh", kept.refreshToken);
        assertNotNull(kept.paths.get("walk-1"));
        // The latitude read back must equal the one stored, within 1e-9.
        assertEquals(59.33, kept.paths.get("walk-1").getLocations().get(0).getLatitude(), 1e-9);
    }
}
