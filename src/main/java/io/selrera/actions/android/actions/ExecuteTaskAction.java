/*
 * Action of kind EXECUTE_TASK that carries device-setting settings and no data. getType delegates
 * to resolveType, which returns the single enum constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceSettingAction;

public class ExecuteTaskAction extends BaseAction<DeviceSettingAction, Void> {
    /**
     * The action, its serializer and its executer all return this kind.
     */
    public enum Type implements Manager.Entity.Kind {
        EXECUTE_TASK
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public ExecuteTaskAction(String id, DeviceSettingAction settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.EXECUTE_TASK;
    }

}
