/*
 * Defines the LaunchApplicationAction entity. Its ListAppRequirement settings hold the app to
 * open, it carries no data, and its LAUNCH_APPLICATION kind pairs it with its executer. It also
 * declares a Notification enum with one constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ListAppRequirement;

public class LaunchApplicationAction extends BaseAction<ListAppRequirement, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getLaunchType();
    }

    public LaunchApplicationAction(String id, ListAppRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type getLaunchType() {
        return Type.LAUNCH_APPLICATION;
    }

    public enum Type implements Manager.Entity.Kind {
        LAUNCH_APPLICATION
    }

    public enum Notification {
        START_ACTIVITY_ERROR
    }
}
