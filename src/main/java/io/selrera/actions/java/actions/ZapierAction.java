/*
 * Defines the Zapier action entity: a BaseAction with settings and no data, identified by the
 * single ZAPIER kind.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ZapierActionSettings;

public class ZapierAction extends BaseAction<ZapierActionSettings, Void> {

    public enum Type implements Manager.Entity.Kind {
        ZAPIER
    }

    public enum Notification {
        NETWORK_ERROR,
        ZAPIER_ERROR
    }

    public ZapierAction(String id, ZapierActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    /**
     * getType delegates to getActionType, so callers that need the concrete enum get it without a
     * cast.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }

    public Type getActionType() {
        return Type.ZAPIER;
    }

}
