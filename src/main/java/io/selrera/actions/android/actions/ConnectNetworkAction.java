/*
 * An action entity whose settings come from a CoarseLocationAction and that carries no data.
 * getType hands back the CONNECT_NETWORK constant through getActionType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CoarseLocationAction;

public class ConnectNetworkAction extends BaseAction<CoarseLocationAction, Void> {

    @Override
    public Kind getType() {
        return getActionType();
    }

    public ConnectNetworkAction(String uuid, CoarseLocationAction service, Manager.Duration duration, Void data) {
        super(uuid, service, duration, data);
    }

    public Type getActionType() {
        return Type.CONNECT_NETWORK;
    }

    /**
     * The executer and serializer for this action report the same constant, which links them to
     * it.
     */
    public static enum Type implements Manager.Entity.Kind {
        CONNECT_NETWORK
    }

    public static enum Notification {
        CONNECT_ERROR,
        WIFI_DISABLED_ERROR
    }
}
