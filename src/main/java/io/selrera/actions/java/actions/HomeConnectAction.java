package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.HomeConnectActionSettings;

/**
 * Home Connect action entity. Its settings are a HomeConnectActionSettings with appliance, mode, program
 * and option fields, and it carries no per-action data.
 */
public class HomeConnectAction extends BaseAction<HomeConnectActionSettings, Void> {

    public enum Type implements Manager.Entity.Kind {
        HOME_CONNECT
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getHomeConnectType();
    }

    public HomeConnectAction(String id, HomeConnectActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public HomeConnectAction.Type getHomeConnectType() {
        return HomeConnectAction.Type.HOME_CONNECT;
    }
}
