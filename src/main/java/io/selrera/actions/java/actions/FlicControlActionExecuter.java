/*
 * Applies one Flic switch mode to every selected Flic button. execute reads the mode once and
 * loops over the selected button ids. PAUSE and RESUME replace the executor's button record with
 * the result of withConnected, and DISCONNECT and CONNECT set the active-disconnect flag in the
 * Flic manager. The state object holds nothing and passes through unchanged.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.FlicSwitchField;

import java.util.Set;

public class FlicControlActionExecuter implements ActionExecuter<FlicControlAction, FlicControlActionExecuter.FlicControlState> {

    public static class FlicControlState {
    }

    @Override
    public FlicControlState newState(FlicControlAction action) {
        return new FlicControlState();
    }

    @Override
    public FlicControlState execute(FlicControlAction action, FlicControlState state, Executor.Environment environment) {
        // The selected targets are button id strings wrapped in ObjectValue; the casts in the loop
        // rely on that.
        Set<Equatable.ObjectValue<String>> flics = action.getService().getTarget().getValue().selected;
        // The mode is read outside the loop, so all buttons receive the same operation.
        FlicSwitchField.SWITCH_MODE mode = action.getService().getFlicSwitch().getValue().value.value;
        for (Equatable.ObjectValue flic : flics){
            if (mode == FlicSwitchField.SWITCH_MODE.PAUSE) {
                // PAUSE passes true to withConnected and RESUME passes false, and the result is
                // stored back with updateButton. An id the executor doesn't know returns null and
                // is skipped.
                io.selrera.core.java.services.Executor.FlicButton button = io.selrera.core.java.services.Executor.getInstance().getButton((String) flic.value);
                if (button!=null) io.selrera.core.java.services.Executor.getInstance().updateButton(button.withConnected(true));
            } else if (mode == FlicSwitchField.SWITCH_MODE.RESUME) {
                io.selrera.core.java.services.Executor.FlicButton button = io.selrera.core.java.services.Executor.getInstance().getButton((String) flic.value);
                if (button!=null) io.selrera.core.java.services.Executor.getInstance().updateButton(button.withConnected(false));
            } else if(mode == FlicSwitchField.SWITCH_MODE.DISCONNECT) {
                // DISCONNECT and CONNECT act by id alone, with no lookup or null check, so an
                // unknown id is left to FlicManager to handle. Modes other than these four do
                // nothing.
                FlicManager.getInstance().setActiveDisconnect((String) flic.value, true);
            } else if(mode == FlicSwitchField.SWITCH_MODE.CONNECT) {
                FlicManager.getInstance().setActiveDisconnect((String) flic.value, false);
            }
        }
        return state;
    }

    @Override
    public FlicControlState update(FlicControlAction action, FlicControlState state) {
        return state;
    }

    @Override
    public void terminate(FlicControlState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Must match the kind returned by FlicControlAction and its serializer so the three are
        // paired.
        return FlicControlAction.Type.FLIC_CONTROL;
    }
}
