/*
 * Plays one of thirteen bundled sounds, chosen by the action's select field or at random, and
 * works as a toggle: if execute runs while a sound is playing, it stops that sound and starts no
 * new one. One MediaPlayer is kept in a field of the executer, not in the per-action state, so
 * every action run through the same executer instance shares it. execute releases a finished
 * player before it creates the next one, and terminate stops and releases whatever is held.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import io.selrera.core.events.Equatable;
import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.FartSoundField;
import io.selrera.settings.java.fields.SelectField;

import java.util.Random;

public class PlayFartSoundActionExecuter implements ActionExecuter<PlayFartSoundAction, PlayFartSoundActionExecuter.PlayFartSoundState> {

    /**
     * Null before the first sound and after a stop or release; otherwise it holds the last player
     * created, either still playing or finished.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public Manager.Entity.Kind getType() {
        return PlayFartSoundAction.Type.FART_SOUND;
    }

    @Override
    public PlayFartSoundState newState(PlayFartSoundAction action) {
        return new PlayFartSoundState();
    }

    @Override
    public PlayFartSoundState update(PlayFartSoundAction action, PlayFartSoundState state) {
        return state;
    }

    @Override
    public PlayFartSoundState execute(PlayFartSoundAction action, PlayFartSoundState state, Executor.Environment environment) {
		// Toggle branch: a sound that is playing is stopped and released, and this call does not
		// start another.
		if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		} else {

            // A player whose sound ended on its own is still held here, so it is released before a
            // new one is created.
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
			
			// The field value is unwrapped from a select value, then a scalar, then the enum. Each
			// cast throws ClassCastException if the field holds a different shape.
			FartSoundField.FART_SOUND fartValue = (FartSoundField.FART_SOUND) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getFartSoundField().getValue()).value).value;
            // Stays 0 unless RANDOM is chosen, so for a fixed choice only the enum comparisons
            // below select the sound.
            int randomInt = 0;
			// RANDOM picks one of the 13 sounds below
			if(fartValue == FartSoundField.FART_SOUND.RANDOM){
				 Random randomGenerator = new Random();
			     // nextInt(13) returns 0 to 12, so randomInt is 1 to 13, one value per branch
			     // below. For example, 5 matches the SEMI_DOUBLE branch and plays
			     // action_fart_semi_double.
			     randomInt = randomGenerator.nextInt(13)+1;
			}
            // Stays 0 if no branch matches, and the check below then skips playback entirely.
            int soundId = 0;
			if(fartValue == FartSoundField.FART_SOUND.DOUBLE || randomInt == 1){
			    soundId = R.raw.action_fart_double;
			} else if(fartValue == FartSoundField.FART_SOUND.DOUBLE_MESSY || randomInt == 2){
			    soundId = R.raw.action_fart_double_messy;
			} else if(fartValue == FartSoundField.FART_SOUND.QUADRUPEL || randomInt == 3){
			    soundId = R.raw.action_fart_quadrupel;
			} else if(fartValue == FartSoundField.FART_SOUND.REGULAR || randomInt == 4){
			    soundId = R.raw.action_fart_regular;
			} else if(fartValue == FartSoundField.FART_SOUND.SEMI_DOUBLE || randomInt == 5){
			    soundId = R.raw.action_fart_semi_double;
			} else if(fartValue == FartSoundField.FART_SOUND.SHORT_AND_CLEAN || randomInt == 6){
			    soundId = R.raw.action_fart_short_and_clean;
			} else if(fartValue == FartSoundField.FART_SOUND.SHORT_AND_MESSY || randomInt == 7){
			    soundId = R.raw.action_fart_short_and_messy;
			} else if(fartValue == FartSoundField.FART_SOUND.SMELLY || randomInt == 8){
			    soundId = R.raw.action_fart_smelly;
			} else if(fartValue == FartSoundField.FART_SOUND.STANDARD || randomInt == 9){
			    soundId = R.raw.action_fart_standard;
			} else if(fartValue == FartSoundField.FART_SOUND.BAD_STOMACH || randomInt == 10){
			    // BAD_STOMACH, or a random 10, plays the standard_2 resource rather than a
			    // resource of its own name.
			    soundId = R.raw.action_fart_standard_2;
			} else if(fartValue == FartSoundField.FART_SOUND.TIGHT || randomInt == 11){
			    soundId = R.raw.action_fart_tight;
			} else if(fartValue == FartSoundField.FART_SOUND.TOILET || randomInt == 12){
			    soundId = R.raw.action_fart_toilet;
			} else  if(fartValue == FartSoundField.FART_SOUND.TRIPLE || randomInt == 13){
			    soundId = R.raw.action_fart_triple;
			}
			
			if(soundId != 0){
				// Raise the music volume to at least 60% before playing
				AudioManager audiomanager = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
		        float currentVolume = (float) audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        float maximumVolume = (float) audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        // Example: with a maximum of 15 and a current volume of 8, 8/15 ≈ 0.53 is below
		        // 0.6, so the volume is set to (int)(15 × 0.6) = 9. Flags of 0 request no volume
		        // panel.
		        if (currentVolume / maximumVolume < 0.6F) {
		            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maximumVolume * 0.6F), 0);
		        }

			    // MediaPlayer.create returns a player that is already prepared, so start can be
			    // called right away.
			    mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), soundId);
			    mediaPlayer.start();
            }
		}

        // Set on every call, whether a sound started, was stopped, or nothing matched.
        environment.enabled = true;
        return state;
    }

    @Override
    public void terminate(PlayFartSoundState state) {
		// A playing player is stopped here, and any held player, finished or playing, is released.
		if(mediaPlayer != null)
        {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} 
    }

    /**
     * Empty because the player lives in the executer's field, not in the per-action state.
     */
    public static class PlayFartSoundState {
    }

}
