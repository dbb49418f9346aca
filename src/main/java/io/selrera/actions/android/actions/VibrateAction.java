/*
 * Defines the vibrate action entity: a ValueAction holding the duration, and no data. Its kind is
 * always VIBRATE, the constant that VibrateActionExecuter and VibrateActionSerializer also return.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ValueAction;

public class VibrateAction extends BaseAction<ValueAction, VibrateAction.ActionData> {

    public static class ActionData {
    }

    public enum Type implements Manager.Entity.Kind {
        VIBRATE
    }

    public VibrateAction(String entityId, ValueAction settings, Manager.Duration duration, ActionData data) {
        super(entityId, settings, duration, data);
    }

    public Type getVibrateType() {
        return Type.VIBRATE;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getVibrateType();
    }


}
