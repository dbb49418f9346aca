/*
 * Executing a preset message action never sends anything: it shows an error notification saying
 * sending text messages is no longer permitted. The settings are not read. The state class is
 * empty, update returns its state unchanged, and terminate does nothing. getType ties this
 * executer to the kind declared by PresetMessageAction.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

public class PresetMessageActionExecuter implements ActionExecuter<PresetMessageAction, PresetMessageActionExecuter.PresetMessageState> {

    @Override
    public PresetMessageState newState(PresetMessageAction presetMessageAction) {
        return new PresetMessageState();
    }

    public static class PresetMessageState {}

    @Override
    public PresetMessageState execute(PresetMessageAction presetMessageAction, PresetMessageState presetMessageState, Executor.Environment environment) {
        // Each press shows the same fixed title and message through Notify, whatever the action's
        // settings hold.
        Notify.getInstance().showNotification(
                "Send Text Error",
                "Sending text messages is no longer permitted via Flic due to new Android permission rules.");

        return presetMessageState;
    }

    @Override
    public PresetMessageState update(PresetMessageAction presetMessageAction, PresetMessageState presetMessageState) {
        return presetMessageState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PresetMessageAction.Type.PRESET_MESSAGE;
    }

    @Override
    public void terminate(PresetMessageState presetMessageState) {
    }

}
