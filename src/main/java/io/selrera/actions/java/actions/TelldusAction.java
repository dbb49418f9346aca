/*
 * Defines an action whose kind is always TELLDUS: getType returns it through getActionType. The
 * constructor hands name, settings, duration and data straight to BaseAction.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.TelldusActionSettings;

/**
 * Telldus action with TelldusActionSettings settings and Void data.
 */
public class TelldusAction extends BaseAction<TelldusActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }

    public TelldusAction(String name, TelldusActionSettings service, Manager.Duration duration, Void data) {
        super(name, service, duration, data);
    }

    public enum Type implements Manager.Entity.Kind {
        TELLDUS
    }

    public Type getActionType() {
        return Type.TELLDUS;
    }
}
