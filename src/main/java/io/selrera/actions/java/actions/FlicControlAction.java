/*
 * Declares the Flic control action entity: a BaseAction over FlicSwitchAction settings with no
 * shared data, whose kind is the single value FLIC_CONTROL.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FlicSwitchAction;

public class FlicControlAction extends BaseAction<FlicSwitchAction, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public FlicControlAction(String id, FlicSwitchAction service, Manager.Duration delay, Void shared) {
        super(id, service, delay, shared);
    }


    public Type resolveType() {
        return Type.FLIC_CONTROL;
    }

    public enum Type implements Manager.Entity.Kind {
        FLIC_CONTROL,
    }

    /**
     * Lists the notification codes for this action type; nothing in this class raises one.
     */
    public enum Notification {
        INVALID_BUTTON_ERROR,
    }
}
