/*
 * Entity for the send-text action. It pairs SendSmsSettings with an empty Data2 and reports the
 * SEND_SMS kind, which its executer and serializer also return.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendSmsSettings;

public class SendSMSAction extends BaseAction<SendSmsSettings, SendSMSAction.Data2> {

    public enum Type implements Manager.Entity.Kind {
        SEND_SMS
    }

    /**
     * getType delegates here, so both return the same SEND_SMS value.
     */
    public Type resolveType() {
        return Type.SEND_SMS;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public SendSMSAction(String id, SendSmsSettings settings, Manager.Duration duration, Data2 data) {
        super(id, settings, duration, data);
    }

    public static class Data2 {
    }
}
