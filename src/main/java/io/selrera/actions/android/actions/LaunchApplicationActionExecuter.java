/*
 * Opens another installed app chosen in the action's settings. execute reads the package name from
 * the selected app entry and posts a task through Android.post; that task gets the package's
 * launch intent from the package manager and starts it. execute returns before the launch happens.
 * Failures are logged and do not reach the caller, and update and terminate do nothing with the
 * empty state.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.java.fields.SelectField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchApplicationActionExecuter implements ActionExecuter<LaunchApplicationAction, LaunchApplicationActionExecuter.LaunchState> {
    private static final Logger logger = LoggerFactory.getLogger(LaunchApplicationActionExecuter.class);

    @Override
    public LaunchApplicationActionExecuter.LaunchState newState(LaunchApplicationAction entity) {
        return new LaunchState();
    }

    @Override
    public LaunchApplicationActionExecuter.LaunchState execute(LaunchApplicationAction action, final LaunchApplicationActionExecuter.LaunchState state, Executor.Environment env) {
        // Read on the calling thread and captured as final, so the posted task uses the selection
        // made at execute time.
        final String packageName = ((AppInfoField.AppInfoData) ((SelectField.SelectFieldValue) action.getService().getAppListField().getValue()).value).packageName;

        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                try {
                    // getLaunchIntentForPackage returns null for a package that is not installed
                    // or has no launch activity. The next call then throws, and the exception is
                    // caught below.
                    Intent i = Android.getInstance().getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Android.getInstance().getApplication().startActivity(i);
                } catch (Exception e) {
                    logger.error("Could not launch application " + packageName, e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

            }
        });

        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LaunchApplicationAction.Type.LAUNCH_APPLICATION;
    }

    @Override
    public void terminate(LaunchApplicationActionExecuter.LaunchState state) {

    }

    @Override
    public LaunchApplicationActionExecuter.LaunchState update(LaunchApplicationAction entity, LaunchApplicationActionExecuter.LaunchState state) {
        return state;
    }

    public static class LaunchState {

    }
}
