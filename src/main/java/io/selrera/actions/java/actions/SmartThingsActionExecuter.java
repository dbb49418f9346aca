/*
 * Runs a SmartThings action by reporting the triggering event to the API service rather than
 * calling a device. execute posts the work to the UI thread and returns the unchanged, empty state
 * at once. The posted task reads the environment to tell a Flic button press from a task run.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import org.joda.time.DateTime;

public class SmartThingsActionExecuter implements ActionExecuter<SmartThingsAction, SmartThingsActionExecuter.State> {

    public static class State {
    }

    @Override
    public State newState(SmartThingsAction smartThingsAction) {
        return new State();
    }

    @Override
    public State execute(final SmartThingsAction action, final State state, final Executor.Environment environment) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // Flic: the trigger type becomes the event name, so ON_DOUBLE_CLICK gives
                // double_click, which is sent with the button uuid and the time at which the
                // posted task runs.
                if (environment.type == Executor.Environment.Type.FLIC) {
                    String clickTypeEvent;
                    switch (environment.flicInfo.triggerType) {
                        case ON_CLICK:
                            clickTypeEvent = "click";
                            break;
                        case ON_DOUBLE_CLICK:
                            clickTypeEvent = "double_click";
                            break;
                        case ON_HOLD:
                            clickTypeEvent = "hold";
                            break;
                        // Any other trigger type throws on the UI thread, after execute has
                        // already returned.
                        default:
                            throw new RuntimeException();
                    }
                    API.getInstance().triggerButton(environment.flicInfo.uuid, null, null,
                            null, DateTime.now(), clickTypeEvent, "smartthings");
                } else if (environment.type == Executor.Environment.Type.TASK) {
                    // Task runs send the task id instead of a button and event name; any other
                    // environment type sends nothing.
                    API.getInstance().triggerTask(environment.taskInfo.taskId, null, null,
                            null, DateTime.now(), "smartthings");
                }
            }
        });
        return state;
    }

    @Override
    public void terminate(State state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return SmartThingsAction.Type.SMARTTHINGS;
    }

    @Override
    public State update(SmartThingsAction action, State state) {
        return state;
    }
}
