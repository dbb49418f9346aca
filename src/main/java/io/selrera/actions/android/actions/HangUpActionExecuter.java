/*
 * Executer for HANG_UP actions. execute asks the Phone service to end the call using the
 * application context and returns the unchanged empty state. update and terminate keep no state of
 * their own.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.services.android.Phone;

public class HangUpActionExecuter implements ActionExecuter<HangUpAction, HangUpActionExecuter.State> {

    public static class State {
    }

    @Override
    public State newState(HangUpAction action) {
        return new State();
    }

    @Override
    public State execute(HangUpAction action, State state, Executor.Environment environment) {
        // hangUp reports success as a boolean; only when it returns true is the required field's
        // flag read from the settings.
        if (Phone.getInstance().hangUp(Android.getInstance().getApplication())) {
            boolean activateSms = action.getSettings().getRequiredField().getValue().value;
        }
        return state;
    }

    @Override
    public State update(HangUpAction action, State state) {
        return state;
    }

    @Override
    public void terminate(State state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return HangUpAction.Type.HANG_UP;
    }
}
