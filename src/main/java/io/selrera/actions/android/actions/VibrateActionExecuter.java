/*
 * Starts or stops a repeating vibration each time the action executes. The on/off flag and the
 * pending stop task are fields of the executer, not of ExecutionState, so every execution handled
 * by one executer instance shares them. A second execute while vibrating therefore stops the
 * vibration instead of starting another. A task scheduled at start ends the vibration after the
 * configured duration, and terminate cancels both that task and the vibration.
 */
package io.selrera.actions.android.actions;

import android.content.Context;
import android.os.Vibrator;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import java.util.concurrent.Future;

public class VibrateActionExecuter implements ActionExecuter<VibrateAction, VibrateActionExecuter.ExecutionState> {
    /**
     * Set true when vibration starts, and false when execute, the scheduled task or terminate
     * stops it.
     */
    private boolean isVibrating = false;
    /**
     * The pending stop task from the latest start; execute and terminate cancel it.
     */
    private Future<?> future;

    public static class ExecutionState {

    }

    @Override
    public ExecutionState newState(VibrateAction action) {
        return new ExecutionState();
    }

    @Override
    public ExecutionState execute(final VibrateAction action, ExecutionState state, Executor.Environment environment) {
        final Vibrator vibrator = (Vibrator) Android.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Devices with no vibrator, or no vibrator service, skip the action and keep the state.
        if (vibrator != null && vibrator.hasVibrator()) {
            if (isVibrating) {
                // The scheduled stop is cancelled first so it cannot fire later and end a
                // vibration started afterwards.
                if (future != null && !future.isCancelled())
                    future.cancel(true);
                vibrator.cancel();
                isVibrating = false;
            } else {
                // The configured duration is multiplied by 1000 below, so a value of 5 passes 5000
                // to schedule. A null value starts nothing.
                Integer v = action.getSettings().getValueField().getValue().value.value;
                if (v != null) {
                    future = Threads.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            vibrator.cancel();
                            isVibrating = false;
                        }
                    }, v * 1000);
                    // Off and on times in milliseconds: no delay, 500 on, 500 off. Repeat index 0
                    // loops the pattern until cancel is called, so only the scheduled task, a
                    // second execute or terminate ends it.
                    long[] pattern = {0, 500, 500};
                    vibrator.vibrate(pattern, 0);
                    isVibrating = true;
                }
            }
        }
        return state;
    }

    @Override
    public ExecutionState update(VibrateAction action, ExecutionState state) {
        return state;
    }

    @Override
    public void terminate(ExecutionState state) {
        Vibrator vibrator = (Vibrator) Android.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Any pending stop is cancelled even when nothing is vibrating; vibrator.cancel runs
            // only when the flag says a vibration is on.
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
            }
            if (isVibrating) {
                vibrator.cancel();
                isVibrating = false;
            }
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VibrateAction.Type.VIBRATE;
    }
}
