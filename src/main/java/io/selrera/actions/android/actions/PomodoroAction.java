/*
 * Defines the pomodoro action: PomodoroSettings as its settings, the POMODORO kind returned by
 * getType through getPomodoroType, and PomodoroState as its data type, where the other actions use
 * Void.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PomodoroSettings;

public class PomodoroAction extends BaseAction<PomodoroSettings, PomodoroAction.PomodoroState> {
    @Override
    public Manager.Entity.Kind getType() {
        return getPomodoroType();
    }

    public PomodoroAction(String id, PomodoroSettings service, Manager.Duration duration, PomodoroState data) {
        super(id, service, duration, data);
    }

    public Type getPomodoroType() {
        return Type.POMODORO;
    }

    public enum Type implements Manager.Entity.Kind {
        POMODORO
    }

    /**
     * Has no fields, so an instance of it carries no information.
     */
    public static class PomodoroState {

    }
}
