/*
 * Toggles the camera torch on each execute. When the torch is off, execute opens the camera, turns
 * the torch on and, if a duration is set, schedules a timed switch-off. When it is on, execute
 * switches it off and cancels that timer. The camera, its parameters, the on flag and the timer
 * live on the executer rather than in State, and execute, terminate and the timer task all take
 * the executer's monitor before touching them.
 */
package io.selrera.actions.android.actions;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.ValueField;

import java.io.IOException;
import java.util.concurrent.Future;

public class FlashLightActionExecuter implements ActionExecuter<FlashLightAction, FlashLightActionExecuter.State> {

    public static class State {


    }

    /**
     * True between a successful ledon and the next ledoff; cam and cameraParameters are set during
     * that window.
     */
    private boolean flashActive = false;
    private Camera.Parameters cameraParameters;
    private Camera cam;
    private Future<?> future;

    @Override
    public State newState(FlashLightAction action) {
        return new State();
    }

    @Override
    public synchronized State execute(FlashLightAction action, State state, Executor.Environment environment) {
        // Any failure is swallowed and the state is returned. If ledon throws, flashActive stays
        // false because it is only set after ledon returns.
        try {
            if (flashActive) {
                ledoff();
                flashActive = false;
                if (future != null) {
                    future.cancel(false);
                }
            } else {
                ledon();
                flashActive = true;
                // Turn the light off again after the chosen number of seconds
                if (((ValueField.ValueFieldValue) action.getSettings().getModeField().getValue()).value != null) {
                    // Remembers which camera instance this timer belongs to. A task from an
                    // earlier toggle that was too late to cancel will then not turn off a later
                    // one.
                    final Camera opened = cam;
                    // The delay is the field's integer in seconds times 1000, so a value of 5
                    // schedules the switch-off 5000 ms later.
                    future = Threads.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FlashLightActionExecuter.this) {
                                if (flashActive && cam == opened) {
                                    ledoff();
                                    flashActive = false;
                                }
                            }
                        }
                    }, 1000 * ((Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getSettings().getModeField().getValue()).value).value).intValue());
                }
            }
        } catch (Exception ignored) {
        }
        return state;
    }

    @Override
    public State update(FlashLightAction action, State state) {
        return state;
    }

    @Override
    public synchronized void terminate(State state) {
        if (flashActive) {
            try {
                ledoff();
            } catch (Exception ignored) {
            }
            flashActive = false;
            if (future != null) {
                future.cancel(false);
            }
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlashLightAction.Type.FLASH_LIGHT;
    }

    private void ledon() {
        cam = Camera.open();
        try {
            cameraParameters = cam.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(cameraParameters);
            try {
                // Preview output needs a target, so a texture tied to no display is supplied. An
                // IOException here is ignored and startPreview still runs.
                cam.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException ignored) {
            }
            cam.startPreview();
        } catch (RuntimeException e) {
            // On failure the camera is released and both fields are cleared before the error is
            // passed up to execute.
            cam.release();
            cam = null;
            cameraParameters = null;
            throw e;
        }
    }

    private void ledoff() {
        try {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(cameraParameters);
            cam.stopPreview();
        } catch (Exception ignored) {
        }
        // Release runs even if switching the torch off failed above, and the fields are cleared
        // for the next ledon.
        cam.release();
        cam = null;
        cameraParameters = null;
    }
}
