/*
 * Executer paired with BrirotoAction through the BRIROTO kind. Each action gets a fresh empty
 * State from newState. execute and update hand back the state they were given, and terminate does
 * nothing.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

public class BrirotoActionExecuter implements ActionExecuter<BrirotoAction, BrirotoActionExecuter.State> {

    private String ticketId;
    private boolean running = false;

    /**
     * Has no fields; it only fills the executer's generic state type.
     */
    public static class State {
    }

    @Override
    public State newState(BrirotoAction action) {
        return new State();
    }

    @Override
    public State execute(BrirotoAction action, State state, Executor.Environment environment) {
        if (running) {
            return state;
        }
        return state;
    }

    @Override
    public State update(BrirotoAction action, State state) {
        return state;
    }

    @Override
    public void terminate(State state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return BrirotoAction.Type.BRIROTO;
    }
}
