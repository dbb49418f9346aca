package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightColorAction;

/**
 * A light colour action on LIFX lamps found on the local network.
 */
public class LifxLanAction extends BaseAction<LightColorAction, Void> {
    public enum Type implements Manager.Entity.Kind {
        LIFX_LAN
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.LIFX_LAN;
    }

    public LifxLanAction(String id, LightColorAction settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }
}
