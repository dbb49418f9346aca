/*
 * SmartThings action type with empty settings and no runtime data. It also declares a Notification
 * enum with network and SmartThings error kinds, and it reports its kind through
 * getSmartThingsType.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EmptyAction;

public class SmartThingsAction extends BaseAction<EmptyAction, Void> {

    public SmartThingsAction(String id, EmptyAction service, Manager.Duration duration, Void data) {
        super(id, service, duration, data);
    }

    public enum Notification {
        NETWORK_ERROR,
        SMARTTHINGS_ERROR
    }

    public enum Type implements Manager.Entity.Kind {
        SMARTTHINGS,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getSmartThingsType();
    }

    public Type getSmartThingsType() {
        return Type.SMARTTHINGS;
    }
}
