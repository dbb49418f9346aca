/*
 * Drives the phone-function action executers one at a time against Robolectric's simulated Android
 * services, then checks the device state each one leaves behind. Every test first calls
 * PhoneServices.install. That call clears the recorded notifications and points the shared
 * singletons at the main looper, so work the executers post runs only when a test idles or
 * advances that looper. Each test sets up a shadow (Bluetooth adapter, camera, telecom, Wi-Fi,
 * package manager, location), runs one executer with a freshly built action and settings, and
 * drains the looper. It then asserts on the shadow or on PhoneServices.notifications. The hang-up
 * test swaps in the nested telecom shadow through its Config annotation.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.android.actions.BrowserCleanAction;
import io.selrera.actions.android.actions.BrowserCleanActionExecuter;
import io.selrera.actions.android.actions.ConnectBluetoothAction;
import io.selrera.actions.android.actions.ConnectBluetoothActionExecuter;
import io.selrera.actions.android.actions.FlappyFlicLinkAction;
import io.selrera.actions.android.actions.FlappyFlicLinkActionExecuter;
import io.selrera.actions.android.actions.FlashLightAction;
import io.selrera.actions.android.actions.FlashLightActionExecuter;
import io.selrera.actions.android.actions.FlicCounterLinkAction;
import io.selrera.actions.android.actions.FlicCounterLinkActionExecuter;
import io.selrera.actions.android.actions.FlicFlyerLinkAction;
import io.selrera.actions.android.actions.FlicFlyerLinkActionExecuter;
import io.selrera.actions.android.actions.HangUpAction;
import io.selrera.actions.android.actions.HangUpActionExecuter;
import io.selrera.actions.android.actions.HotspotAction;
import io.selrera.actions.android.actions.HotspotActionExecuter;
import io.selrera.actions.android.actions.HovdingAction;
import io.selrera.actions.android.actions.HovdingActionExecuter;
import io.selrera.actions.java.LoopbackHost;
import io.selrera.actions.java.WebApis;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.java.services.User;
import io.selrera.services.android.AndroidGps;
import io.selrera.services.android.Phone;
import io.selrera.services.android.UriBuilderImpl;
import io.selrera.services.java.HttpApiClient;
import io.selrera.services.java.SessionUser;
import io.selrera.settings.android.actions.BluetoothPairAction;
import io.selrera.settings.android.actions.CameraRequirement;
import io.selrera.settings.android.actions.FlappyFlicInstalledRequirement;
import io.selrera.settings.android.actions.FlicCounterInstalledRequirement;
import io.selrera.settings.android.actions.FlicFlyerInstalledRequirement;
import io.selrera.settings.android.actions.NameRequirement;
import io.selrera.settings.android.actions.NoOpAction;
import io.selrera.settings.android.actions.PhoneStateRequirement;
import io.selrera.settings.android.actions.PrimarySwitchRequirement;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.settings.android.fields.DeviceField;
import io.selrera.settings.java.fields.SwitchField;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;

/** The actions that work the phone's own functions, run through their executers on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFunctionActionsTest {
    /**
     * One Manager.Duration made with no arguments is passed to every action built in this class;
     * being static, it is shared by all tests.
     */
    private static final Manager.Duration NOW = new Manager.Duration();
    private Application application;

    @Before
    public void setUp() {
        // Runs before each test, so the notification list starts empty and the Android, Threads
        // and Notify singletons point at this test's application and main-looper handler.
        application = PhoneServices.install();
    }

    @Test
    public void browserCleanKillsTheBrowsersBackgroundProcesses() {
        // No looper idling follows, so the background kill must happen within execute itself for
        // the assertion to see it.
        new BrowserCleanActionExecuter().execute(new BrowserCleanAction("b", new NoOpAction(), NOW, null), null, null);

        // Robolectric's activity-manager shadow records the package named in the last
        // killBackgroundProcesses call; the test expects the stock browser package.
        assertEquals("com.android.browser", shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void connectBluetoothToggleDisconnectsTheConnectedHeadset() {
        // Bluetooth calls need the connect permission on newer Android levels; granting it keeps
        // the executer's adapter and profile calls from being refused.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headphones = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A shadow-backed headset that lists the device as connected, registered as the adapter's
        // HEADSET proxy so any profile-proxy request receives this same object.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(headphones);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        BluetoothPairAction settings = new BluetoothPairAction();
        // TOGGLE on a device that is already connected; the assertion below expects it to end up
        // disconnected.
        settings.getBluetoothPairSwitch().getValue().value = new Equatable.ScalarValue<>(BluetoothPairSwitchField.PAIR_MODE.TOGGLE);
        // The address matches the headphones device above, and the connected-device list is the
        // only thing checked.
        settings.getPairField().getValue().value = new DeviceField.DeviceValue("Headphones", "00:11:22:33:44:55");

        new ConnectBluetoothActionExecuter().execute(new ConnectBluetoothAction("c", settings, NOW, null), null, null);
        // Profile-proxy callbacks and any posted work run only when the paused main looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty list means the headset no longer reports the device as connected.
        assertEquals(Arrays.asList(), headset.getConnectedDevices());
    }

    @Test
    public void flashLightLightsTheTorchAndPutsItOutAfterItsSeconds() {
        // Parameters are taken from the shadow camera before the action runs; the assertions rely
        // on this object showing the flash mode the executer sets.
        Camera.Parameters torch = Camera.open().getParameters();
        CameraRequirement settings = new CameraRequirement();
        // 30 is the torch time in seconds, matching the 30-second looper advance below.
        settings.getModeField().getValue().value = new Equatable.ValueBox<>(30);

        new FlashLightActionExecuter().execute(new FlashLightAction("f", settings, NOW, null), null, null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getFlashMode());

        // Moving the main looper's clock forward by exactly 30 s runs the delayed switch-off
        // posted to it; any shorter advance would leave the torch on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch.getFlashMode());
    }

    /** The phone's telecom service with a call to end; Robolectric's own never reports one ended. */
    @Implements(TelecomManager.class)
    public static class TelecomWithCall extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            // Reads the in-call flag before clearing it, so the result is true only when a call
            // was in progress, and a second endCall returns false.
            boolean inCall = isInCall();
            setIsInCall(false);
            return inCall;
        }
    }

    @Test
    @Config(shadows = TelecomWithCall.class)
    public void hangUpEndsTheCall() {
        Phone.setInstance(new Phone());
        // The cast on the next line works only because the Config annotation makes TelecomWithCall
        // this manager's shadow; marking a call in progress gives endCall something to end.
        TelecomManager telecom = (TelecomManager) application.getSystemService(Context.TELECOM_SERVICE);
        ((TelecomWithCall) Shadow.extract(telecom)).setIsInCall(true);

        new HangUpActionExecuter().execute(new HangUpAction("h", new PhoneStateRequirement(), NOW, null), null, null);

        // isInCall reads the flag that TelecomWithCall.endCall cleared.
        assertFalse(telecom.isInCall());
    }

    @Test
    public void hotspotWhereTheSystemKeepsItToItselfTellsTheUserAndLeavesWifiAlone() {
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled so the last assertion can show that the hotspot attempt did not
        // turn it off.
        wifi.setWifiEnabled(true);
        PrimarySwitchRequirement settings = new PrimarySwitchRequirement();
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(SwitchField.SWITCH_MODE.ON);

        new HotspotActionExecuter().execute(new HotspotAction("h", settings, NOW, null), null, null);

        // PhoneServices joins title and text with a colon and a space, so this single entry means
        // the executer reported exactly one failure through Notify.
        assertEquals(Arrays.asList("Hotspot: Couldn't toggle hotspot. Most likely this feature is not allowed on this device for non-system apps."), PhoneServices.notifications);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void appLinksStartTheirApps() {
        // Each package gets a launcher activity named after the package plus .Main, with a
        // MAIN/LAUNCHER filter, so the package manager can resolve a launch intent for it.
        String[] packages = {"io.selrera.apps.flappyflic", "io.selrera.apps.fliccounter", "io.selrera.apps.flicflyer"};
        for (String app : packages) {
            ComponentName main = new ComponentName(app, app + ".Main");
            shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }

        new FlappyFlicLinkActionExecuter().execute(new FlappyFlicLinkAction("a", new FlappyFlicInstalledRequirement(), NOW, null), null, null);
        new FlicCounterLinkActionExecuter().execute(new FlicCounterLinkAction("b", new FlicCounterInstalledRequirement(), NOW, null), null, null);
        new FlicFlyerLinkActionExecuter().execute(new FlicFlyerLinkAction("c", new FlicFlyerInstalledRequirement(), NOW, null), null, null);
        // Drains anything the executers posted before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        // Reading stops when getNextStartedActivity returns null, once no recorded start is left.
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            // Activities started from the application context rather than from an activity need
            // FLAG_ACTIVITY_NEW_TASK, so every launch intent must carry it.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Robolectric hands back the newest start first, so inserting each package at the
            // front rebuilds the list in launch order.
            started.add(0, intent.getComponent().getPackageName());
        }
        // The apps must have been started in the same order as the three executers were called.
        assertEquals(Arrays.asList(packages), started);
    }

    @Test
    public void hovdingReportsAFineFixWithTheUserAndBeeps() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and a 0 ms preparation delay, so preparing
        // any player succeeds; the create listener collects players for the sound check at the
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Fine-location permission and an enabled GPS provider let location updates be requested
        // and delivered.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GPS.setInstance(new AndroidGps());
        URIBuilder.setInstance(new UriBuilderImpl());
        API.setInstance(new HttpApiClient("app", "secret", "cloud.example", 443));
        User.setInstance(new SessionUser());
        // The fourth profile value is the one the report below must carry in its user field.
        User.getInstance().updateProfile("ann@example.org", "Ann", "B", "user-7", "token");
        NameRequirement settings = new NameRequirement();
        settings.getDefaultOnField().getValue().value = true;

        // The recorded requests are checked inside the try block, while the server is still open.
        try (LoopbackHost server = new LoopbackHost("{}")) {
            WebApis.standIn(server);
            new HovdingActionExecuter().execute(new HovdingAction("h", settings, NOW, null), null, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Two fixes at the same position, the first with 80 m accuracy and the second with 12
            // m; draining the looper after each one delivers them separately.
            for (float accuracy : new float[]{80, 12}) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(51.5);
                fix.setLongitude(-0.12);
                fix.setAccuracy(accuracy);
                fix.setTime(System.currentTimeMillis());
                // Both timestamps come from the current clocks, so the fix is fresh by wall time
                // and by elapsed realtime.
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
            }
            WebApis.standIn(null);

            // Exactly one request is expected across both fixes, sent to this path with the fix's
            // latitude and the profile's user id in its JSON body.
            assertEquals(1, server.requests.size());
            assertEquals("/php/post.php", server.requests.get(0).uri);
            JsonObject report = JsonParser.parseString(server.requests.get(0).body).getAsJsonObject();
            assertEquals(51.5, report.get("latitude").getAsDouble(), 1e-9);
            assertEquals("user-7", report.get("user").getAsString());
        }
        // The first player created during the test must be set to the beep sound resource.
        assertEquals(R.raw.action_hovding_beep, shadowOf(players.get(0)).getSourceResId());
    }
}
