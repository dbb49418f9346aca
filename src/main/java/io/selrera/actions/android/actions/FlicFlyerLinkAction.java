/*
 * Action entity of kind FLIC_FLYER_LINK, with FlicFlyerInstalledRequirement settings and no data;
 * its Notification enum names a single start-activity error case.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicFlyerInstalledRequirement;

public class FlicFlyerLinkAction extends BaseAction<FlicFlyerInstalledRequirement, Void> {

    public FlicFlyerLinkAction(String id, FlicFlyerInstalledRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }
    
    public enum Type implements Manager.Entity.Kind {
        FLIC_FLYER_LINK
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
        return Type.FLIC_FLYER_LINK;
    }
}
