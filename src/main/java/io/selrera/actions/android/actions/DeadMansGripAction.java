/*
 * An action entity with TimeSnoozeAction settings and no data. getType reports the DEAD_MANS_GRIP
 * constant through getActionType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimeSnoozeAction;

public class DeadMansGripAction extends BaseAction<TimeSnoozeAction, Void> {

    @Override
    public Kind getType() {
        return getActionType();
    }

    public DeadMansGripAction(String uuid, TimeSnoozeAction service, Manager.Duration duration, Void data) {
        super(uuid, service, duration, data);
    }

    public Type getActionType() {
        return Type.DEAD_MANS_GRIP;
    }

    public static enum Type implements Manager.Entity.Kind {
        DEAD_MANS_GRIP
    }
}
