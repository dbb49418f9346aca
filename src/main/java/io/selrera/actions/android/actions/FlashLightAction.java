/*
 * Action entity of kind FLASH_LIGHT, using CameraRequirement settings and no data; its
 * Notification enum lists separate error cases for turning the light on and off.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraRequirement;

public class FlashLightAction extends BaseAction<CameraRequirement, Void> {

    public enum Type implements Manager.Entity.Kind {
        FLASH_LIGHT
    }

    public enum Notification {
        TURN_ON_ERROR, TURN_OFF_ERROR
    }

    public FlashLightAction(String id, CameraRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type getActionType() {
        return Type.FLASH_LIGHT;
    }

    /**
     * Returns the constant from getActionType, typed as the shared Kind interface.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }

}
