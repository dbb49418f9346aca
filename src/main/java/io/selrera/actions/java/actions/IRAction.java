/*
 * An action entity that holds a ConfigAction as its settings and no runtime data, and reports its
 * kind as IR.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ConfigAction;

public class IRAction extends BaseAction<ConfigAction, Void> {
    public IRAction(String id, ConfigAction settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        // The kind comes from getIrType, which returns IR.
        return getIrType();
    }

    public enum Type implements Manager.Entity.Kind {
        IR
    }

    public Type getIrType() {
        return Type.IR;
    }
}
