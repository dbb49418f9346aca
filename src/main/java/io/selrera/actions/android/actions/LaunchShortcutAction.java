/*
 * Defines the launch-shortcut action, a BaseAction whose settings are an AppSelectRequirement and
 * which carries no data; its kind is the single LAUNCH_SHORTCUT constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AppSelectRequirement;

public class LaunchShortcutAction extends BaseAction<AppSelectRequirement, Void> {
    public enum Type implements Manager.Entity.Kind {
        LAUNCH_SHORTCUT;
    }

    public LaunchShortcutAction(String id, AppSelectRequirement settings, Manager.Duration actionDelay, Void data) {
        super(id, settings, actionDelay, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getShortcutType();
    }

    /**
     * Typed form of getType, returning the enum constant itself rather than the Kind interface.
     */
    public Type getShortcutType() {
        return Type.LAUNCH_SHORTCUT;
    }

    public enum Notification {
        START_ACTIVITY_ERROR
    }
}
