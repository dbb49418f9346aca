/*
 * Handles EXECUTE_TASK actions. It reads the task id from the action's device-setting value, asks
 * the executor for the button entry with that id, and disconnects that entry's uuid if one exists.
 * The state object holds nothing: newState makes a new one, and execute, update and terminate
 * leave it as it is.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

public class ExecuteTaskActionExecuter implements ActionExecuter<ExecuteTaskAction, ExecuteTaskActionExecuter.ExecuteTaskState> {
    public static class ExecuteTaskState {}

    @Override
    public ExecuteTaskActionExecuter.ExecuteTaskState newState(ExecuteTaskAction action) {
        return new ExecuteTaskActionExecuter.ExecuteTaskState();
    }

    @Override
    public ExecuteTaskActionExecuter.ExecuteTaskState execute(ExecuteTaskAction action, ExecuteTaskState state, Executor.Environment environment) {
        Executor.ButtonEntry entry = Executor.getInstance().getButtonEntry(action.getService().getDeviceSetting().getValue().taskId);
        // When no entry exists for the id, nothing is disconnected and the call has no effect.
        if (entry != null) {
            Executor.getInstance().disconnectButton(entry.uuid);
        }

        return state;
    }

    @Override
    public void terminate(ExecuteTaskState state) {

    }

    @Override
    public ExecuteTaskActionExecuter.ExecuteTaskState update(ExecuteTaskAction action, ExecuteTaskState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ExecuteTaskAction.Type.EXECUTE_TASK;
    }
}
