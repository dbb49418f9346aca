package io.selrera.actions.android;

import static org.junit.Assert.assertEquals;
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
import io.selrera.settings.android.actions.BuzzerAction2;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One job of each Android action kind, run through its executer on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public class AndroidActionsTest {
    private static final Manager.Duration NOW = new Manager.Duration();

    private Application application;
    private AudioManager audio;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        application = PhoneServices.install();
        audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static <T> void select(io.selrera.settings.java.fields.SelectField<?, Equatable.ScalarValue<T>> field, T value) {
        field.getValue().value = new Equatable.ScalarValue<>(value);
    }

    @Test
    public void buzzerRaisesTheMusicVolumeAndPlaysItsSound() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        BuzzerAction2 settings = new BuzzerAction2();
        select(settings.getBuzzerSound(), BuzzerSoundField.BUZZER_SOUND.AIR_HORN);

        new BuzzerActionExecuter().execute(new BuzzerAction("b", settings, NOW, null), new BuzzerActionExecuter.BuzzerActionState(), null);

        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6F), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, players.size());
        assertEquals(R.raw.buzzer_air_horn, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void volumeControlSetsTheChosenStreamToItsLevel() {
        VolumeAction settings = new VolumeAction();
        select(settings.getVolumeAction(), VolumeActionField.VOLUME_ACTION.SET);
        select(settings.getVolumeType(), VolumeTypeField.VOLUME_TYPE.RINGTONE);
        settings.getVolumeLevel().getValue().value = new Equatable.ValueBox<>(5);

        new VolumeControlActionExecuter().execute(new VolumeControlAction("v", settings, NOW, null), null, null);

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) * 5 / 10, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void muteMicrophoneToggleMutesAndPlaysTheMuteTone() {
        SwitchRequirement settings = new SwitchRequirement();
        select(settings.getSwitchField(), SwitchField.SWITCH_MODE.TOGGLE);

        new MuteMicrophoneActionExecuter().execute(new MuteMicrophoneAction("m", settings, NOW, null), null, null);

        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.raw.action_mute_microphone_mute, shadowOf(players.get(0)).getSourceResId());
    }

    @Test
    public void launchApplicationStartsThePackagesLauncherActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.example.notes";
        activity.name = "com.example.notes.Main";
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(new ComponentName(activity.packageName, activity.name));
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), filter(launcher));
        ListAppRequirement settings = new ListAppRequirement();
        settings.getAppListField().getValue().value = new AppInfoField.AppInfoData("com.example.notes", "Notes");

        new LaunchApplicationActionExecuter().execute(new LaunchApplicationAction("l", settings, NOW, null), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static IntentFilter filter(Intent intent) {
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
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/"), started.getData());
    }

    @Test
    public void findMyPhoneShowsItsScreenRingsAtFullAlarmVolumeAndVibrates() {
        FindMyPhoneRequirement settings = new FindMyPhoneRequirement();
        select(settings.getFindMyPhoneSoundField(), FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.SIREN);

        new FindMyPhoneActionExecuter().execute(new FindMyPhoneAction("f", settings, NOW, null), null, null);

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(FindMyPhoneActionExecuter.FindMyPhoneActionView.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FindMyPhoneActionExecuter.FindMyPhoneActionView.class, started).setup();
        assertNotNull(FindMyPhoneActionExecuter.FindMyPhoneActionView.activity);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void alarmProviderSchedulesAnActivatedAlarmWithTheAlarmManager() {
        AlarmProviderExecuter executer = new AlarmProviderExecuter();
        executer.saveAlarm(new AlarmProvider.AlarmConfiguration("a1", "Morning", 7, 30, new ArrayList<>(Arrays.asList(AlarmProvider.AlarmConfiguration.DAY.values())),
                true, 1f, 0, 0, 0, 0, null, null, true, false, new ArrayList<>(), false, false));

        executer.setAlarm("a1", false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(executer.getProvider().getData().alarms.get("a1").getTriggerTime(), next.getTriggerAtMs());
    }

    @Test
    public void everyAndroidActionAndProviderKindHasARegisteredSerializer() {
        for (Manager.Entity.Kind kind : new Manager.Entity.Kind[]{BuzzerAction.Type.BUZZER, FindMyPhoneAction.Type.FIND_MY_PHONE, VolumeControlAction.Type.VOLUME_CONTROL}) {
            assertEquals(kind, ActionSerializer.Registry.forType(kind).getType());
            assertEquals(kind, ActionSerializer.Registry.forName(kind.toString()));
        }
        Executor.Provider.ProviderType alarm = AlarmProvider.Type.ALARM;
        assertEquals(alarm, ProviderSerializer.Registry.forType(alarm).getType());
    }
}
