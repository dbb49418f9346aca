package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;

/**
 * Action bound to SamsungMultiroomActionSettings settings; it carries no runtime data, so its data type
 * is Void.
 */
public class SamsungMultiroomAction extends BaseAction<SamsungMultiroomActionSettings, Void> {

    public SamsungMultiroomAction(String name, SamsungMultiroomActionSettings service, Manager.Duration duration, Void data) {
        super(name, service, duration, data);
    }

    public enum Type implements Manager.Entity.Kind {
        SAMSUNG_MULTIROOM,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getSamsungType();
    }

    public Type getSamsungType() {
        return Type.SAMSUNG_MULTIROOM;
    }
}
