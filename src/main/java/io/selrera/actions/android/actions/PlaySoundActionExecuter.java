/*
 * Plays a user-chosen audio file for a PLAY_SOUND action, with one MediaPlayer per action held in
 * its PlaySoundState. newState builds and prepares the player only when the file field is valid;
 * if the field is invalid or preparation fails, the player is null. execute then either pauses a
 * playing sound or restarts it from the beginning, and terminate stops and releases the player.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaySoundActionExecuter implements ActionExecuter<PlaySoundAction, PlaySoundActionExecuter.PlaySoundState> {
    private static final Logger logger = LoggerFactory.getLogger(PlaySoundActionExecuter.class);

    @Override
    public Manager.Entity.Kind getType() {
        return PlaySoundAction.Type.PLAY_SOUND;
    }

    @Override
    public PlaySoundState newState(PlaySoundAction action) {
        final PlaySoundState state = new PlaySoundState();

        // An invalid file gives a state with a null player, and execute treats that as nothing to
        // play.
        if(!action.getService().getAudioFileField().isValid())
            return state;

        state.mediaPlayer = new MediaPlayer();
        try {
            // Looping and the data source are set only here. update returns the state unchanged,
            // so a later change to the settings does not reach an existing player.
            state.mediaPlayer.setLooping(action.getService().getLoopField().getValue().value);
            state.mediaPlayer.setDataSource(Android.getInstance().getApplication(), Uri.parse(action.getService().getAudioFileField().getValue().path));
            // Preparation completes before newState returns, so the file is ready for execute. If
            // an IOException is thrown, the error is logged and the player is released.
            state.mediaPlayer.prepare();
        } catch(IOException e) {
            logger.error("", e);
            state.mediaPlayer.release();
            state.mediaPlayer = null;
        }

        return state;
    }

    @Override
    public PlaySoundState update(PlaySoundAction action, final PlaySoundState state) {
        return state;
    }

    @Override
    public PlaySoundState execute(PlaySoundAction action, final PlaySoundState state, Executor.Environment environment) {
        // Covers an invalid file and a failed preparation. In this case environment.enabled is
        // left untouched, unlike the other paths.
        if(state.mediaPlayer == null) return state;

        // Toggle: a playing sound pauses. Otherwise playback restarts from position 0, so a paused
        // sound does not resume where it stopped.
        if(state.mediaPlayer.isPlaying()) {
            try {
                state.mediaPlayer.pause();
            } catch (Exception e) {
            }
        } else {
            try {
				// Raise the music volume to at least 60% before playing
				AudioManager audiomanager = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
                // Example: with a maximum of 15 and a current volume of 6, 6/15 = 0.4 is below
                // 0.6, so the volume is raised to (int)(15 × 0.6) = 9.
                float currentVolume = (float) audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maximumVolume = (float) audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume / maximumVolume < 0.6F) {
                    audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maximumVolume * 0.6F), 0);
                }

                state.mediaPlayer.seekTo(0);
                state.mediaPlayer.start();
            } catch (Exception e) {
                logger.error("", e);
                // Any failure while adjusting the volume, seeking or starting shows a notification
                // keyed by the PLAY_ERROR name as a string.
                Notify.getInstance().showNotification("PlaySoundAction", "PlaySoundAction.Notification.PLAY_ERROR");
            }
        }
        // Reached after a pause, a successful play, or a failed play.
        environment.enabled = true;

        return state;
    }

    @Override
    public void terminate(PlaySoundState state) {
        // A playing player is stopped, and any existing player is released.
        if(state.mediaPlayer != null) {
            if(state.mediaPlayer.isPlaying())
                state.mediaPlayer.stop();
            state.mediaPlayer.release();
            state.mediaPlayer = null;
        }
    }

    public static class PlaySoundState {
        /**
         * Null when the file is invalid, when preparation failed, or after terminate.
         */
        MediaPlayer mediaPlayer;
    }

}
