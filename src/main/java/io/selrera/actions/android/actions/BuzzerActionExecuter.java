/*
 * Plays a bundled buzzer sound chosen in the action's settings and works as a toggle: a run while
 * the sound is still playing stops it instead of starting another. The single MediaPlayer field is
 * shared by every run of this executer instance, and it is what links one call to the next. The
 * music stream volume may be raised before a sound starts and is left at that level.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.BuzzerSoundField.BUZZER_SOUND;
import io.selrera.settings.java.fields.SelectField;

public class BuzzerActionExecuter implements ActionExecuter<BuzzerAction, BuzzerActionExecuter.BuzzerActionState> {

	public static class BuzzerActionState {
	}

	/**
	 * Null before the first start and after a stop; otherwise it holds the player from the latest
	 * start, which may have finished.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public BuzzerActionState newState(BuzzerAction action) {
		return new BuzzerActionState();
	}

	@Override
	public BuzzerActionState execute(BuzzerAction action, BuzzerActionState state, Executor.Environment environment) {

		boolean isPlaying;
		try {
			// isPlaying throws IllegalStateException on a player in an invalid state; that case is
			// read as not playing, so a new sound can start.
			isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			isPlaying = false;
		}

		if (mediaPlayer != null && isPlaying) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			// Stays 0 for any sound not listed below, and 0 means neither playback nor a volume
			// change.
			int soundId = 0;

			BUZZER_SOUND buzzerSound = (BUZZER_SOUND) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getBuzzerSound().getValue()).value).value;
			if (buzzerSound == BUZZER_SOUND.AIR_HORN) {
				soundId = R.raw.buzzer_air_horn;
			} else if (buzzerSound == BUZZER_SOUND.BIKE_HORN) {
				soundId = R.raw.buzzer_bikehorn;
			} else if (buzzerSound == BUZZER_SOUND.BUZZER) {
				soundId = R.raw.buzzer_buzzer;
			} else if (buzzerSound == BUZZER_SOUND.DOORBELL) {
				soundId = R.raw.buzzer_doorbell;
			} else if (buzzerSound == BUZZER_SOUND.TEMPLE_BELL) {
				soundId = R.raw.buzzer_temple_bell;
			} else if (buzzerSound == BUZZER_SOUND.TRAIN_HORN) {
				soundId = R.raw.buzzer_trainhorn;
			} else if (buzzerSound == BUZZER_SOUND.SUCCESS) {
				soundId = R.raw.buzzer_success;
			}

			if (soundId != 0) {
				AudioManager audio = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
				float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Raise the music volume to at least 60% so the buzzer is audible
				if (currentVolume / maxVolume < 0.6F) {
					// Example: with a maximum of 15 and a current level of 5 (0.33), the level
					// becomes (int)9.0 = 9. Flag 0 asks for no volume UI.
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.6F), 0);
				}

				// A finished player from an earlier run is released before it is replaced, so its
				// resources are not held.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), soundId);
				mediaPlayer.start();
			}
		}

		return state;
	}

	@Override
	public void terminate(BuzzerActionState state) {

	}

	@Override
	public Manager.Entity.Kind getType() {
		return BuzzerAction.Type.BUZZER;
	}

	@Override
	public BuzzerActionState update(BuzzerAction action, BuzzerActionState state) {
		return state;
	}
}
