/*
 * Defines the read text message action as a BaseAction over its settings and an empty data class.
 * A single-constant enum gives its entity kind.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ReadTextMessageSettings;

public class ReadTextMessageAction extends BaseAction<ReadTextMessageSettings, ReadTextMessageAction.ReadTextMessageData> {

    public enum Type implements Manager.Entity.Kind {
        READ_TEXT_MESSAGE
    }

    public static class ReadTextMessageData {}

    @Override
    public Manager.Entity.Kind getType() {return getReadTextType();}

    public ReadTextMessageAction(String id, ReadTextMessageSettings settings, Manager.Duration duration, ReadTextMessageData data) {
        super(id, settings, duration, data);
    }

    public Type getReadTextType() {
        return Type.READ_TEXT_MESSAGE;
    }

}
