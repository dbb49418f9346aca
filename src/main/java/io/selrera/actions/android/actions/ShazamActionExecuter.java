/*
 * Starts Shazam's tagging screen with an intent when some installed activity can handle it, and
 * otherwise posts a notification; it keeps no state between runs.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import java.util.List;

public class ShazamActionExecuter implements ActionExecuter<ShazamAction, ShazamActionExecuter.State> {

    @Override
    public State newState(ShazamAction action) {
        return new State();
    }

    @Override
    public State execute(final ShazamAction action, State state, Executor.Environment environment) {
        Intent intent = new Intent("com.shazam.android.intent.actions.START_TAGGING");
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a handler first avoids startActivity throwing ActivityNotFoundException
        // when nothing can take the intent.
        List<ResolveInfo> resInfo = io.selrera.core.android.services.Android.getInstance().getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            io.selrera.core.android.services.Android.getInstance().getApplication().startActivity(intent);
        }
        else {
            Notify.getInstance().showNotification("Shazam", "Shazam doesn't seem to be installed");
        }
        return state;
    }

    public static class State {
    }

    @Override
    public void terminate(State state) {

    }

    @Override
    public State update(ShazamAction action, State state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ShazamAction.Type.SHAZAM;
    }
}
