/*
 * Declares SendGmailAction with SendGmailSettings and reports the single SEND_GMAIL kind through
 * resolveType. Its data type, SendGmailActionState, is an empty class that the constructor passes
 * to BaseAction as the action's data.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendGmailSettings;

public class SendGmailAction extends BaseAction<SendGmailSettings, SendGmailAction.SendGmailActionState> {
    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public SendGmailAction(String id, SendGmailSettings settings, Manager.Duration duration, SendGmailActionState data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.SEND_GMAIL;
    }

    public enum Type implements Manager.Entity.Kind {
        SEND_GMAIL
    }

    public static class SendGmailActionState {

    }
}
