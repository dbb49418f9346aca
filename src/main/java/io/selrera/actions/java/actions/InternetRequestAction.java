/*
 * An action entity whose settings describe an HTTP request, with no runtime data and the kind
 * INTERNET_REQUEST.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.InternetRequestActionSettings;

public class InternetRequestAction extends BaseAction<InternetRequestActionSettings, Void> {
    /**
     * The timeout argument is handed to BaseAction as the entity's duration.
     */
    public InternetRequestAction(String id, InternetRequestActionSettings settings, Manager.Duration timeout, Void data) {
        super(id, settings, timeout, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getInternetRequestType();
    }

    public enum Type implements Manager.Entity.Kind {
        INTERNET_REQUEST
    }

    public Type getInternetRequestType() {
        return Type.INTERNET_REQUEST;
    }
}
