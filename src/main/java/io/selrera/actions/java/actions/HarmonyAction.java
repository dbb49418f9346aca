/*
 * Harmony action entity: a BaseAction whose settings are a SwitchAction and which carries no
 * per-action data; getType reports the single HARMONY kind through getHarmonyType.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SwitchAction;

public class HarmonyAction extends BaseAction<SwitchAction, Void> {
    public enum Type implements Manager.Entity.Kind {
        HARMONY
    }
    @Override
    public Manager.Entity.Kind getType() {
        return getHarmonyType();
    }

    public HarmonyAction(String id, SwitchAction settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }
    public Type getHarmonyType() {
        return Type.HARMONY;
    }
}
