package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightifyActionSettings;

/**
 * A light colour action on Lightify lamps.
 */
public class LightifyAction extends BaseAction<LightifyActionSettings, Void> {
    public enum Type implements Manager.Entity.Kind {
        LIGHTIFY
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.LIGHTIFY;
    }

    public LightifyAction(String s, LightifyActionSettings settings, Manager.Duration duration, Void data) {
        super(s, settings, duration, data);
    }
}
