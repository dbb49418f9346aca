/*
 * Entity for a Yo action that carries only its settings, with Void data; getType reports the
 * single YO kind through getYoType.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.YoActionSettings;

public class YoAction extends BaseAction<YoActionSettings, Void> {

    public YoAction(String id, YoActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getYoType();
    }

    public Type getYoType() {
        return Type.YO;
    }

    public enum Type implements Manager.Entity.Kind {
        YO
    }

}
