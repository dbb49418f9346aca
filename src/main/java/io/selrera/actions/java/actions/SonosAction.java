package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SonosAction2;

/**
 * Action bound to SonosAction2 settings, with no runtime data.
 */
public class SonosAction extends BaseAction<SonosAction2, Void> {

    public SonosAction(String name, SonosAction2 serviceData, Manager.Duration duration, Void data) {
        super(name, serviceData, duration, data);
    }

    public enum Type implements Manager.Entity.Kind {
        SONOS,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getSonosType();
    }

    public Type getSonosType() {
        return Type.SONOS;
    }
}
