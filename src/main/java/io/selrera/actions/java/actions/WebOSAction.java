/*
 * Entity for a webOS action that carries only its settings, with Void data; getType returns the
 * single WEB_OS kind through getWebOsType, the same constant the executer and serializer report.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WebOSActionSettings;

public class WebOSAction extends BaseAction<WebOSActionSettings, Void> {

    public WebOSAction(String id, WebOSActionSettings settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getWebOsType();
    }

    public Type getWebOsType() {
        return Type.WEB_OS;
    }

    public enum Type implements Manager.Entity.Kind {
        WEB_OS
    }

}
