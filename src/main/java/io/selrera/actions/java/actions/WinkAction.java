/*
 * Entity for a Wink action that carries only its settings, with Void data; getType returns the
 * single WINK kind through getWinkType, the same constant the executer and serializer report.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WinkActionSettings;

public class WinkAction extends BaseAction<WinkActionSettings, Void> {

    public WinkAction(String id, WinkActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getWinkType();
    }

    public Type getWinkType() {
        return Type.WINK;
    }

    public enum Type implements Manager.Entity.Kind {
        WINK
    }

}
