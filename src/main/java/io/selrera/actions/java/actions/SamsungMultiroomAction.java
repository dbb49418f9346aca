package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SamsungMultiroomAction2;

/**
 * Action bound to SamsungMultiroomAction2 settings; it carries no runtime data, so its data type
 * is Void.
 */
public class SamsungMultiroomAction extends BaseAction<SamsungMultiroomAction2, Void> {

    public SamsungMultiroomAction(String name, SamsungMultiroomAction2 service, Manager.Duration duration, Void data) {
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
