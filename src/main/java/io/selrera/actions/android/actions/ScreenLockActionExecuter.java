/*
 * Handles the screen-lock action by posting a notification that says the action has been removed,
 * on every execute. The state is an empty class, and terminate and update do nothing.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

public class ScreenLockActionExecuter implements ActionExecuter<ScreenLockAction, ScreenLockActionExecuter.ScreenLockState> {
    @Override
    public ScreenLockState newState(ScreenLockAction action) {
        return new ScreenLockState();
    }

    @Override
    public ScreenLockState execute(ScreenLockAction action, ScreenLockState state, Executor.Environment environment) {
        // Posts one notification per run and returns the passed state unchanged.
        Notify.getInstance().showNotification("Lock Screen", "This action has been removed");
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ScreenLockAction.Type.SCREEN_LOCK;
    }

    @Override
    public void terminate(ScreenLockState state) {
    }

    @Override
    public ScreenLockState update(ScreenLockAction action, ScreenLockState state) {
        return state;
    }

    public static class ScreenLockState  {

    }

}
