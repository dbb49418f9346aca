/*
 * Robolectric tests that drive the app from its first screens to a saved button and to two paired
 * Android TVs, with each step done by clicking views and reading their texts. Work started on the
 * app's own threads is awaited by runUntil, which sleeps in real time and also advances the paused
 * main looper's clock, so both sides make progress. The first test goes from the main screen's add
 * control through SearchWizardActivity, then checks the singletons Manager and FlicManager for the
 * result. The second feeds NsdManager's recorded listeners by hand so that AndroidTVView finds and
 * pairs each TV, then binds a button to one TV and checks which TV receives the key packet.
 */
package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.tv.remote.RemotePacketEncoder;
import com.google.android.tv.support.remote.core.StandInTv;
import com.google.common.collect.ImmutableList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.selrera.actions.android.actions.AndroidTVAction;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.User;
import io.selrera.poiclib.StandInButton;
import io.selrera.service.aidl.service.FlicManagerStub;
import io.selrera.settings.android.actions.AndroidTVSettings;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.ui.ui.activities.ListProvidersActivity;
import io.selrera.ui.ui.activities.SearchWizardActivity;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.wrappers.provider_wrappers.views.AndroidTVView;

/** From the start, with a user signed in: a button added from the main screen, and two TVs paired from the Android TV screen. */
@RunWith(RobolectricTestRunner.class)
public class AddButtonAndTvTest {

