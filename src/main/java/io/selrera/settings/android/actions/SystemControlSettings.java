/*
 * Validates and requests permissions for a system control choice plus two value fields. The chosen
 * control decides which value matters: background light needs the integer setting value, and every
 * other control needs the switch value. Settings write access is requested only for background
 * light and rotate mode.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.SystemControlField;

public class SystemControlSettings extends CompositeCondition {

    private final SwitchField switchValue;
    private final MultiIntegerField settingValue;
    private final SystemControlField systemControl;

    public SystemControlSettings() {
        this.switchValue = new SwitchField();
        this.settingValue = new MultiIntegerField();
        this.systemControl = new SystemControlField();
    }

    public SystemControlSettings(SwitchField switchValue, MultiIntegerField settingValue, SystemControlField systemControl) {
        this.switchValue = switchValue;
        this.settingValue = settingValue;
        this.systemControl = systemControl;
    }

    @Override
    public boolean isValid() {
        // The control must be valid before its value is read below.
        if (!systemControl.isValid()) {
            return false;
        }
        SystemControlField.SYSTEM_CONTROL control = systemControl.getValue().value.value;
        // Example: BACKGROUND_LIGHT with an invalid switch but a valid setting value passes; any
        // other control with an invalid switch fails, whatever the setting value holds.
        if (control == SystemControlField.SYSTEM_CONTROL.BACKGROUND_LIGHT) {
            if (!settingValue.isValid()) {
                return false;
            }
        } else {
            if (!switchValue.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
            systemControl, settingValue, switchValue
        };
    }

    public SwitchField getSwitchValue() {
        return switchValue;
    }

    public MultiIntegerField getSettingValue() {
        return settingValue;
    }

    public SystemControlField getSystemControl() {
        return systemControl;
    }

    @Override
    public String[] getRequiredPermissions() {
        // The control is checked first so that its value is only read from a valid field; an unset
        // control gets the base class permissions.
        if (!systemControl.isValid()) {
            return super.getRequiredPermissions();
        }
        SystemControlField.SYSTEM_CONTROL control = systemControl.getValue().value.value;
        switch (control) {
            // BACKGROUND_LIGHT and ROTATE_MODE share one result by falling through; every other
            // constant leaves the switch and reaches the base call below.
            case BACKGROUND_LIGHT:
            case ROTATE_MODE:
                return new String[] { "android.permission.WRITE_SETTINGS" };
        }
        return super.getRequiredPermissions();
    }
}
