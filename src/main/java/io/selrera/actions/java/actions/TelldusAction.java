package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.TelldusAction2;

/**
 * Telldus action with TelldusAction2 settings and Void data.
 */
public class TelldusAction extends BaseAction<TelldusAction2, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        // Always reports TELLDUS, taken from getActionType.
        return getActionType();
    }

    public TelldusAction(String name, TelldusAction2 service, Manager.Duration duration, Void data) {
        super(name, service, duration, data);
    }

    public enum Type implements Manager.Entity.Kind {
        TELLDUS
    }

    public Type getActionType() {
        return Type.TELLDUS;
    }
}
