package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.HomeConnectAction2;

/**
 * Home Connect action entity. Its settings are a HomeConnectAction2 with appliance, mode, program
 * and option fields, and it carries no per-action data.
 */
public class HomeConnectAction extends BaseAction<HomeConnectAction2, Void> {

    public enum Type implements Manager.Entity.Kind {
        HOME_CONNECT
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getHomeConnectType();
    }

    public HomeConnectAction(String id, HomeConnectAction2 settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public HomeConnectAction.Type getHomeConnectType() {
        return HomeConnectAction.Type.HOME_CONNECT;
    }
}
