/*
 * Declares the Flow action entity over FineLocationAction settings, with no shared data and the
 * single kind FLOW.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationAction;

public class FlowAction extends BaseAction<FineLocationAction, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public FlowAction(String id, FineLocationAction service, Manager.Duration delay, Void shared) {
        super(id, service, delay, shared);
    }


    public Type resolveType() {
        return Type.FLOW;
    }

    public enum Type implements Manager.Entity.Kind {
        FLOW,
    }

    /**
     * Lists the error codes for this action type; nothing in this class raises one.
     */
    public enum Notification {
        NETWORK_ERROR,
        FLOW_ERROR,
    }
}
