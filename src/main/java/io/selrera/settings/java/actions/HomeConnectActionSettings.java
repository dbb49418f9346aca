/*
 * Holds a device action whose mode decides which of its four public fields must be valid.
 * GET_STATUS and STOP_PROGRAM need only the device. START_PROGRAM also needs the program target
 * and the program, checked in that order and returning false at the first failure. A missing mode,
 * or any other mode, makes the action invalid.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.settings.java.fields.SettingKeysField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class HomeConnectActionSettings extends CompositeCondition {
    /**
     * The fields are public final and also have getters; both ways reach the same instance.
     */
    public final SingleStringSelectField device;
    public final HomeConnectActionField action;
    public final SingleStringSelectField programTarget;
    public final SettingKeysField program;

    public HomeConnectActionSettings() {
        device = new SingleStringSelectField();
        action = new HomeConnectActionField();
        programTarget = new SingleStringSelectField();
        program = new SettingKeysField();
    }

    public HomeConnectActionSettings(SingleStringSelectField device, HomeConnectActionField action, SingleStringSelectField programTarget, SettingKeysField program) {
        this.device = device;
        this.action = action;
        this.programTarget = programTarget;
        this.program = program;
    }

    @Override
    public boolean isValid() {
        // Reads the mode without failing when no value is stored; null then matches no branch.
        HomeConnectActionField.ACTION_MODE mode = action.getValue().value == null ? null : action.getValue().value.value;
        if (mode == HomeConnectActionField.ACTION_MODE.GET_STATUS) {
            return device.isValid();
        } else if (mode == HomeConnectActionField.ACTION_MODE.START_PROGRAM) {
            if (!device.isValid()) return false;
            if (!programTarget.isValid()) return false;
            if (!program.isValid()) return false;
            return true;
        } else if (mode == HomeConnectActionField.ACTION_MODE.STOP_PROGRAM) {
            return device.isValid();
        } else {
            // For example, an action with no mode stored lands here and is invalid even with a
            // valid device.
            return false;
        }
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Lists the program fields even for modes that never check them.
        return new Bindable[]{device, action, programTarget, program};
    }

    public SingleStringSelectField getDevice() {
        return device;
    }

    public HomeConnectActionField getAction() {
        return action;
    }

    public SingleStringSelectField getProgramTarget() {
        return programTarget;
    }

    public SettingKeysField getProgram() {
        return program;
    }
}
