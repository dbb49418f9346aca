/*
 * Sends a broadcast intent named by the constants below, carrying the URI stored in the action's
 * device field. All the work happens in execute; the state carries nothing and terminate does
 * nothing.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedRemoteActionExecuter implements ActionExecuter<UnifiedRemoteAction, UnifiedRemoteActionExecuter.ExecutionState> {

    private static final Logger logger = LoggerFactory.getLogger(UnifiedRemoteActionExecuter.class);

    /**
     * Broadcast action and extra names; a receiver matches them as exact strings, so their values
     * must stay as they are.
     */
    public static final String ACTION_URI_SEND = "com.unifiedremote.ACTION_URI_SEND";
    public static final String ACTION_URI_CONFIGURE = "com.unifiedremote.ACTION_URI_CONFIGURE";
    public static final String EXTRA_URI = "com.unifiedremote.EXTRA_URI";

    public static class ExecutionState {

    }

    @Override
    public ExecutionState newState(UnifiedRemoteAction action) {
        return new ExecutionState();
    }

    @Override
    public ExecutionState execute(UnifiedRemoteAction action, ExecutionState state, Executor.Environment environment) {
        // The URI comes from the device field, not from the enabled field.
        String uri = action.getSettings().getDeviceField().getValue().uri;
        try {
            // Sent through the application context as an implicit broadcast. Any exception is
            // logged with an empty message and swallowed, so execute still returns the state.
            Android.getInstance().getApplication().sendBroadcast(new Intent(ACTION_URI_SEND).putExtra(EXTRA_URI, uri));
        } catch (Exception e) {
            logger.error("", e);
        }
        return state;
    }

    @Override
    public ExecutionState update(UnifiedRemoteAction action, ExecutionState state) {
        return null;
    }

    @Override
    public void terminate(ExecutionState state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnifiedRemoteAction.Type.UNIFIED_REMOTE;
    }
}
