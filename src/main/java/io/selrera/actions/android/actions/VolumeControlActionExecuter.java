/*
 * Changes the volume of one audio stream chosen by the settings. execute maps the volume type to
 * an AudioManager stream. Depending on the volume action, it then sets a level, steps the volume
 * up or down by one, or mutes, unmutes or toggles mute. setMute picks the mute call by platform
 * version, and no state is kept between executions.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.VolumeTypeField;

public class VolumeControlActionExecuter implements ActionExecuter<VolumeControlAction, VolumeControlActionExecuter.ExecutionState> {
    public static class ExecutionState {

    }

    @Override
    public ExecutionState newState(VolumeControlAction action) {
        return new ExecutionState();
    }

    @Override
    public ExecutionState execute(VolumeControlAction action, ExecutionState state, Executor.Environment environment) {
        // Any type other than SYSTEM, RINGTONE or MEDIA falls through to the voice call stream.
        VolumeTypeField.VOLUME_TYPE type = action.getSettings().getVolumeType().getValue().value.value;
        int stream;
        if (type == VolumeTypeField.VOLUME_TYPE.SYSTEM) {
            stream = AudioManager.STREAM_SYSTEM;
        } else if (type == VolumeTypeField.VOLUME_TYPE.RINGTONE) {
            stream = AudioManager.STREAM_RING;
        } else if (type == VolumeTypeField.VOLUME_TYPE.MEDIA) {
            stream = AudioManager.STREAM_MUSIC;
        } else {
            stream = AudioManager.STREAM_VOICE_CALL;
        }
        AudioManager audioManager = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
        // SET, then DOWN or UP, then MUTE are checked in turn; any other volume action leaves the
        // stream unchanged.
        if (action.getSettings().getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
            // The level is scaled against the stream's maximum with integer division: a maximum of
            // 15 and a level of 7 give 105 / 10 = 10, and a level of 10 gives the maximum. Flags 0
            // request no volume UI.
            audioManager.setStreamVolume(stream, (audioManager.getStreamMaxVolume(stream) * action.getSettings().getVolumeLevel().getValue().value.value) / 10, 0);
        } else if (action.getSettings().getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.DOWN || action.getSettings().getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.UP) {
            int v = audioManager.getStreamVolume(stream);
            // Steps by one index, clamped to 0..maximum: at 0, DOWN stays at 0, and at the
            // maximum, UP stays there.
            audioManager.setStreamVolume(stream, action.getSettings().getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.DOWN ? Math.max(0, v - 1) : Math.min(audioManager.getStreamMaxVolume(stream), v + 1), 0);
        } else if (action.getSettings().getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.MUTE) {
            switch (action.getSettings().getSwitchValue().getValue().value.value) {
                case ON:
                    setMute(true, audioManager, stream);
                    break;
                case OFF:
                    setMute(false, audioManager, stream);
                    break;
                case TOGGLE:
                    // TOGGLE mutes when the stream's volume is above 0 and unmutes when it reads
                    // 0.
                    setMute(audioManager.getStreamVolume(stream) != 0, audioManager, stream);
                    break;
            }
        }
        return state;
    }

    /**
     * From API 23 (M), mute and unmute go through adjustStreamVolume with ADJUST_MUTE or
     * ADJUST_UNMUTE; older versions use setStreamMute. Flags 0 again request no volume UI.
     */
    private void setMute(boolean mute, AudioManager audioManager, int stream) {
        if (mute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_MUTE, 0);
            } else {
                audioManager.setStreamMute(stream, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(stream, false);
            }
        }
    }

    @Override
    public ExecutionState update(VolumeControlAction action, ExecutionState state) {
        return state;
    }

    @Override
    public void terminate(ExecutionState state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return VolumeControlAction.Type.VOLUME_CONTROL;
    }
}
