/*
 * Defines the Waze action entity, using EnabledFlagAction settings whose enabled flag holds the
 * address text. It has an empty state class and reports the WAZE kind, which its executer and
 * serializer also report.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EnabledFlagAction;

public class WazeAction extends BaseAction<EnabledFlagAction, WazeAction.WazeState> {

    public enum Type implements Manager.Entity.Kind {
        WAZE
    }

    public WazeAction(String id, EnabledFlagAction settings, Manager.Duration duration, WazeState data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return wazeType();
    }

    public Type wazeType() {
        return Type.WAZE;
    }

    /**
     * Empty, so nothing is kept between runs.
     */
    public static class WazeState {}
}
