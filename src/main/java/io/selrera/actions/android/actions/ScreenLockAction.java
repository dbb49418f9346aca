/*
 * Declares the screen-lock action with ScreenLockSettings and an empty data class, and reports the
 * single SCREEN_LOCK kind through resolveType. A Notification enum with a PERMISSION_ERROR
 * constant is declared alongside.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ScreenLockSettings;

public class ScreenLockAction extends BaseAction<ScreenLockSettings, ScreenLockAction.ScreenLockData> {
    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public ScreenLockAction(String id, ScreenLockSettings settings, Manager.Duration duration, ScreenLockData data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.SCREEN_LOCK;
    }

    public enum Type implements Manager.Entity.Kind {
        SCREEN_LOCK
    }

    public enum Notification {
        PERMISSION_ERROR
    }

    public static class ScreenLockData {

    }
}
