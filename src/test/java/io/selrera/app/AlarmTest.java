/*
 * Robolectric test of the alarm provider, from setting alarms on AlarmView through scheduling,
 * ringing, snoozing and dismissing by button, to the main screen's alarm shortcut. The helpers
 * read alarm state fresh from the Executor singleton's ALARM executer each time, so callers look
 * an alarm up again after each change. save stands in for the editor's result, scheduledFor
 * matches ShadowAlarmManager entries to an alarm, and ring fires an entry and opens the ringing
 * screen. The steps depend on order: scheduling must be awaited before the times are checked, and
 * the button's actions must be bound before the alarm rings.
 */
package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.actions.android.providers.AlarmProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.User;
import io.selrera.poiclib.StandInButton;
import io.selrera.service.aidl.aidl.cache.actions.ActionParcel;
import io.selrera.settings.android.actions.WakeUpSettings;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.settings.java.fields.WakeUpTypeField;
import io.selrera.ui.ui.activities.main.MainActivity;
import io.selrera.ui.wrappers.provider_wrappers.AlarmProviderWrapper;
import io.selrera.ui.wrappers.provider_wrappers.views.AlarmView;


import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm, from the program's start: set on its screen, it is scheduled, rings, and a button snoozes and dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Every other helper reads the provider's alarm data through this executer.
     */
    private static AlarmProviderExecuter alarms() {
        return Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);
    }

    private static AlarmProvider.AlarmConfiguration named(String name) {
        // A linear scan over the stored alarms returns the first one with this name, or null when
        // none matches.
        for (AlarmProvider.AlarmConfiguration alarm : alarms().getProvider().getData().alarms.values()) {
            if (name.equals(alarm.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The next activity of the given kind that the program starts, waiting up to 20 s for it. */
    private static Intent started(Class<?> kind) throws InterruptedException {
        // A one-element array lets the lambda hand its result back.
        Intent[] found = new Intent[1];
        StandInButton.pumpUntil(() -> {
            // The loop drains the started-activity queue, discards intents for other classes and
            // stops at the first match.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // The component check skips intents that name no target class.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, null);
        // The wait's own result is ignored; this assertion reports the failure instead.
        assertNotNull(kind.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    /** The alarm editor's result, as ConfigureActionActivity returns it: the alarm named and timed. */
    private static void save(AlarmView screen, String name, DateTime at) {
        // The editor is never run; its request intent is taken and answered directly.
        ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        ActionParcel sent = editor.intent.getParcelableExtra("action");
        // The settings inside the sent action are edited in place, and that same action goes back
        // in the result.
        AlarmProviderWrapper.WakeUpConfigurationSettings fields = (AlarmProviderWrapper.WakeUpConfigurationSettings) sent.action.getData();
        fields.getName().getValue().value = new Equatable.ValueBox<>(name);
        TimeOfDayField.TimeOfDayState time = (TimeOfDayField.TimeOfDayState) fields.getTimeField().getValue();
        // Only hour and minute are set, so a start time of 07:12:40 plus 3 minutes gives 07:15,
        // and the expected trigger is 07:15:00.000.
        time.hour = at.getHourOfDay();
        time.minute = at.getMinuteOfHour();
        // The result echoes device_id and trigger_type from the request, along with the edited
        // action.
        Intent result = new Intent().putExtra("action", new ActionParcel(sent.action)).putExtra("device_id", editor.intent.getStringExtra("device_id"))
                .putExtra("trigger_type", editor.intent.getSerializableExtra("trigger_type"));
        shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, result);
    }

    private static ShadowAlarmManager.ScheduledAlarm scheduledFor(AlarmProvider.AlarmConfiguration alarm, ShadowAlarmManager manager) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : manager.getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            // A scheduled entry matches only if its alarm_id equals the alarm's id and its
            // alarm_uuid is among the alarm's pending intents; a missing uuid reads as -1.
            if (alarm.getId().equals(intent.getStringExtra("alarm_id")) && alarm.getPendingIntents().contains(intent.getIntExtra("alarm_uuid", -1))) {
                return scheduled;
            }
        }
        return null;
    }

    private static WakeUpAction wakeUp(WakeUpTypeField.WAKE_UP type, int snoozeMinutes) {
        WakeUpSettings settings = new WakeUpSettings();
        settings.getWakeUpType().getValue().value = new Equatable.ScalarValue<>(type);
        settings.getSnoozeValue().getValue().value = new Equatable.ValueBox<>(snoozeMinutes);
        // The action's id is built from the type, for example "wake-SNOOZE".
        return new WakeUpAction("wake-" + type, settings, new Manager.Duration(), null);
    }

    /** Fires the alarm's scheduled intent and opens the screen it starts, which rings. */
    private static AlarmProviderExecuter.AlarmSound ring(AlarmProvider.AlarmConfiguration alarm, ShadowAlarmManager manager) throws InterruptedException {
        ShadowAlarmManager.ScheduledAlarm scheduled = scheduledFor(alarm, manager);
        assertNotNull(scheduled);
        // Firing sends the entry's operation, and that operation starts the ringing screen, which
        // started() then picks up.
        manager.fireAlarm(scheduled);
        Intent show = started(AlarmProviderExecuter.AlarmSound.class);
        // The alarm is looked up again on each poll, since its ringing state changes after firing.
        assertTrue(StandInButton.pumpUntil(() -> named(alarm.getName()).isRinging(), null));
        AlarmProviderExecuter.AlarmSound sound = Robolectric.buildActivity(AlarmProviderExecuter.AlarmSound.class, show).setup().get();
        assertFalse(sound.isFinishing());
        // The ringing text is built from the alarm's name, for example "Wake Ann is ringing!".
        assertTrue(ScreensTest.texts(sound.getWindow().getDecorView()).contains(alarm.getName() + " is ringing!"));
        return sound;
    }

    @Test
    public void twoAlarmsSetOnTheirScreenAreScheduledTheFirstRingsAndAButtonSnoozesAndDismissesIt() throws Exception {
        User.getInstance().updateProfile("ann@example.com", "Ann", "Lee", "user-1", "token-1");
        // the device's alarm sounds, one minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowAlarmManager manager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The start time is read once; both alarm times and their expected triggers come from it.
        DateTime now = new DateTime();

        // The first alarm, as the provider list opens the alarm screen with none set: its editor opens at once.
        Intent add = new Intent().putExtra("provider_type", AlarmProvider.Type.ALARM.toString()).putExtra("name", "Alarm").putExtra("go_to_add", true);
        AlarmView first = StartProgram.open(AlarmView.class, add);
        // Saving the editor's result closes this screen.
        save(first, "Wake Ann", now.plusMinutes(3));
        assertTrue(first.isFinishing());
        // An alarm counts as scheduled once it has a pending intent.
        assertTrue("Wake Ann was not scheduled", StandInButton.pumpUntil(() -> named("Wake Ann") != null && !named("Wake Ann").getPendingIntents().isEmpty(), null));
        // The second, from the screen's own create button.
        AlarmView second = StartProgram.open(AlarmView.class, new Intent().putExtra("provider_type", AlarmProvider.Type.ALARM.toString()).putExtra("name", "Alarm"));
        // The create button starts the editor request, which save then answers.
        second.findViewById(io.selrera.ui.R.id.provider_alarm_create_new).performClick();
        save(second, "Pills", now.plusHours(5));
        assertTrue("Pills was not scheduled", StandInButton.pumpUntil(() -> named("Pills") != null && !named("Pills").getPendingIntents().isEmpty(), null));

        AlarmProvider.AlarmConfiguration wake = named("Wake Ann");
        assertEquals(2, alarms().getProvider().getData().alarms.size());
        assertEquals(2, manager.getScheduledAlarms().size());
        // Triggers fall on whole minutes because save sets only hour and minute.
        assertEquals(now.plusMinutes(3).withSecondOfMinute(0).withMillisOfSecond(0).getMillis(), scheduledFor(wake, manager).triggerAtTime);
        assertEquals(now.plusHours(5).withSecondOfMinute(0).withMillisOfSecond(0).getMillis(), scheduledFor(named("Pills"), manager).triggerAtTime);
        // Android takes no PendingIntent without its mutability from SDK 31 on.
        assertTrue(shadowOf(scheduledFor(wake, manager).operation).isImmutable());

        try (StandInButton button = new StandInButton()) {
            // The button is paired, and WAKE_UP actions bound: its click snoozes for 5 minutes, its double click dismisses.
            assertTrue("the button was not paired", button.pairThroughScanWizard());
            String address = StandInButton.ADDRESS.toLowerCase();
            assertTrue(StandInButton.pumpUntil(() -> Manager.getInstance().findButton(address) != null, null));
            Manager.Button known = Manager.getInstance().findButton(address);
            // The first collection holds the click's actions, the third the double click's, and
            // the middle one is empty.
            Manager.Properties properties = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(wakeUp(WakeUpTypeField.WAKE_UP.SNOOZE, 5))),
                    new Manager.ServiceCollection(), new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(wakeUp(WakeUpTypeField.WAKE_UP.DISMISS, 5))));
            Manager.getInstance().dropButton(new Manager.Button(address, known.uuid, "Bed", properties, known.color, known.spu, known.serialNumber));

            // Its time comes: it rings.
            AlarmProviderExecuter.AlarmSound sound = ring(wake, manager);

            // A click snoozes it by 5 minutes: the screen closes and it is scheduled for then.
            long clicked = System.currentTimeMillis();
            button.press(0x0A);
            // The alarm is polled until its snooze time is non-zero.
            assertTrue("the click did not snooze", StandInButton.pumpUntil(() -> named("Wake Ann").getSnoozeTime() != 0, null));
            wake = named("Wake Ann");
            assertFalse(wake.isRinging());
            // Five minutes is 300000 ms: a click at t must give a snooze time from t+300000 up to
            // the current time plus 300000.
            assertTrue(wake.getSnoozeTime() >= clicked + 5 * 60000 && wake.getSnoozeTime() <= System.currentTimeMillis() + 5 * 60000);
            // The alarm is scheduled again at exactly its snooze time.
            assertEquals(wake.getSnoozeTime(), scheduledFor(wake, manager).triggerAtTime);
            assertTrue(sound.isFinishing());

            // The snooze ends, it rings again, and a double click dismisses it: the one-off alarm is off, only Pills is left.
            sound = ring(wake, manager);
            button.press(0x0B);
            // The alarm is polled until it is deactivated, and then it is re-read for the checks
            // below.
            assertTrue("the double click did not dismiss", StandInButton.pumpUntil(() -> !named("Wake Ann").isActivated(), null));
            wake = named("Wake Ann");
            assertFalse(wake.isRinging());
            assertEquals(0, wake.getSnoozeTime());
            assertTrue(sound.isFinishing());
            // Only the Pills entry is left scheduled.
            assertEquals(1, manager.getScheduledAlarms().size());
            assertNotNull(scheduledFor(named("Pills"), manager));
        }

        // The main screen's alarm shortcut holds the link to the alarms, which opens their screen.
        MainActivity main = StartProgram.open(MainActivity.class, new Intent());
        ViewGroup shortcut = main.findViewById(R.id.activity_main_alarm_shortcut);
        // The wait covers both the shortcut becoming visible and its link view being present.
        assertTrue(StandInButton.pumpUntil(() -> shortcut.getVisibility() == View.VISIBLE && shortcut.findViewById(R.id.provider_link_link) != null, null));
        assertTrue(ScreensTest.texts(shortcut).toString(), ScreensTest.texts(shortcut).contains("You have configured alarms"));
        shortcut.findViewById(R.id.provider_link_link).performClick();
        Intent opened = started(AlarmView.class);
        // The link opens the alarm screen without go_to_add, so no editor is requested.
        assertFalse(opened.getBooleanExtra("go_to_add", false));
        AlarmView screen = StartProgram.open(AlarmView.class, opened);
        assertTrue(ScreensTest.texts(screen.getWindow().getDecorView()).contains("Pills"));
    }
}
