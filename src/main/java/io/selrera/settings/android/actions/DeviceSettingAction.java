/*
 * Wraps a single task id field, named for a device setting, as the only child of a composite
 * condition, with a getter and either a default instance or a caller-supplied one.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.TaskIdField;

public class DeviceSettingAction extends CompositeCondition {

    private final TaskIdField deviceSetting;

    public DeviceSettingAction() {
        this.deviceSetting = new TaskIdField();
    }

    public DeviceSettingAction(TaskIdField deviceSetting) {
        this.deviceSetting = deviceSetting;
    }

    public TaskIdField getDeviceSetting() {
        return deviceSetting;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {deviceSetting};
    }
}
