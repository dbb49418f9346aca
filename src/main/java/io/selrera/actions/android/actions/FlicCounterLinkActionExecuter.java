/*
 * Executer that launches a separate installed app when a FLIC_COUNTER_LINK action runs. execute
 * posts the launch as a service task and returns the unchanged state straight away, so a failed
 * launch is only logged from inside that task. update and terminate have no work.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlicCounterLinkActionExecuter implements ActionExecuter<FlicCounterLinkAction, FlicCounterLinkActionExecuter.State> {
    private static final Logger logger = LoggerFactory.getLogger(FlicCounterLinkActionExecuter.class);

    public static class State {


    }

    @Override
    public State newState(FlicCounterLinkAction action) {
        return new State();
    }

    @Override
    public State execute(FlicCounterLinkAction action, State state, Executor.Environment environment) {
        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                try {
                    // getLaunchIntentForPackage returns null if the named package is not
                    // installed. The addFlags call then throws, and the catch below logs the
                    // failure.
                    Intent intent = Android.getInstance().getApplication().getPackageManager().getLaunchIntentForPackage("io.selrera.apps.fliccounter");
                    // This flag is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Android.getInstance().getApplication().startActivity(intent);
                } catch (Exception e) {
                    logger.error("Could not launch the app", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
        // Returns before the posted launch has run.
        return state;
    }

    @Override
    public State update(FlicCounterLinkAction action, State state) {
        return state;
    }

    @Override
    public void terminate(State state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlicCounterLinkAction.Type.FLIC_COUNTER_LINK;
    }
}
