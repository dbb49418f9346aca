/*
 * Defines the wake-on-LAN action entity: a settings-only action with no data, whose kind is the
 * single WAKE_ON_LAN constant.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeOnLanAction extends BaseAction<WakeOnLanActionSettings, Void> {
    private static final Logger logger = LoggerFactory.getLogger(WakeOnLanAction.class);

    /**
     * Delegates to getWakeOnLanType, which always returns Type.WAKE_ON_LAN.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getWakeOnLanType();
    }

    public enum Type implements Manager.Entity.Kind {
        WAKE_ON_LAN,
    }

    public WakeOnLanAction(String id, WakeOnLanActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type getWakeOnLanType() {
        return Type.WAKE_ON_LAN;
    }
}
