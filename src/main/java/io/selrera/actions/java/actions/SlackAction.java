/*
 * Slack action type with SlackActionSettings and no runtime data; its constructor takes no data
 * argument and always passes null to BaseAction.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SlackActionSettings;

public class SlackAction extends BaseAction<SlackActionSettings, Void> {

    public SlackAction(String name, SlackActionSettings service, Manager.Duration duration) {
        super(name, service, duration, null);
    }

    public enum Type implements Manager.Entity.Kind {
        SLACK,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.SLACK;
    }
}
