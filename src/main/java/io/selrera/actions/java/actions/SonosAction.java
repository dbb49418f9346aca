/*
 * Defines the Sonos action kind. A single-constant Type enum identifies it, getType returns that
 * constant through getSonosType, and the constructor passes the name, settings, duration and data
 * straight to BaseAction.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SonosActionSettings;

/**
 * Action bound to SonosActionSettings settings, with no runtime data.
 */
public class SonosAction extends BaseAction<SonosActionSettings, Void> {

    public SonosAction(String name, SonosActionSettings serviceData, Manager.Duration duration, Void data) {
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
