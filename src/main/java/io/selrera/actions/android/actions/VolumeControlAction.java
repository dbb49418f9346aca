/*
 * Defines the volume control entity, whose VolumeAction settings hold the action, level, stream
 * type and switch value, with no data. Its kind is always VOLUME_CONTROL, matching its executer
 * and serializer.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.VolumeAction;

public class VolumeControlAction extends BaseAction<VolumeAction, VolumeControlAction.ActionData> {

    public static class ActionData {
    }

    public enum Type implements Manager.Entity.Kind {
        VOLUME_CONTROL
    }

    public VolumeControlAction(String entityId, VolumeAction settings, Manager.Duration duration, ActionData data) {
        super(entityId, settings, duration, data);
    }

    public Type getVolumeControlType() {
        return Type.VOLUME_CONTROL;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getVolumeControlType();
    }


}
