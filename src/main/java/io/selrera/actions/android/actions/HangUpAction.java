/*
 * Action entity of kind HANG_UP, with PhoneStateRequirement settings and no data; getType and
 * getActionType both report HANG_UP.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneStateRequirement;

public class HangUpAction extends BaseAction<PhoneStateRequirement, Void> {

    public enum Type implements Manager.Entity.Kind {
        HANG_UP
    }

    public HangUpAction(String id, PhoneStateRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type getActionType() {
        return Type.HANG_UP;
    }

    /**
     * Returns the constant from getActionType, typed as the shared Kind interface.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }
}
