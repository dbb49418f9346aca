/*
 * Runs the Zapier action for Flic button presses and turns each press into a trigger call that
 * subclasses implement in triggerZapier. The press kind is mapped to a text trigger name. When the
 * settings ask for location, the GPS service is consulted first so that coordinates can be
 * attached. If no GPS instance exists, or no location is requested, the trigger is sent at once
 * with null coordinates. Other environment types do nothing.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

public abstract class ZapierActionExecuter implements ActionExecuter<ZapierAction, ZapierActionExecuter.ZapierActionState> {

    public static class ZapierActionState {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ZapierAction.Type.ZAPIER;
    }

    @Override
    public ZapierActionState newState(ZapierAction actionInfo) {
        return new ZapierActionState();
    }

    @Override
    public void terminate(ZapierActionState zapierActionState) {
    }

    @Override
    public ZapierActionState update(ZapierAction actionInfo, ZapierActionState state) {
        return state;
    }

    @Override
    public ZapierActionState execute(final ZapierAction actionInfo, ZapierActionState state, final Executor.Environment env) {
        // Every branch below reads env.flicInfo, so the trigger is sent only for FLIC
        // environments; any other type returns the state untouched.
        if (env.type == Executor.Environment.Type.FLIC) {
            if (actionInfo.getSettings().getLocationNeededField().getValue().value) {
                GPS instance = GPS.getInstance();
                if (instance != null) {
                    // Only onLocationLost acts; the found and update callbacks are empty. The
                    // triggered flag belongs to this listener, so it sends at most one trigger
                    // however often the callback runs.
                    instance.startListening(new GPS.GpsListener() {
                        private boolean triggered = false;

                        @Override public void onLocationFound(GPS.Location2 location2) {
                        }

                        @Override public void onLocationUpdate(final GPS.Location2 location2) {
                        }

                        @Override public void onLocationLost(final GPS.Location2 location2) {
                            // The decision is moved onto the Threads executor instead of running
                            // inside the GPS callback.
                            Threads.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first fix triggers: with coordinates when its
                                    // accuracy is below 50, otherwise without them and with a
                                    // notification.
                                    if (location2.getAccuracy() < 50 && !triggered) {
                                        triggered = true;
                                        triggerZapier(env.flicInfo.uuid, ZapierActionExecuter.toString(env.flicInfo.triggerType), location2.getLongitude(), location2.getLatitude());
                                    } else if (!triggered) {
                                        triggered = true;
                                        triggerZapier(env.flicInfo.uuid, ZapierActionExecuter.toString(env.flicInfo.triggerType), null, null);
                                        Notify.getInstance().showNotification("Zapier", "GPS position not available");
                                    }
                                }
                            });
                        }
                    }, 10 * 1000);
                } else {
                    // With no GPS service the press is still sent without coordinates, and a
                    // notification tells the user why.
                    triggerZapier(env.flicInfo.uuid, toString(env.flicInfo.triggerType), null, null);
                    Notify.getInstance().showNotification("Zapier", "GPS position not available");
                }
            } else {
                triggerZapier(env.flicInfo.uuid, toString(env.flicInfo.triggerType), null, null);
            }
        }
        return state;
    }

    /**
     * Maps the press kind to the trigger name sent onward; for example, ON_DOUBLE_CLICK becomes
     * "double_click". Any other kind throws a RuntimeException to the caller.
     */
    private static String toString(Executor.FlicButton.TriggerType type) {
        switch (type) {
            case ON_HOLD: return "hold";
            case ON_CLICK: return "click";
            case ON_DOUBLE_CLICK: return "double_click";
            default: throw new RuntimeException();
        }
    }

    /**
     * Sends one trigger. Longitude and latitude are both null when no usable fix is known, and
     * each subclass chooses the API call that receives it.
     */
    protected abstract void triggerZapier(String id, String trigger, Double longitude, Double latitude);

}
