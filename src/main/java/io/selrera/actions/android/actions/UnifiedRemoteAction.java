/*
 * Defines the Unified Remote action entity, whose settings are a DeviceEnabledAction and whose
 * data is empty. Its kind is always UNIFIED_REMOTE, the same constant its executer and serializer
 * return.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.DeviceEnabledAction;

public class UnifiedRemoteAction extends BaseAction<DeviceEnabledAction, UnifiedRemoteAction.ActionData> {

    public static class ActionData {
    }

    public enum Type implements Manager.Entity.Kind {
        UNIFIED_REMOTE
    }

    public UnifiedRemoteAction(String entityId, DeviceEnabledAction settings, Manager.Duration duration, ActionData data) {
        super(entityId, settings, duration, data);
    }

    public Type getUnifiedRemoteType() {
        return Type.UNIFIED_REMOTE;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getUnifiedRemoteType();
    }


}
