/*
 * Defines the LIFX action: a BaseAction over LifxActionSettings with no runtime data, whose kind
 * is the single LIFX constant.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LifxActionSettings;

public class LifxAction extends BaseAction<LifxActionSettings, Void> {
    public enum Type implements Manager.Entity.Kind {
        LIFX
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getLifxType();
    }

    public LifxAction(String s, LifxActionSettings settings, Manager.Duration duration, Void data) {
        super(s, settings, duration, data);
    }

    public Type getLifxType() {
        return Type.LIFX;
    }
}
