/*
 * Runs a countdown that has to be restarted by repeated triggers. The first execute schedules a
 * task that, once the sleep time passes, disconnects a button entry looked up from the settings'
 * time value and clears the bookkeeping. Each later execute cancels the pending task and schedules
 * it again. After a set number of restarts, it instead plays a buzzer and resets without
 * disconnecting anything. The task and execute share the fields and both lock on the executer
 * itself.
 */
package io.selrera.actions.android.actions;

import android.media.MediaPlayer;

import io.selrera.actions.android.R;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.services.android.AndroidNotifications;

import java.util.concurrent.Future;

public class DeadMansGripActionExecuter implements ActionExecuter<DeadMansGripAction, DeadMansGripActionExecuter.DeadMansGripState> {
    /**
     * Held by the executer and not by DeadMansGripState, so every action run through this one
     * executer instance shares this countdown.
     */
    private Future<?> future;
    private Runnable runnable;
    private int numberOfReschedules = 0;

    @Override
    public DeadMansGripState newState(DeadMansGripAction data) {
        return new DeadMansGripState();
    }

    @Override
    public DeadMansGripState update(DeadMansGripAction data, DeadMansGripState state) {
        return state;
    }

    @Override
    public synchronized DeadMansGripState execute(final DeadMansGripAction data, final DeadMansGripState state, final Executor.Environment environment) {

        // A null runnable means no countdown is running, so this call starts a fresh one.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {

                    // Takes the same lock as execute, so a reset here cannot interleave with a
                    // reschedule.
                    synchronized (DeadMansGripActionExecuter.this) {
                        Executor.ButtonEntry buttonEntry = Executor.getInstance().getButtonEntry(data.getService().getTimeValue().getValue().value.value);
                        if (buttonEntry != null) {
                            Executor.getInstance().disconnectButton(buttonEntry.uuid);
                        }
                        runnable = null;
                        future = null;
                        numberOfReschedules = 0;
                    }
                }
            };
            future = Threads.getInstance().schedule(runnable, getSleepTime(data));
        } else {
            if (future == null) {
                return state;
            }
            // A false from cancel with no cancellation means the task has already run or is
            // running, so this trigger is ignored.
            if (!future.cancel(false) && !future.isCancelled()) {
                return state;
            }
            // With no snooze value the limit is effectively unlimited. With snooze 3, loopCount
            // drops to 2, so the second and third triggers reschedule (counter 0→1→2) and the
            // fourth plays the buzzer.
            int loopCount = ( data.getService().getSnoozeValue().getValue().value == null ? 99999999 : (int)data.getService().getSnoozeValue().getValue().value.value);
            if (numberOfReschedules < --loopCount) {
                numberOfReschedules++;
                future = Threads.getInstance().schedule(runnable, getSleepTime(data));
            } else {
                // The countdown was cancelled above, so this path plays the sound and resets the
                // fields without disconnecting the button.
                MediaPlayer player = MediaPlayer.create(AndroidNotifications.getInstance().getApplication(), R.raw.buzzer_success);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Frees the player once the sound has finished, so it is never kept after
                        // playback.
                        mp.release();
                    }
                });
                player.start();
                runnable = null;
                future = null;
                numberOfReschedules = 0;
            }

        }

        return state;
    }

    @Override
    public void terminate(DeadMansGripState state) {
        // Cancels without interrupting. runnable and the counter keep their values.
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return DeadMansGripAction.Type.DEAD_MANS_GRIP;
    }

    private long getSleepTime(DeadMansGripAction data) {
        // Sleep time is built from the minutes, seconds and milliseconds of the settings' count
        // field.
        return new Manager.Duration(data.getService().getCountField().getValue().minutes, data.getService().getCountField().getValue().seconds, data.getService().getCountField().getValue().milliSeconds, true).toMillis();
    }

    public static class DeadMansGripState {
    }
}
