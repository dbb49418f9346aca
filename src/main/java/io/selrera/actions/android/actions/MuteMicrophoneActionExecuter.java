/*
 * Sets the device microphone mute state from the action's switch setting and plays a short tone
 * announcing the result. execute reads the switch value and changes the mute flag through
 * AudioManager while the audio mode is temporarily in-call. It then puts the previous mode back
 * and plays the mute or unmute raw resource. The state object is empty, so update and terminate do
 * nothing.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;

public class MuteMicrophoneActionExecuter implements ActionExecuter<MuteMicrophoneAction, MuteMicrophoneActionExecuter.MuteMicrophoneState> {
    static public class MuteMicrophoneState {
    }

    @Override
    public MuteMicrophoneState newState(MuteMicrophoneAction action) {
        return new MuteMicrophoneState();
    }

    @Override
    public MuteMicrophoneState execute(MuteMicrophoneAction action, final MuteMicrophoneState state, Executor.Environment environment) {
    	AudioManager audioManager = (AudioManager)Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The current mode is captured first so it can be restored once the mute flag has been
        // changed.
        final int previousMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_CALL);

        int toneId = 0;
        // The switch value is an enum constant unwrapped from the select value, so the comparisons
        // below use identity.
        Object mic = ((Equatable.ScalarValue) ((SelectField.SelectFieldValue)action.getService().getSwitchField().getValue()).value).value;
        // TOGGLE flips the current state: a live microphone is muted and a muted one is unmuted,
        // and each branch picks its own tone.
        if (mic == SwitchField.SWITCH_MODE.TOGGLE) {
            if (!audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(true);
                toneId = R.raw.action_mute_microphone_mute;
            } else {
                // unmute
                audioManager.setMicrophoneMute(false);
                toneId = R.raw.action_mute_microphone_unmute;
            }
        } else {
            // ON mutes the microphone and OFF unmutes it, so the switch names the mute rather than
            // the microphone.
            if (((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getService().getSwitchField().getValue()).value).value == SwitchField.SWITCH_MODE.ON) {
                audioManager.setMicrophoneMute(true);
                toneId = R.raw.action_mute_microphone_mute;
            } else if (((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getService().getSwitchField().getValue()).value).value == SwitchField.SWITCH_MODE.OFF) {
                audioManager.setMicrophoneMute(false);
                toneId = R.raw.action_mute_microphone_unmute;
            }
        }

        // The mode is restored before the player is created, so the tone starts under the original
        // mode rather than in-call.
        audioManager.setMode(previousMode);

        // The player is not kept anywhere; the completion listener releases it once the tone ends.
        final MediaPlayer player = MediaPlayer.create(Android.getInstance().getApplication(), toneId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();

        return state;
    }

    @Override
    public MuteMicrophoneState update(MuteMicrophoneAction action, MuteMicrophoneState state) {
        return state;
    }

    @Override
    public void terminate(MuteMicrophoneState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return MuteMicrophoneAction.Type.MUTE_MICROPHONE;
    }

    private void pressHeadsetHook() {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        Android.getInstance().getApplication().sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
    }

    private void silenceRinger() {
        ((AudioManager)Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
}
