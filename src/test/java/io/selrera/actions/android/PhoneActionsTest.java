/*
 * Drives the phone-side action executers under Robolectric and checks their effects through
 * framework shadows: media-button broadcasts and the started launcher activity, MediaPlayer and
 * MediaRecorder state, killed processes, and the ongoing pomodoro notification. Before each test,
 * setUp installs the app services, gives every media source playable info, and records each
 * MediaPlayer as it is created. The sound, recorder and pomodoro tests run one executer twice or
 * more, because a later press acts on state kept from the earlier one. The pomodoro tests poll
 * with short sleeps because the notification shows up and goes away asynchronously.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.selrera.actions.android.actions.NavigateMusicAction;
import io.selrera.actions.android.actions.NavigateMusicActionExecuter;
import io.selrera.actions.android.actions.PlayFartSoundAction;
import io.selrera.actions.android.actions.PlayFartSoundActionExecuter;
import io.selrera.actions.android.actions.PomodoroAction;
import io.selrera.actions.android.actions.PomodoroActionExecuter;
import io.selrera.actions.android.actions.RecordAudioAction;
import io.selrera.actions.android.actions.RecordAudioActionExecuter;
import io.selrera.actions.android.actions.TaskKillerAction;
import io.selrera.actions.android.actions.TaskKillerActionExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EmptyAction;
import io.selrera.settings.android.actions.MusicNavigateRequirement;
import io.selrera.settings.android.actions.PlayFartSoundSettings;
import io.selrera.settings.android.actions.PomodoroSettings;
import io.selrera.settings.android.actions.RecordAudioSettings;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.settings.java.fields.FartSoundField;
import io.selrera.settings.java.fields.MusicNavigateField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;

/** Actions that work the phone itself: media keys, sounds, the recorder, processes, the pomodoro timer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {
    /**
     * A single shared Duration is handed to every action constructor; none of the tests depend on
     * its value.
     */
    private static final Manager.Duration NOW = new Manager.Duration();

    private Application application;
    /**
     * Filled by the create listener in creation order, so players.get(0) is the first MediaPlayer
     * an executer made during the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        application = PhoneServices.install();
        // Each data source reports a 600000 ms (ten-minute) duration with a preparation delay of
        // 0, so players built from raw resources can prepare and start without any real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void navigateMusicStartsThePlayerThenPressesTheKeyOnItsReceiver() {
        // An activity with a MAIN/LAUNCHER intent filter makes this package launchable, which is
        // the activity the executer is expected to start before it sends keys.
        ComponentName main = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);
        MusicNavigateRequirement settings = new MusicNavigateRequirement();
        settings.getMusicNavigateField().getValue().value = new Equatable.ScalarValue<>(MusicNavigateField.NAVIGATE.PREVIOUS);
        // The receiver value's package and class become the explicit component of each broadcast
        // checked below.
        settings.getTargetField().getValue().value = new ReceiverField.ReceiverValue("Player", "com.example.player", "com.example.player.MediaButtons");
        settings.getEnabledField().getValue().value = true;

        new NavigateMusicActionExecuter().execute(new NavigateMusicAction("n", settings, NOW, null), null, null);

        assertEquals(main, shadowOf(application).getNextStartedActivity().getComponent());
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        // Exactly two broadcasts are expected: index 0 carries ACTION_DOWN and index 1 carries
        // ACTION_UP, both for the previous-track key.
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
            assertEquals(new ComponentName("com.example.player", "com.example.player.MediaButtons"), sent.get(i).getComponent());
        }
    }

    @Test
    public void fartSoundPlaysTheChosenSoundAndTheNextPressStopsIt() {
        PlayFartSoundSettings settings = new PlayFartSoundSettings();
        settings.getFartSoundField().getValue().value = new Equatable.ScalarValue<>(FartSoundField.FART_SOUND.TOILET);
        PlayFartSoundActionExecuter executer = new PlayFartSoundActionExecuter();
        PlayFartSoundAction action = new PlayFartSoundAction("f", settings, NOW, null);
        // The same task environment is passed to both presses, so the second press reaches the
        // player that the first one started.
        Executor.Environment environment = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("task"));

        executer.execute(action, null, environment);
        assertEquals(R.raw.action_fart_toilet, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());

        executer.execute(action, null, environment);
        // The second press must not create a new player; END is the state a shadow player reaches
        // after release.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void recordAudioRecordsTheMicrophoneIntoTheMusicFolderUntilTheNextPress() throws Exception {
        RecordAudioActionExecuter executer = new RecordAudioActionExecuter();
        RecordAudioAction action = new RecordAudioAction("r", new RecordAudioSettings(), NOW, null);

        executer.execute(action, null, null);
        // The recorder sits in a private field named recorder inside the executer's private field
        // named audio, so renaming either field breaks this lookup.
        MediaRecorder recorder = (MediaRecorder) read(read(executer, "audio"), "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, shadow.getAudioSource());
        // The expected output file is the first one in a Flic folder inside the public Music
        // directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/Flic/flic_audio1.3gp", shadow.getOutputPath());

        executer.execute(action, null, null);
        // A second press on the same executer stops the recording and releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    private static Object read(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the object's own class, not ones it
        // inherits, so the owner must be of the exact class that declares the name.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void taskKillerStopsOtherAppsButNotSystemAppsOrItself() {
        install("com.example.game", 0);
        // The FLAG_SYSTEM bit marks this package as a system app, which the killer must leave
        // alone.
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager activities = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Three running processes: pid 101 is this app, pid 102 is an ordinary app, and pid 103 is
        // a system app.
        shadowOf(activities).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(application.getPackageName(), 101, new String[]{application.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo("com.example.game", 102, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 103, new String[]{"com.android.phone"})));
        // Kills recorded by earlier tests are cleared so the wasKilled checks see only this run.
        ShadowProcess.clearKilledProcesses();

        new TaskKillerActionExecuter().execute(new TaskKillerAction("t", new EmptyAction(), NOW, null), null, null);

        // The shadow reports the last package passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(activities).getBackgroundPackage());
        assertTrue(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(103));
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    /** A start press of four 25-minute intervals with 5-minute pauses. */
    private static PomodoroSettings startOfFourIntervalsOf25Minutes() {
        // The values 25, 5 and 4 set here are what the notification checks later expect to see as
        // 24:59, 05:00 and 4.
        PomodoroSettings settings = new PomodoroSettings();
        settings.getSwitchField().getValue().value = new Equatable.ScalarValue<>(PomodoroSwitchField.POMODORO_SWITCH.START_RESET);
        settings.getDurationIntervalField().getValue().value = new Equatable.ValueBox<>(25);
        settings.getDurationPauseField().getValue().value = new Equatable.ValueBox<>(5);
        settings.getNumberOfIntervalsField().getValue().value = new Equatable.ValueBox<>(4);
        return settings;
    }

    @Test
    public void pomodoroShowsTheCountdownUntilItsExitButton() throws Exception {
        PomodoroSettings settings = startOfFourIntervalsOf25Minutes();
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        new PomodoroActionExecuter().execute(new PomodoroAction("p", settings, NOW, null), null, null);
        // The first player created plays the start sound, which shows that the start press played
        // its sound before the countdown began.
        assertEquals(R.raw.pomodoro_start, shadowOf(players.get(0)).getSourceResId());
        Notification shown = null;
        // The notification with id 789 is polled every 40 ms for up to 125 tries, about five
        // seconds, because it is posted asynchronously.
        for (int i = 0; i < 125 && shown == null; i++) {
            Thread.sleep(40);
            shown = shadowOf(notifications).getNotification(789);
        }
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the big content view yields real TextViews, so their text can be read.
        View view = shown.bigContentView.apply(application, null);
        // The interval clock starts from 25 minutes, and the first shown value is expected to be
        // one second below that.
        assertEquals("24:59", ((TextView) view.findViewById(R.id.notification_pomodoro_interval_time)).getText().toString());
        assertEquals("05:00", ((TextView) view.findViewById(R.id.notification_pomodoro_pause_time)).getText().toString());
        assertEquals("4", ((TextView) view.findViewById(R.id.notification_pomodoro_intervals)).getText().toString());

        // Sending the pomodoro.timer intent to the receiver acts as the notification's exit
        // button; the loop waits up to about five seconds for id 789 to be cancelled.
        new PomodoroActionExecuter.PomodoroReceiver().onReceive(application, new Intent("pomodoro.timer"));
        for (int i = 0; i < 125 && shadowOf(notifications).getNotification(789) != null; i++) {
            Thread.sleep(40);
        }
        assertNull(shadowOf(notifications).getNotification(789));
    }

    @Test
    public void pomodoroPausedKeepsShowingItsTimeAndItsExitButtonStillEndsIt() throws Exception {
        PomodoroSettings settings = startOfFourIntervalsOf25Minutes();
        // Only the switch field is set here, so this press carries the play/pause command and none
        // of the durations.
        PomodoroSettings playPause = new PomodoroSettings();
        playPause.getSwitchField().getValue().value = new Equatable.ScalarValue<>(PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        PomodoroActionExecuter executer = new PomodoroActionExecuter();

        executer.execute(new PomodoroAction("p", settings, NOW, null), null, null);
        // The test waits for the countdown notification to appear before pausing, so that there is
        // a running time to freeze.
        for (int i = 0; i < 125 && shadowOf(notifications).getNotification(789) == null; i++) {
            Thread.sleep(40);
        }
        executer.execute(new PomodoroAction("p", playPause, NOW, null), null, null);
        View view = shadowOf(notifications).getNotification(789).bigContentView.apply(application, null);
        // The pattern accepts 24:50 through 24:59, allowing for a few seconds of countdown to pass
        // before the pause takes effect.
        assertTrue(((TextView) view.findViewById(R.id.notification_pomodoro_interval_time)).getText().toString().matches("24:5\\d"));

        // The exit intent must still remove the notification while the timer is paused.
        new PomodoroActionExecuter.PomodoroReceiver().onReceive(application, new Intent("pomodoro.timer"));
        for (int i = 0; i < 125 && shadowOf(notifications).getNotification(789) != null; i++) {
            Thread.sleep(40);
        }
        assertNull(shadowOf(notifications).getNotification(789));
    }
}
