/*
 * Triggers a remote flow when the action runs, optionally sending a GPS position with it. When
 * fine location is enabled and a GPS service exists, execute starts a listener, passing 10000 to
 * startListening, and the first usable callback triggers the flow once. Otherwise the flow is
 * triggered at once without coordinates. triggerFlow routes by environment: a Flic press goes to
 * triggerFlowButton with the button uuid and a press-style string, and anything else goes to
 * triggerFlowTask with the task id. Subclasses supply those two calls.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

public abstract class FlowActionExecuter implements ActionExecuter<FlowAction, FlowActionExecuter.FlowState> {
    /**
     * longitude and latitude are both null when no position is sent, and pressStyle is hold,
     * double_click or click.
     */
    protected abstract void triggerFlowButton(String id, String pressStyle, Double longitude, Double latitude);

    protected abstract void triggerFlowTask(String id, Double longitude, Double latitude);

    public static class FlowState {
    }

    @Override
    public FlowState newState(FlowAction action) {
        return new FlowState();
    }

    @Override
    public FlowState execute(final FlowAction action, FlowState state, final io.selrera.core.java.services.Executor.Environment environment) {
        // When this flag is false, no location is sought and the flow fires right away.
        if (action.getService().getFineLocation().getValue().value) {
            GPS gps = GPS.getInstance();
            if (gps != null) {
                gps.startListening(new GPS.GpsListener() {
                    // the flow is triggered at most once per execution
                    private boolean triggered = false;

                    @Override
                    public void onLocationFound(final GPS.Location2 loc) {
                        // The check and set of triggered run inside the task submitted to Threads,
                        // not in the GPS callback itself.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (!triggered) {
                                    triggered = true;
                                    // A position is used only if its accuracy is under 50.
                                    // Accuracy 30, for example, sends the coordinates, while 80 or
                                    // a null location triggers without them and shows a
                                    // notification.
                                    if (loc != null && loc.getAccuracy() < 50) {
                                        triggerFlow(environment, loc.getLongitude(), loc.getLatitude());
                                    } else {
                                        triggerFlow(environment, null, null);
                                        Notify.getInstance().showNotification("Flow", "GPS position not available");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLocationLost(final GPS.Location2 loc) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A lost location triggers with its coordinates only if accuracy
                                // is under 50. Otherwise it neither triggers nor notifies, which
                                // leaves the trigger to a later callback.
                                if (loc.getAccuracy() < 50 && !triggered) {
                                    triggered = true;
                                    triggerFlow(environment, loc.getLongitude(), loc.getLatitude());
                                }
                            }
                        });
                    }

                    // Updates are ignored; only found and lost events can trigger the flow.
                    @Override
                    public void onLocationUpdate(GPS.Location2 loc) {
                    }
                }, 10000);

            } else {
                // With no GPS service available, the flow fires at once without a position and the
                // user is told why.
                triggerFlow(environment, null, null);
                Notify.getInstance().showNotification("Flow", "GPS position not available");
            }
        } else {
            triggerFlow(environment, null, null);
        }
        return state;
    }

    private void triggerFlow(io.selrera.core.java.services.Executor.Environment environment, Double longitude, Double latitude) {
        // flicInfo is read only for FLIC environments; every other environment type is expected to
        // carry taskInfo.
        if (environment.type == io.selrera.core.java.services.Executor.Environment.Type.FLIC) {
            triggerFlowButton(environment.flicInfo.uuid, toString(environment.flicInfo.triggerType), longitude, latitude);
        } else {
            triggerFlowTask(environment.taskInfo.taskId, longitude, latitude);
        }
    }

    /**
     * Turns the press type into the string sent to the server. Any other value throws
     * RuntimeException, which propagates out of triggerFlow.
     */
    private static String toString(io.selrera.core.java.services.Executor.FlicButton.TriggerType type) {
        switch (type) {
            case ON_HOLD:
                return "hold";
            case ON_DOUBLE_CLICK:
                return "double_click";
            case ON_CLICK:
                return "click";
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public FlowState update(FlowAction action, FlowState state) {
        return state;
    }

    @Override
    public void terminate(FlowState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlowAction.Type.FLOW;
    }
}
