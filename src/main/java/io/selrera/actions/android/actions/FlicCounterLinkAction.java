/*
 * Action entity of kind FLIC_COUNTER_LINK, with FlicCounterInstalledRequirement settings and no
 * data; its Notification enum names a single start-activity error case.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicCounterInstalledRequirement;

public class FlicCounterLinkAction extends BaseAction<FlicCounterInstalledRequirement, Void> {

    public FlicCounterLinkAction(String id, FlicCounterInstalledRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }
    
    public enum Type implements Manager.Entity.Kind {
        FLIC_COUNTER_LINK
    }

    public enum Notification {
        START_ACTIVITY_ERROR
    }

    /**
     * Returns the constant from getActionType, typed as the shared Kind interface.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }

    public Type getActionType() {
        return Type.FLIC_COUNTER_LINK;
    }
}