    /** Lets the main looper's clock run (animations, delayed posts) while the app's threads work, until done or 20 s have passed. */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 50 ms and advances the looper by 50 ms, so 400 passes bound the wait at
        // about 20 s; a condition that is already true costs no sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so false means it still failed after
        // the last pass.
        return done.getAsBoolean();
    }

    @Test
    public void theMainScreensAddControlPairsNamesAndSavesAButtonThatTheMainScreenThenLists() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The profile is set before any screen opens, so every screen starts with this user in
        // place.
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        // Both location permissions and the GPS provider are set before the wizard runs, so that
        // state is already there when the scan starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone plays the sounds it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        // The try-with-resources block closes the button at the end, and also when an assertion
        // fails partway.
        try (StandInButton button = new StandInButton()) {
            StandInButton.startButtonLibrary(app, app.getString(R.string.flic_app_id), app.getString(R.string.flic_app_token));
            MainActivity main = StartProgram.open(MainActivity.class, new Intent());
            main.findViewById(R.id.start_scan_container).performClick();
            // Robolectric only records the intent that the click started, so the test builds that
            // activity itself from this intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchWizardActivity.class.getName(), next.getComponent().getClassName());

            SearchWizardActivity wizard = Robolectric.buildActivity(SearchWizardActivity.class, next).setup().get();
            // The wizard starts its search two seconds after it opens.
            for (int i = 0; i < 30; i++) {
                // With 30 passes of 100 ms, the looper runs 3 s, one second past that delay, for
                // only 1.5 s of real sleep.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue("no connection attempt", button.advertiseUntilConnected());
            // Failure messages include the screen's current texts so a stuck wizard can be
            // diagnosed.
            boolean asked = runUntil(() -> ScreensTest.texts(wizard.getWindow().getDecorView()).contains("Give your Flic a name to continue"));
            assertTrue("the wizard did not ask for a name: " + ScreensTest.texts(wizard.getWindow().getDecorView()), asked);
            ((EditText) wizard.findViewById(R.id.activity_search_content_edit_name)).setText("Desk");
            wizard.findViewById(R.id.activity_search_footer_action_button).performClick();
            boolean complete = runUntil(() -> ScreensTest.texts(wizard.getWindow().getDecorView()).contains("Pairing Complete!"));
            assertTrue(ScreensTest.texts(wizard.getWindow().getDecorView()).toString(), complete);
            // The same footer button, clicked again after completion, closes the wizard.
            wizard.findViewById(R.id.activity_search_footer_action_button).performClick();
            assertTrue(wizard.isFinishing());

            // Every lookup below uses the lowercased form of the button's address.
            String address = StandInButton.ADDRESS.toLowerCase();
            // The name is saved on another thread, so the test waits until the record carries
            // "Desk", not just until it exists.
            assertTrue(runUntil(() -> Manager.getInstance().findButton(address) != null && "Desk".equals(Manager.getInstance().findButton(address).name)));
            List<String> shown = ScreensTest.textsOnce(main.getWindow().getDecorView(), "Desk");
            assertTrue(shown.toString(), shown.contains("Desk"));

            // A client of the service's button binder removes the button again.
            assertTrue(FlicManager.getInstance().getButtonState(address) != null);
            // The stub is called directly, as a binder client would call it, and the removal shows
            // up asynchronously.
            new FlicManagerStub().removeButton(address);
            assertTrue(runUntil(() -> FlicManager.getInstance().getButtonState(address) == null));
        }
    }

    @Test
    public void twoTvsFoundFromTheAndroidTvScreenArePairedThroughItsDialogAndAPressReachesTheChosenTvsKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        // The two TVs listen on different loopback hosts, so packets sent to one can be told apart
        // from the other's.
        try (StandInTv livingRoom = new StandInTv("127.0.0.1"); StandInTv bedroom = new StandInTv("127.0.0.2"); StandInButton button = new StandInButton()) {
            ListProvidersActivity list = StartProgram.open(ListProvidersActivity.class, new Intent());
            ScreensTest.textsOnce(list.getWindow().getDecorView(), "AndroidTV");
            View card = ScreensTest.withText(list.getWindow().getDecorView(), "AndroidTV");
            // The loop climbs from the matched text view through its parents to the list item,
            // whose ripple view takes the click.
            while (card.getId() != R.id.activity_list_providers_scroll_item) {
                card = (View) card.getParent();
            }
            card.findViewById(R.id.activity_list_providers_ripple).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(AndroidTVView.class.getName(), next.getComponent().getClassName());
            AndroidTVView screen = Robolectric.buildActivity(AndroidTVView.class, next).setup().get();
            View search = screen.findViewById(R.id.provider_android_tv_search);
            // The search view gets its click listener only once the screen has loaded.
            assertTrue("the screen did not load", runUntil(search::hasOnClickListeners));
            search.performClick();

            // The network's part: the phone's service discovery finds each TV as it is turned on.
            NsdManager nsd = (NsdManager) app.getSystemService(Context.NSD_SERVICE);
            // The screen registers its discovery listener for the type without a trailing dot; the
            // lookup stays null until that happens.
            assertTrue("no search", runUntil(() -> shadowOf(nsd).getDiscoveryListeners("_androidtvremote._tcp") != null));
            pair(screen, nsd, livingRoom, "Living Room TV");
            // Pairing runs in sequence, and each pair call counts the "Paired" labels before it
            // starts, so the second call expects two.
            pair(screen, nsd, bedroom, "Bedroom TV");
            List<String> shown = ScreensTest.texts(screen.getWindow().getDecorView());
            assertEquals(shown.toString(), 2, shown.stream().filter("Paired"::equals).count());

            // A button whose click is bound to the Android TV action's power key on the bedroom TV.
            assertTrue("the button was not paired", button.pairThroughScanWizard());
            String address = StandInButton.ADDRESS.toLowerCase();
            Manager.Button known = Manager.getInstance().findButton(address);
            AndroidTVSettings settings = new AndroidTVSettings();
            settings.getAction().getValue().value = new Equatable.ScalarValue<>(AndroidTVActionField.Action.POWER);
            settings.getAndroidTvField().getValue().value = new Equatable.ScalarValue<>(bedroom.host.getHostAddress());
            // The first of the three collections holds the click's actions; the other two are
            // empty.
            Manager.Properties properties = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(
                    new AndroidTVAction("tv", settings, new Manager.Duration(), null))), new Manager.ServiceCollection(), new Manager.ServiceCollection());
            // Only the name and actions change; uuid, color, spu and serial number are copied from
            // the paired record.
            Manager.getInstance().dropButton(new Manager.Button(address, known.uuid, "Desk", properties, known.color, known.spu, known.serialNumber));
            assertTrue(runUntil(() -> "Desk".equals(Manager.getInstance().findButton(address).name)));
            Thread.sleep(500);

            button.press();
            // The expected packet is built with the same encoder and compared byte for byte.
            byte[] power = new RemotePacketEncoder().buildNextKeyEventPacket(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
            // Each received list is copied before streaming, so the check reads a snapshot while
            // the TV's threads may still append.
            assertTrue("the bedroom TV got no power key", runUntil(() -> new ArrayList<>(bedroom.received).stream().anyMatch(packet -> Arrays.equals(power, packet))));
            assertFalse(new ArrayList<>(livingRoom.received).stream().anyMatch(packet -> Arrays.equals(power, packet)));
        }
    }

    /** The TV is found and resolved; the code it shows is typed into the screen's pairing dialog, and the screen lists it as paired. */
    private static void pair(AndroidTVView screen, NsdManager nsd, StandInTv tv, String name) throws InterruptedException {
        // The count before pairing lets the final wait ask for exactly one more "Paired" label.
        long pairedBefore = ScreensTest.texts(screen.getWindow().getDecorView()).stream().filter("Paired"::equals).count();
        // The found entry has only a name and type, as discovery reports it; every registered
        // discovery listener gets it.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_androidtvremote._tcp.");
        for (NsdManager.DiscoveryListener listener : shadowOf(nsd).getDiscoveryListeners("_androidtvremote._tcp")) {
            listener.onServiceFound(found);
        }
        // Resolve listeners are keyed by that same found object, so the test waits until the
        // screen asks to resolve it.
        assertTrue("not resolved", runUntil(() -> shadowOf(nsd).getResolveListeners(found) != null));
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setServiceType("_androidtvremote._tcp.");
        // The resolved entry adds the TV's host and port, which is where the screen connects.
        resolved.setHost(tv.host);
        resolved.setPort(tv.port());
        for (NsdManager.ResolveListener listener : shadowOf(nsd).getResolveListeners(found)) {
            listener.onServiceResolved(resolved);
        }
        // The wait needs the code shown by the TV and a visible dialog that contains the input
        // field.
        assertTrue("no pairing dialog", runUntil(() -> tv.shownCode.get() != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.popup_android_tv_input) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.popup_android_tv_input)).setText(tv.shownCode.get());
        dialog.findViewById(R.id.popup_android_tv_apply).performClick();
        // Both conditions are needed: the TV's name on screen and exactly one more "Paired" label
        // than before.
        boolean paired = runUntil(() -> {
            List<String> shown = ScreensTest.texts(screen.getWindow().getDecorView());
            return shown.contains(name) && shown.stream().filter("Paired"::equals).count() == pairedBefore + 1;
        });
        assertTrue(name + " is not listed as paired: " + ScreensTest.texts(screen.getWindow().getDecorView()), paired);
    }
}
