/*
 * Runs a launch-shortcut action by turning the stored shortcut intent URI into an Intent and
 * starting it. The state object holds nothing, so newState, update and terminate do no work, and
 * each call returns the state it was given.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.fields.AppIntentField;
import io.selrera.settings.java.fields.SelectField;

public class LaunchShortcutActionExecuter implements ActionExecuter<LaunchShortcutAction, LaunchShortcutActionExecuter.LaunchShortcutState> {
    static public class LaunchShortcutState {}

    @Override
    public LaunchShortcutState newState(LaunchShortcutAction action) {
        return new LaunchShortcutState();
    }

    @Override
    public LaunchShortcutState execute(LaunchShortcutAction action, LaunchShortcutState state, Executor.Environment environment) {
        try {
            // The app field's selected value is an AppIntentValue whose intent string is parsed
            // back into an Intent with no parse flags.
            Intent intent = Intent.parseUri(((AppIntentField.AppIntentValue)((SelectField.SelectFieldValue) action.getService().getAppField().getValue()).value).intent, 0);
            // The activity is started from the application context rather than from an Activity,
            // and Android requires NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Android.getInstance().getApplication().startActivity(intent);
        } catch (Exception e) {}

        return state;
    }

    @Override
    public LaunchShortcutState update(LaunchShortcutAction action, LaunchShortcutState state) {
        return state;
    }

    @Override
    public void terminate(LaunchShortcutState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LaunchShortcutAction.Type.LAUNCH_SHORTCUT;
    }
}
