/*
 * An action entity with egg clock settings and no data. getType reports the EGG_CLOCK constant
 * through getActionType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EggClockSettings;

public class EggClockAction extends BaseAction<EggClockSettings, Void> {

    @Override
    public Kind getType() {
        return getActionType();
    }

    public EggClockAction(String uuid, EggClockSettings service, Manager.Duration defaultClickDuration, Void data) {
        super(uuid, service, defaultClickDuration, data);
    }

    public Type getActionType() {
        return Type.EGG_CLOCK;
    }

    public static enum Type implements Manager.Entity.Kind {
        EGG_CLOCK
    }
}
