/*
 * Defines the wake-up action entity, pairing WakeUpSettings with an empty state class. It reports
 * the WAKE_UP kind, and the executer and serializer in this package report the same kind so that
 * the three match up.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.WakeUpSettings;

public class WakeUpAction extends BaseAction<WakeUpSettings, WakeUpAction.WakeUpState> {

    public enum Type implements Manager.Entity.Kind {
        WAKE_UP
    }

    public WakeUpAction(String name, WakeUpSettings settings, Manager.Duration duration, WakeUpState data) {
        super(name, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return wakeUpType();
    }

    public Type wakeUpType() {
        return Type.WAKE_UP;
    }

    /**
     * Has no fields, so the serializer writes it as JSON null and builds a fresh one on read.
     */
    public static class WakeUpState {}

}
