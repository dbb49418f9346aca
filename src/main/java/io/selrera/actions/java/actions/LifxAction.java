package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LifxAction2;

/**
 * The kind is always LIFX; getType returns it through getLifxType.
 */
public class LifxAction extends BaseAction<LifxAction2, Void> {
    public enum Type implements Manager.Entity.Kind {
        LIFX
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getLifxType();
    }

    public LifxAction(String s, LifxAction2 settings, Manager.Duration duration, Void data) {
        super(s, settings, duration, data);
    }

    public Type getLifxType() {
        return Type.LIFX;
    }
}
