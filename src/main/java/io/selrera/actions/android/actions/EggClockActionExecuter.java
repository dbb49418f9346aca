/*
 * A kitchen timer driven by presses. When idle, a press picks a duration from the settings, raises
 * the music volume if needed, starts a looping tick sound and schedules a switch to a ring sound.
 * A press while ticking or ringing stops the sound and cancels the timer, so presses switch
 * between start and stop. Players, timer and flags live in the per-action EggClockState. terminate
 * must run to release the players.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.EggClockTimeField;

import java.io.IOException;
import java.util.concurrent.Future;

public class EggClockActionExecuter implements ActionExecuter<EggClockAction, EggClockActionExecuter.EggClockState> {

    @Override
    public EggClockState newState(EggClockAction data) {
        return new EggClockState();
    }

    @Override
    public EggClockState update(EggClockAction data, EggClockState state) {
        return state;
    }

    @Override
    public EggClockState execute(final EggClockAction data, final EggClockState state, Executor.Environment environment) {
        // Players are created on first use and kept in the state, so later presses reuse them.
        if (state.tickingPlayer == null) {
            state.tickingPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_egg_timer_ticking);
            state.tickingPlayer.setLooping(true);
        }
        if (state.ringingPlayer == null) {
            state.ringingPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_egg_timer_ringing);
            state.ringingPlayer.setLooping(false);
        }

        // Ringing stays true after the one-shot ring sound ends. A press after that only clears
        // the flag, and the press after it starts a new timer.
        if (!state.ticking && !state.ringing) {

            Manager.Duration duration;
            EggClockTimeField.EGG_CLOCK_TIME eggClockTime = data.getService().getEggClockTime().getValue().value.value;
            if (eggClockTime == EggClockTimeField.EGG_CLOCK_TIME.SOFT_BOILED_EGG) {
                // Fixed presets: 2:00, 4:30, 8:00 and 20:00 in minutes and seconds. CUSTOM uses
                // the count field instead.
                duration = new Manager.Duration(2, 0, 0, true);
            }
            else if (eggClockTime == EggClockTimeField.EGG_CLOCK_TIME.MEDIUM_BOILED_EGG) {
                duration = new Manager.Duration(4, 30, 0, true);
            }
            else if (eggClockTime == EggClockTimeField.EGG_CLOCK_TIME.HARD_BOILED_EGG) {
                duration = new Manager.Duration(8, 0, 0, true);
            }
            else if (eggClockTime == EggClockTimeField.EGG_CLOCK_TIME.POTATOES) {
                duration = new Manager.Duration(20, 0, 0, true);
            }
            else if (eggClockTime == EggClockTimeField.EGG_CLOCK_TIME.CUSTOM) {
                duration = new Manager.Duration(data.getService().getCountField().getValue().minutes, data.getService().getCountField().getValue().seconds, data.getService().getCountField().getValue().milliSeconds, true);
            }
            else {
                // An unknown choice gives a zero duration, so the ring starts almost at once.
                duration = new Manager.Duration(0, 0, 0, true);
            }

            AudioManager audioManager = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);

            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The volume is raised to at least 60% of the maximum. With a maximum of 15 and a
            // current level of 6, 0.4 is below 0.6, so the level becomes (int)(9.0) = 9.
            if (currentVolume / maxVolume < 0.6f) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(0.6f * maxVolume), 0);
            }

            state.tickingPlayer.start();
            state.ticking = true;
            // The scheduled task flips the flags from ticking to ringing before touching the
            // players, so a press arriving meanwhile takes the stop branch.
            state.future = Threads.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    state.ticking = false;
                    state.ringing = true;
                    try {
                        state.tickingPlayer.stop();
                        // A MediaPlayer must be prepared again after stop before it can be
                        // started, which keeps the tick player ready for the next timer.
                        state.tickingPlayer.prepare();
                        state.ringingPlayer.start();
                    }
                    catch (IOException e) {

                    }
                }
            }, duration.toMillis());
        }
        else {
            // Cancelling without interrupting stops a switch to ringing that has not started yet;
            // a switch already running still finishes.
            if (state.ticking) {
                if (state.tickingPlayer.isPlaying()) {
                    try {
                        state.tickingPlayer.stop();
                        state.tickingPlayer.prepare();
                    } catch (IOException e) {

                    }
                }
                if (state.future != null) {
                    state.future.cancel(false);
                }
                state.ticking = false;
            }
            if (state.ringing) {
                if (state.ringingPlayer.isPlaying()) {
                    try {
                        state.ringingPlayer.stop();
                        state.ringingPlayer.prepare();
                    } catch (IOException e) {

                    }
                }
                state.ringing = false;
            }
        }

        return state;
    }

    @Override
    public void terminate(EggClockState state) {
        // The timer has to be cancelled before the players are released, or the scheduled task
        // could use a released player.
        if (state.ticking) {
            state.future.cancel(false);
            state.tickingPlayer.stop();
            state.ticking = false;
        }
        if (state.ringing) {
            state.ringingPlayer.stop();
            state.ringing = false;
        }
        if (state.tickingPlayer != null) {
            state.tickingPlayer.release();
            state.tickingPlayer = null;
        }
        if (state.ringingPlayer != null) {
            state.ringingPlayer.release();
            state.ringingPlayer = null;
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return EggClockAction.Type.EGG_CLOCK;
    }

    /**
     * One state object per action, so each egg clock action has its own players, timer and flags.
     */
    public static class EggClockState {
        private MediaPlayer tickingPlayer;
        private MediaPlayer ringingPlayer;
        private Future<?> future;
        private boolean ticking = false;
        private boolean ringing = false;
    }
}
