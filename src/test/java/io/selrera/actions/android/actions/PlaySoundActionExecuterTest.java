/*
 * Runs one play-sound action through two presses under Robolectric. The first press must start
 * playback and raise the music volume; the second must pause the player kept in the action's
 * state.
 */
package io.selrera.actions.android.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import io.selrera.actions.android.PhoneServices;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlaySoundSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Play sound keeps one player per action, prepared from the chosen file before the first press. */
@RunWith(RobolectricTestRunner.class)
public class PlaySoundActionExecuterTest {
    @Test
    public void playsTheChosenFileLoudEnoughAndASecondPressPausesIt() {
        AudioManager audio = (AudioManager) PhoneServices.install().getSystemService(Context.AUDIO_SERVICE);
        // Starts from silence, so the raised level below can only come from the executer.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Every source is reported as 600000 ms long, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        PlaySoundSettings settings = new PlaySoundSettings();
        settings.getAudioFileField().getValue().path = "file:///sdcard/Music/gong.mp3";
        PlaySoundActionExecuter executer = new PlaySoundActionExecuter();
        PlaySoundAction action = new PlaySoundAction("s", settings, new Manager.Duration(), null);
        PlaySoundActionExecuter.PlaySoundState state = executer.newState(action);
        // newState prepares the player; idling the main looper lets preparation finish before the
        // first press.
        shadowOf(Looper.getMainLooper()).idle();
        Executor.Environment press = Executor.Environment.ofTask(new Executor.Environment.TaskInfo("t"));

        executer.execute(action, state, press);
        assertTrue(state.mediaPlayer.isPlaying());
        assertTrue(press.enabled);
        // The expected level is 60% of the maximum, truncated by the cast: a maximum of 15 gives
        // (int) 9.0 = 9.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6F), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        executer.execute(action, state, press);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(state.mediaPlayer).getState());
    }
}
