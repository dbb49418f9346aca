/*
 * Declares the activity-tracking action with RunkeeperSettings and an empty data class, and
 * reports the single RUNKEEPER kind through resolveType. It also declares a Notification enum that
 * holds one post-track error constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RunkeeperSettings;

public class RunkeeperAction extends BaseAction<RunkeeperSettings, RunkeeperAction.RunkeeperData> {
    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public RunkeeperAction(String id, RunkeeperSettings settings, Manager.Duration duration, RunkeeperData data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.RUNKEEPER;
    }

    public enum Type implements Manager.Entity.Kind {
        RUNKEEPER
    }

    public enum Notification {
        RUNKEEPER_POST_TRACK_ERROR
    }

    public static class RunkeeperData {

    }
}
