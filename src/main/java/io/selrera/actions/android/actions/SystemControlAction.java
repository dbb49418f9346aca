/*
 * Declares the system control action entity with an empty data type; getType reports its single
 * kind, SYSTEM_CONTROL, through getSystemControlType. Notification has one control-error value,
 * and the constructor passes its timeStamp argument to the base class as the duration.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SystemControlSettings;

public class SystemControlAction extends BaseAction<SystemControlSettings, SystemControlAction.SystemControlData> {

    public static class SystemControlData {

    }

    public SystemControlAction(String id, SystemControlSettings settings, Manager.Duration timeStamp, SystemControlData SystemControlData) {
        super(id, settings, timeStamp, SystemControlData);
    }

    public enum Notification {
        CONTROL_ERROR
    }

    public enum Type implements Manager.Entity.Kind {
        SYSTEM_CONTROL
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getSystemControlType();
    }

    public Type getSystemControlType() {
        return Type.SYSTEM_CONTROL;
    }
}
