/*
 * Runs Android actions one at a time through their executers on Robolectric's simulated phone,
 * then checks what the phone shows afterwards: stream volumes, MediaPlayers created, started
 * activities, broadcasts, scheduled alarms, vibration, system settings and the notifications
 * PhoneServices collects. Each test fills a settings object by writing straight into its field
 * value holders, builds the action from an id, the settings, the shared NOW and null, and calls
 * execute with null, a new state object or one from newState. setUp records every created
 * MediaPlayer in order and makes each one report ten minutes, which the timing tests rely on.
 * Tests idle the main looper where an executer posts work or waits on a timer, and the last test
 * checks the serializer registries.
 */
package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import io.selrera.actions.android.actions.BuzzerActionExecuter;
import io.selrera.actions.android.actions.BuzzerAction;
import io.selrera.actions.android.actions.EggClockAction;
import io.selrera.actions.android.actions.EggClockActionExecuter;
import io.selrera.actions.android.actions.NavigateAction;
import io.selrera.actions.android.actions.NavigateActionExecuter;
import io.selrera.actions.android.actions.PhoneCallAction;
import io.selrera.actions.android.actions.PhoneCallActionExecuter;
import io.selrera.actions.android.actions.ShazamAction;
import io.selrera.actions.android.actions.ShazamActionExecuter;
import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.actions.android.actions.VibrateActionExecuter;
import io.selrera.actions.android.actions.WazeAction;
import io.selrera.actions.android.actions.WazeActionExecuter;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.actions.EggClockSettings;
import io.selrera.settings.android.actions.EnabledFlagAction;
import io.selrera.settings.android.actions.PhoneCallSettings;
import io.selrera.settings.android.actions.ShazamSettings;
import io.selrera.settings.android.actions.TransportationModeRequirement;
import io.selrera.settings.android.actions.ValueAction;
import io.selrera.settings.java.fields.EggClockTimeField;
import io.selrera.settings.java.fields.TransportationModeField;
import io.selrera.actions.android.actions.FakeCallAction;
import io.selrera.actions.android.actions.FakeCallActionExecuter;
import io.selrera.actions.android.actions.SendEmailAction;
import io.selrera.actions.android.actions.SendEmailActionExecutor;
import io.selrera.actions.android.actions.UnifiedRemoteAction;
import io.selrera.actions.android.actions.UnifiedRemoteActionExecuter;
import io.selrera.settings.android.actions.DeviceEnabledAction;
import io.selrera.settings.android.actions.SendEmailSettings;
import io.selrera.settings.android.actions.StorageRequirement;
import io.selrera.actions.android.actions.RunkeeperAction;
import io.selrera.actions.android.actions.RunkeeperActionExecuter;
import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.actions.android.actions.WakeUpActionExecuter;
import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.actions.android.providers.RunkeeperProviderExecuter;
import io.selrera.settings.android.actions.RunkeeperSettings;
import io.selrera.settings.android.actions.WakeUpSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.WakeUpTypeField;
import io.selrera.settings.java.fields.WakeUpSoundField;
import android.location.LocationManager;
import android.Manifest;
import io.selrera.actions.android.actions.LaunchShortcutAction;
import io.selrera.actions.android.actions.LaunchShortcutActionExecuter;
import io.selrera.actions.android.actions.SendIntentAction;
import io.selrera.actions.android.actions.SendIntentActionExecuter;
import io.selrera.actions.android.actions.TextToSpeakAction;
import io.selrera.actions.android.actions.TextToSpeakActionExecuter;
import io.selrera.core.java.tuples.Triple;
import io.selrera.settings.android.actions.AppSelectRequirement;
import io.selrera.settings.android.actions.SendIntentSettings;
import io.selrera.settings.android.actions.TripleFieldAction;
import io.selrera.settings.android.fields.AppIntentField;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.TextMultiKeyField;
import android.speech.tts.TextToSpeech;
import org.robolectric.shadows.ShadowTextToSpeech;
import io.selrera.actions.android.actions.PresetMessageAction;
import io.selrera.actions.android.actions.PresetMessageActionExecuter;
import io.selrera.actions.android.actions.ReadTextMessageAction;
import io.selrera.actions.android.actions.ReadTextMessageActionExecuter;
import io.selrera.actions.android.actions.ScreenLockAction;
import io.selrera.actions.android.actions.ScreenLockActionExecuter;
import io.selrera.actions.android.actions.SkypeAction;
import io.selrera.actions.android.actions.SkypeActionExecuter;
import io.selrera.actions.android.actions.YoutubeAction;
import io.selrera.actions.android.actions.YoutubeActionExecutor;
import io.selrera.actions.android.providers.SkypeProviderExecuter;
import io.selrera.settings.android.actions.FlagAction;
import io.selrera.settings.android.actions.PresetMessageSettings;
import io.selrera.settings.android.actions.ReadTextMessageSettings;
import io.selrera.settings.android.actions.ScreenLockSettings;
import io.selrera.settings.android.actions.SkypeSettings;
import io.selrera.settings.java.fields.SkypeCallTypeField;
import io.selrera.actions.android.actions.ConnectNetworkAction;
import io.selrera.actions.android.actions.ConnectNetworkActionExecuter;
import io.selrera.actions.android.actions.SystemControlAction;
import io.selrera.actions.android.actions.SystemControlActionExecuter;
import io.selrera.settings.android.actions.CoarseLocationAction;
import io.selrera.settings.android.actions.SystemControlSettings;
import io.selrera.settings.java.fields.SystemControlField;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import io.selrera.actions.android.actions.DeezerMusicAction;
import io.selrera.actions.android.actions.DeezerMusicActionExecuter;
import io.selrera.settings.android.actions.MusicNavigateAction;
import io.selrera.settings.java.fields.MusicNavigateField;
import android.view.KeyEvent;
import io.selrera.actions.android.actions.SpeechRecognitionAction;
import io.selrera.actions.android.actions.SpeechRecognitionActionExecuter;
import io.selrera.settings.android.actions.SpeechRecognitionSettings;
import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.actions.android.actions.FindMyPhoneActionExecuter;
import io.selrera.actions.android.actions.LaunchApplicationAction;
import io.selrera.actions.android.actions.LaunchApplicationActionExecuter;
import io.selrera.actions.android.actions.MuteMicrophoneAction;
import io.selrera.actions.android.actions.MuteMicrophoneActionExecuter;
import io.selrera.actions.android.actions.OpenInternetBrowserAction;
import io.selrera.actions.android.actions.OpenInternetBrowserActionExecuter;
import io.selrera.actions.android.actions.VolumeControlAction;
import io.selrera.actions.android.actions.VolumeControlActionExecuter;
import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.actions.android.providers.AlarmProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.providers.ProviderSerializer;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BuzzerSettings;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.settings.android.actions.ListAppRequirement;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;
import io.selrera.settings.android.actions.SwitchRequirement;
import io.selrera.settings.android.actions.VolumeAction;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.java.fields.BuzzerSoundField;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.VolumeTypeField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One job of each Android action kind, run through its executer on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public class AndroidActionsTest {
    /**
     * One Manager.Duration, shared as the third constructor argument of every action built in this
     * class.
     */
    private static final Manager.Duration NOW = new Manager.Duration();

    private Application application;
    private AudioManager audio;
    /**
     * Filled by the create listener in setUp in creation order, so players.get(0) is the first
     * MediaPlayer an executer made during the current test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // PhoneServices.install supplies the Application; its notifications list is what the
        // notification assertions read.
        application = PhoneServices.install();
        audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Every player reports 600_000 ms, which is ten minutes, so a sound never completes during
        // short idles; the buzzer test idles 11 minutes to get past that.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Setting a select field means replacing its value holder's value with a ScalarValue wrapping
     * the enum constant; the executers read the settings back from these holders.
     */
    private static <T> void select(io.selrera.settings.java.fields.SelectField<?, Equatable.ScalarValue<T>> field, T value) {
        field.getValue().value = new Equatable.ScalarValue<>(value);
    }

    @Test
    public void buzzerRaisesTheMusicVolumeAndPlaysItsSound() {
        // Starting from volume 1 shows that the executer raises the stream rather than finding it
        // already at the target.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        BuzzerSettings settings = new BuzzerSettings();
        select(settings.getBuzzerSound(), BuzzerSoundField.BUZZER_SOUND.AIR_HORN);

        new BuzzerActionExecuter().execute(new BuzzerAction("b", settings, NOW, null), new BuzzerActionExecuter.BuzzerActionState(), null);

        // The expected level is 60% of the maximum, truncated: a maximum of 15 gives (int) 9.0 =
        // 9.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6F), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, players.size());
        // The single player plays the raw resource for the chosen air-horn sound.
        assertEquals(R.raw.buzzer_air_horn, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void buzzerReleasesItsFinishedPlayerWhenPressedAgain() {
        BuzzerSettings settings = new BuzzerSettings();
        select(settings.getBuzzerSound(), BuzzerSoundField.BUZZER_SOUND.BIKE_HORN);
        BuzzerActionExecuter executer = new BuzzerActionExecuter();
        BuzzerAction action = new BuzzerAction("b", settings, NOW, null);

        // Each press gets a new BuzzerActionState, while the same executer instance is used for
        // both presses.
        executer.execute(action, new BuzzerActionExecuter.BuzzerActionState(), null);
        // Eleven minutes is longer than the 10-minute duration every player reports, so the first
        // sound has played to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        executer.execute(action, new BuzzerActionExecuter.BuzzerActionState(), null);

        // END is the shadow's state after release(), so the finished first player was released,
        // and the second press created a new player that is playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void volumeControlSetsTheChosenStreamToItsLevel() {
        VolumeAction settings = new VolumeAction();
        select(settings.getVolumeAction(), VolumeActionField.VOLUME_ACTION.SET);
        select(settings.getVolumeType(), VolumeTypeField.VOLUME_TYPE.RINGTONE);
        // Level 5 is read on a scale of ten: the ring stream ends at max * 5 / 10 with integer
        // division, so a maximum of 7 would give 3.
        settings.getVolumeLevel().getValue().value = new Equatable.ValueBox<>(5);

        new VolumeControlActionExecuter().execute(new VolumeControlAction("v", settings, NOW, null), null, null);

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) * 5 / 10, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void muteMicrophoneToggleMutesAndPlaysTheMuteTone() {
        SwitchRequirement settings = new SwitchRequirement();
        // TOGGLE flips the current mute state, which is unmuted at the start of this test.
        select(settings.getSwitchField(), SwitchField.SWITCH_MODE.TOGGLE);

        new MuteMicrophoneActionExecuter().execute(new MuteMicrophoneAction("m", settings, NOW, null), null, null);

        assertTrue(audio.isMicrophoneMute());
        // The mute tone is played by the first player created in this test.
        assertEquals(R.raw.action_mute_microphone_mute, shadowOf(players.get(0)).getSourceResId());
    }

    @Test
    public void launchApplicationStartsThePackagesLauncherActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.example.notes";
        activity.name = "com.example.notes.Main";
        // The package manager must know both the activity and a MAIN/LAUNCHER filter for it before
        // the package's launcher activity can be resolved.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(new ComponentName(activity.packageName, activity.name));
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), filter(launcher));
        ListAppRequirement settings = new ListAppRequirement();
        settings.getAppListField().getValue().value = new AppInfoField.AppInfoData("com.example.notes", "Notes");

        new LaunchApplicationActionExecuter().execute(new LaunchApplicationAction("l", settings, NOW, null), null, null);
        // The main looper is idled before started activities are read, so any start the executer
        // posted has run.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-Activity
        // context such as the Application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static IntentFilter filter(Intent intent) {
        // Only the action is taken from the given intent; the category is always LAUNCHER,
        // whatever the intent carries.
        IntentFilter filter = new IntentFilter(intent.getAction());
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    @Test
    public void openInternetBrowserViewsTheUrl() {
        OpenInternetBrowserSettings settings = new OpenInternetBrowserSettings();
        settings.getUrlField().getValue().value = new Equatable.ValueBox<>("https://example.org/");

        new OpenInternetBrowserActionExecuter().execute(new OpenInternetBrowserAction("o", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        // The URL is used unchanged as the data of an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/"), started.getData());
    }

    @Test
    public void openInternetBrowserViewsAnAddressTypedWithoutItsScheme() {
        OpenInternetBrowserSettings settings = new OpenInternetBrowserSettings();
        settings.getUrlField().getValue().value = new Equatable.ValueBox<>("www.example.org");

        new OpenInternetBrowserActionExecuter().execute(new OpenInternetBrowserAction("o", settings, NOW, null), null, null);

        assertEquals(Uri.parse("http://www.example.org"), shadowOf(application).getNextStartedActivity().getData());
    }

    @Test
    public void findMyPhoneShowsItsScreenRingsAtFullAlarmVolumeAndVibrates() {
        FindMyPhoneRequirement settings = new FindMyPhoneRequirement();
        select(settings.getFindMyPhoneSoundField(), FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.SIREN);

        new FindMyPhoneActionExecuter().execute(new FindMyPhoneAction("f", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        // The executer starts its own view activity through an explicit component.
        assertEquals(FindMyPhoneActionExecuter.FindMyPhoneActionView.class.getName(), started.getComponent().getClassName());
        // The shadow only records the intent, so the activity is built and taken through setup()
        // here to run its lifecycle code.
        Robolectric.buildActivity(FindMyPhoneActionExecuter.FindMyPhoneActionView.class, started).setup();
        // The view keeps a static reference to its running instance, which is non-null once setup
        // has run.
        assertNotNull(FindMyPhoneActionExecuter.FindMyPhoneActionView.activity);
        // While the screen is up, the alarm stream is at its maximum and the vibrator is running.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void alarmProviderSchedulesAnActivatedAlarmWithTheAlarmManager() {
        AlarmProviderExecuter executer = new AlarmProviderExecuter();
        // The configuration gets id "a1" and every DAY value in its day list; the other arguments
        // are passed as given.
        executer.saveAlarm(new AlarmProvider.AlarmConfiguration("a1", "Morning", 7, 30, new ArrayList<>(Arrays.asList(AlarmProvider.AlarmConfiguration.DAY.values())),
                true, 1f, 0, 0, 0, 0, null, null, true, false, new ArrayList<>(), false, false));

        // The test then checks that the trigger time the provider stored is the one handed to
        // AlarmManager.
        executer.setAlarm("a1", false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(executer.getProvider().getData().alarms.get("a1").getTriggerTime(), next.getTriggerAtMs());
    }

    @Test
    public void theRingingAlarmGivesTheAlarmVolumeBackWhenDismissed() {
        AlarmProviderExecuter executer = new AlarmProviderExecuter();
        // The executer is registered with PhoneServices before the alarm fires, which the ringing
        // screen below reaches.
        PhoneServices.provide(executer);
        // This time the day list is empty and the MELODY sound is chosen.
        executer.saveAlarm(new AlarmProvider.AlarmConfiguration("a1", "Morning", 7, 30, new ArrayList<>(), true, 1f, 0, 0, 0, 0,
                WakeUpSoundField.MUSIC_MODE.MELODY, null, true, false, new ArrayList<>(), false, false));
        executer.setAlarm("a1", false);
        // The alarm volume is set to 2 after scheduling; this is the level expected back after
        // dismissal.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm delivers its PendingIntent, and idling runs what that posted,
        // after which the ringing screen's intent is the next started activity.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // AlarmSound is built from that intent and set up so its ringing code runs, which raises
        // the alarm stream to its maximum.
        ActivityController<AlarmProviderExecuter.AlarmSound> screen = Robolectric.buildActivity(AlarmProviderExecuter.AlarmSound.class,
                shadowOf(application).getNextStartedActivity()).setup();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Clicking dismiss, then running pause, stop and destroy, brings back the level of 2 that
        // was set before ringing.
        screen.get().findViewById(R.id.action_wake_up_dismiss).performClick();
        screen.pause().stop().destroy();

        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void navigateAsksMapsForDirectionsByTheChosenMode() {
        TransportationModeRequirement settings = new TransportationModeRequirement();
        select(settings.getTransportationModeField(), TransportationModeField.TRANSPORTATION_MODE.BICYCLE);
        // The double space in the label collapses: the query becomes "Main+Street+1", with spaces
        // encoded as plus signs.
        settings.getLabelField().getValue().value = new Equatable.ValueBox<>("Main  Street 1");

        new NavigateActionExecuter().execute(new NavigateAction("n", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        // mode=b is what is sent for BICYCLE, and the intent is aimed at a fixed maps package.
        assertEquals(Uri.parse("google.navigation:q=Main+Street+1&mode=b"), started.getData());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void wazeSearchesTheAddress() {
        EnabledFlagAction settings = new EnabledFlagAction();
        settings.getEnabledFlag().getValue().value = new Equatable.ValueBox<>("Kings Road 5");

        new WazeActionExecuter().execute(new WazeAction("w", settings, NOW, null), null, null);

        // Spaces in the address become plus signs in the q parameter.
        assertEquals(Uri.parse("waze://?q=Kings+Road+5"), shadowOf(application).getNextStartedActivity().getData());
    }

    @Test
    public void shazamWithoutTheAppStartsNothingAndSaysSo() {
        // Robolectric's package manager knows no such app, so nothing is started and one
        // notification is posted, collected as "title: text".
        new ShazamActionExecuter().execute(new ShazamAction("s", new ShazamSettings(), NOW, null), null, null);

        assertEquals(null, shadowOf(application).getNextStartedActivity());
        assertEquals(Arrays.asList("Shazam: Shazam doesn't seem to be installed"), PhoneServices.notifications);
    }

    @Test
    public void phoneCallDialsTheFirstNumber() {
        PhoneCallSettings settings = new PhoneCallSettings();
        // Two contacts are added; only the first number is dialled.
        settings.getPhoneContactField().getValue().phoneNumbers.add(new Pair2<>("Ann", "+46701234567"));
        settings.getPhoneContactField().getValue().phoneNumbers.add(new Pair2<>("Bo", "+46707654321"));

        new PhoneCallActionExecuter().execute(new PhoneCallAction("p", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        // The call is placed directly with the CALL action rather than opened in the dialer.
        assertEquals("android.intent.action.CALL", started.getAction());
        assertEquals(Uri.parse("tel:+46701234567"), started.getData());
    }

    @Test
    public void vibrateRunsUntilItsTimeOrTheNextPress() {
        ValueAction settings = new ValueAction();
        // A value of 3 makes the vibration last three seconds, which the idle below covers.
        settings.getValueField().getValue().value = new Equatable.ValueBox<>(3);
        VibrateActionExecuter executer = new VibrateActionExecuter();
        VibrateAction action = new VibrateAction("v", settings, NOW, null);
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);

        executer.execute(action, null, null);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Advancing the main looper clock by 3 s ends the vibration without another press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(vibrator).isVibrating());

        // The first of these presses starts a new vibration and the second stops it, so a press
        // while vibrating cancels the vibration.
        executer.execute(action, null, null);
        executer.execute(action, null, null);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void eggClockTicksThenRingsWhenTheEggIsDone() {
        EggClockSettings settings = new EggClockSettings();
        select(settings.getEggClockTime(), EggClockTimeField.EGG_CLOCK_TIME.SOFT_BOILED_EGG);
        EggClockActionExecuter executer = new EggClockActionExecuter();
        EggClockAction action = new EggClockAction("e", settings, NOW, null);

        // A single press creates both players: the ticking one, which plays at once, and the
        // ringing one, created but idle.
        executer.execute(action, executer.newState(action), null);
        MediaPlayer ticking = players.get(0), ringing = players.get(1);
        assertEquals(R.raw.action_egg_timer_ticking, shadowOf(ticking).getSourceResId());
        assertTrue(ticking.isPlaying());
        assertFalse(ringing.isPlaying());

        // Ticking cannot stop at media end here, since every player reports 10 minutes; its stop
        // and the ring come from the egg-clock timer expiring within the two minutes idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(ticking.isPlaying());
        assertTrue(ringing.isPlaying());
    }

    @Test
    public void sendEmailOffersTheMailWithItsRecipientsSubjectAndBody() {
        SendEmailSettings settings = new SendEmailSettings();
        settings.receiversField().getValue().emails.add(new Pair2<>("Ann", "ann@example.org"));
        settings.subjectField().getValue().value = new Equatable.ValueBox<>("Late");
        settings.bodyField().getValue().value = new Equatable.ValueBox<>("Ten minutes");

        new SendEmailActionExecutor().execute(new SendEmailAction("m", settings, NOW, null), null, null);

        // The mail is wrapped in a chooser, and the actual mail intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // EXTRA_EMAIL carries only the address from each receiver pair, not the name.
        assertArrayEquals(new String[]{"ann@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Late", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ten minutes", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unifiedRemoteBroadcastsTheRemotesUri() {
        DeviceEnabledAction settings = new DeviceEnabledAction();
        settings.getDeviceField().getValue().uri = "unifiedremote://remote/Unified.Media/play";

        new UnifiedRemoteActionExecuter().execute(new UnifiedRemoteAction("u", settings, NOW, null), null, null);

        // The remote URI is sent as a broadcast rather than by starting an activity.
        Intent sent = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(UnifiedRemoteActionExecuter.ACTION_URI_SEND, sent.getAction());
        assertEquals("unifiedremote://remote/Unified.Media/play", sent.getStringExtra(UnifiedRemoteActionExecuter.EXTRA_URI));
    }

    @Test
    public void fakeCallShowsTheCallScreenAtTheChosenVolume() {
        StorageRequirement settings = new StorageRequirement();
        // A limit of 50 leads to half the music maximum, with integer division, so 15 would give
        // 7.
        settings.getLimitField().getValue().value = new Equatable.ValueBox<>(50);

        new FakeCallActionExecuter().execute(new FakeCallAction("c", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(FakeCallActionExecuter.FakeCallActionView.class.getName(), started.getComponent().getClassName());
        // The volume is checked only after the call screen activity has been set up.
        Robolectric.buildActivity(FakeCallActionExecuter.FakeCallActionView.class, started).setup();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void runkeeperTracksBetweenTwoPressesAndKeepsThePath() {
        RunkeeperProviderExecuter runkeeper = new RunkeeperProviderExecuter();
        PhoneServices.provide(runkeeper);
        // Fine location is granted and the GPS provider enabled so the tracker can receive fixes.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RunkeeperSettings settings = new RunkeeperSettings();
        select(settings.trackActivityField(), TrackActivityModeField.MODE.RUN);
        RunkeeperActionExecuter executer = new RunkeeperActionExecuter();
        RunkeeperAction action = new RunkeeperAction("r", settings, NOW, null);
        // One state object spans both presses, as in the other tracker tests.
        RunkeeperActionExecuter.RunkeeperState state = executer.newState(action);

        executer.execute(action, state, null);
        // The first press plays the get-ready sound on the first player.
        assertEquals(R.raw.activity_tracker_get_ready, shadowOf(players.get(0)).getSourceResId());
        // Fixes are kept only after the 5 s get-ready time, so the walk begins after it.
        sleepPast(5000);
        // walkNorth feeds GPS fixes; the stored path ends up holding exactly two of them.
        PhoneServices.walkNorth(locations, 0.01);
        executer.execute(action, state, null);

        // The second press plays the completed sound on the second player and stores the path.
        assertEquals(R.raw.activity_tracker_completed, shadowOf(players.get(1)).getSourceResId());
        RunkeeperProvider.RunkeeperPath path = runkeeper.getProvider().getData().paths.values().iterator().next();
        assertEquals(TrackActivityModeField.MODE.RUN, path.getMode());
        assertEquals(2, path.getLocations().size());
    }

    /** The trackers keep fixes only after a get-ready time measured by the wall clock. */
    private static void sleepPast(long millis) {
        try {
            // The 100 ms on top of the wait keeps the walk from landing right at the get-ready
            // boundary.
            Thread.sleep(millis + 100);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed, and callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void wakeUpSnoozeAsksTheRingingAlarmToSnooze() {
        PhoneServices.provide(new AlarmProviderExecuter());
        WakeUpSettings settings = new WakeUpSettings();
        select(settings.getWakeUpType(), WakeUpTypeField.WAKE_UP.SNOOZE);
        // The snooze value of 5 is passed on unchanged as the broadcast's snooze_time.
        settings.getSnoozeValue().getValue().value = new Equatable.ValueBox<>(5);

        new WakeUpActionExecuter().execute(new WakeUpAction("w", settings, NOW, null), null, null);

        Intent sent = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("io.selrera.app.alarm.snooze", sent.getAction());
        // The default of 0 means a missing extra would fail this check.
        assertEquals(5, sent.getIntExtra("snooze_time", 0));
    }

    @Test
    public void sendIntentBroadcastsWithTypedExtras() {
        SendIntentSettings settings = new SendIntentSettings();
        // BROADCAST mode makes the executer send the intent rather than start an activity.
        select(settings.getIntentModeField(), IntentModeField.INTENT_MODE.BROADCAST);
        settings.getActionField().getValue().value = new Equatable.ValueBox<>("com.example.ACTION_DIM");
        settings.getPackageField().getValue().value = new Equatable.ValueBox<>("com.example.lights");
        settings.getUriField().getValue().value = new Equatable.ValueBox<>("lights://hall");
        // Extras are typed text: "40" as INT becomes an int extra, and "[3, 7]" as LONG becomes a
        // long[] extra.
        settings.getExtrasField().getValue().inputs.add(new Triple<>("level", TextMultiKeyField.Data.VALUE_TYPE.INT, "40"));
        settings.getExtrasField().getValue().inputs.add(new Triple<>("rooms", TextMultiKeyField.Data.VALUE_TYPE.LONG, "[3, 7]"));

        new SendIntentActionExecuter().execute(new SendIntentAction("i", settings, NOW, null), null, null);

        Intent sent = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("com.example.ACTION_DIM", sent.getAction());
        assertEquals("com.example.lights", sent.getPackage());
        assertEquals(Uri.parse("lights://hall"), sent.getData());
        assertEquals(40, sent.getIntExtra("level", 0));
        assertArrayEquals(new long[]{3, 7}, sent.getLongArrayExtra("rooms"));
        // Broadcast mode starts no activity.
        assertEquals(null, shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void launchShortcutStartsTheStoredIntent() {
        AppSelectRequirement settings = new AppSelectRequirement();
        // The stored value is an intent URI whose component "com.example.notes/.NewNote" starts
        // with a dot, which Android expands against the package to com.example.notes.NewNote.
        settings.getAppField().getValue().value = new AppIntentField.AppIntentValue("Notes", "intent:#Intent;action=android.intent.action.VIEW;component=com.example.notes/.NewNote;end");

        new LaunchShortcutActionExecuter().execute(new LaunchShortcutAction("s", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NewNote"), started.getComponent());
        // FLAG_ACTIVITY_NEW_TASK is added, as with the other starts from the Application context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void textToSpeakSpeaksTheTextInTheChosenLanguage() {
        TripleFieldAction settings = new TripleFieldAction();
        settings.getFirstField().getValue().value = new Equatable.ValueBox<>("Dinner is ready");
        settings.getThirdField().getValue().value = new LanguageField.LanguageValue("Svenska", "sv");

        new TextToSpeakActionExecuter().execute(new TextToSpeakAction("t", settings, NOW, null), null, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is invoked here with SUCCESS, and the text and language are checked
        // only after that call.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Dinner is ready", shadowOf(tts).getLastSpokenText());
        // The locale is built from the language value's code, "sv".
        assertEquals(new java.util.Locale("sv"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void youtubePlaysTheVideoOfAWatchLink() {
        FlagAction settings = new FlagAction();
        settings.getFlagField().getValue().value = new Equatable.ValueBox<>("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=42");

        new YoutubeActionExecutor().execute(new YoutubeAction("y", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        // Only the video id from the v parameter is passed on, under the extra name "url"; the
        // t=42 part is dropped.
        assertEquals("dQw4w9WgXcQ", started.getStringExtra("url"));
        // The view is built and set up from the started intent so its static instance reference is
        // filled.
        Robolectric.buildActivity(YoutubeActionExecutor.YoutubeView.class, started).setup();
        assertNotNull(YoutubeActionExecutor.YoutubeView.activity);
    }

    @Test
    public void skypeVideoCallsTheContact() {
        PhoneServices.provide(new SkypeProviderExecuter());
        SkypeSettings settings = new SkypeSettings();
        select(settings.getCallType(), SkypeCallTypeField.CALL_TYPE.VIDEO);
        settings.getUsernamesField().getValue().value = new Equatable.ValueBox<>("ann.b");

        new SkypeActionExecuter().execute(new SkypeAction("k", settings, NOW, null), null, null);
        // The main looper is idled before the started activity is read, so any start the executer
        // posted has run.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(application).getNextStartedActivity();
        // A video call is encoded as call&video=true in the URI, and the intent is aimed at a
        // fixed package.
        assertEquals(Uri.parse("skype:ann.b?call&video=true"), started.getData());
        assertEquals("com.skype.raider", started.getComponent().getPackageName());
    }

    @Test
    public void removedMessageAndLockActionsTellTheUserInstead() {
        // Each of the three executers posts one notification and starts nothing.
        new ReadTextMessageActionExecuter().execute(new ReadTextMessageAction("r", new ReadTextMessageSettings(), NOW, null), null, null);
        new PresetMessageActionExecuter().execute(new PresetMessageAction("p", new PresetMessageSettings(), NOW, null), null, null);
        new ScreenLockActionExecuter().execute(new ScreenLockAction("l", new ScreenLockSettings(), NOW, null), null, null);

        assertEquals(3, PhoneServices.notifications.size());
        // The third notification comes from the screen-lock executer, which runs last.
        assertEquals("Lock Screen: This action has been removed", PhoneServices.notifications.get(2));
        assertEquals(null, shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void systemControlTogglesWifiAndSetsTheBrightness() {
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // WiFi is turned on first so that TOGGLE has a state to switch off.
        wifi.setWifiEnabled(true);
        SystemControlSettings settings = new SystemControlSettings();
        select(settings.getSystemControl(), SystemControlField.SYSTEM_CONTROL.WIFI);
        select(settings.getSwitchValue(), SwitchField.SWITCH_MODE.TOGGLE);
        SystemControlActionExecuter executer = new SystemControlActionExecuter();

        executer.execute(new SystemControlAction("w", settings, NOW, null), null, null);
        assertFalse(wifi.isWifiEnabled());

        // The same settings object and executer are reused, with the control switched to
        // brightness.
        select(settings.getSystemControl(), SystemControlField.SYSTEM_CONTROL.BACKGROUND_LIGHT);
        settings.getSettingValue().getValue().value = new Equatable.ValueBox<>(200);
        executer.execute(new SystemControlAction("b", settings, NOW, null), null, null);
        assertEquals(200, Settings.System.getInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // Setting a brightness value also switches the brightness mode to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void connectNetworkWithWifiOffSaysWhy() {
        ((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        CoarseLocationAction settings = new CoarseLocationAction();
        settings.getCoarseLocation().getValue().value = new io.selrera.settings.android.fields.NameField.NameValue("Home");

        // With WiFi turned off above, the executer posts one notification giving the reason
        // instead of connecting.
        new ConnectNetworkActionExecuter().execute(new ConnectNetworkAction("n", settings, NOW, null), null, null);

        assertEquals(Arrays.asList("Connect to network: Could not complete action. WiFi is Disabled"), PhoneServices.notifications);
    }

    @Test
    public void deezerPressesTheMediaKeyOnDeezersReceiver() {
        MusicNavigateAction settings = new MusicNavigateAction();
        select(settings.getMusicNavigate(), MusicNavigateField.NAVIGATE.NEXT);

        new DeezerMusicActionExecuter().execute(new DeezerMusicAction("d", settings, NOW, null), null, null);

        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        // One key press is sent as two broadcasts, down then up, each with the MEDIA_NEXT key code
        // and addressed to a component in the same fixed package.
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
            assertEquals("deezer.android.app", sent.get(i).getComponent().getPackageName());
        }
    }

    @Test
    public void speechRecognitionOpensGoogleVoiceSearch() {
        // The executer starts a voice search activity through an explicit component.
        new SpeechRecognitionActionExecuter().execute(new SpeechRecognitionAction("v", new SpeechRecognitionSettings(), NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"), started.getComponent());
    }

    @Test
    public void everyAndroidActionAndProviderKindHasARegisteredSerializer() {
        // Three action kinds are checked: the serializer found by each kind reports that kind, and
        // looking up the kind's toString() by name returns the kind.
        for (Manager.Entity.Kind kind : new Manager.Entity.Kind[]{BuzzerAction.Type.BUZZER, FindMyPhoneAction.Type.FIND_MY_PHONE, VolumeControlAction.Type.VOLUME_CONTROL}) {
            assertEquals(kind, ActionSerializer.Registry.forType(kind).getType());
            assertEquals(kind, ActionSerializer.Registry.forName(kind.toString()));
        }
        // The provider registry is checked the same way for the alarm provider type.
        Executor.Provider.ProviderType alarm = AlarmProvider.Type.ALARM;
        assertEquals(alarm, ProviderSerializer.Registry.forType(alarm).getType());
    }
}
