/*
 * Declares the send-email action: SendEmailSettings holds recipients, subject and body, the data
 * class is empty, and resolveType returns the single SEND_EMAIL kind. It also declares a
 * Notification enum with one SEND_EMAIL_ERROR constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendEmailSettings;

public class SendEmailAction extends BaseAction<SendEmailSettings, SendEmailAction.SendEmailData> {
    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public SendEmailAction(String id, SendEmailSettings settings, Manager.Duration duration, SendEmailData data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.SEND_EMAIL;
    }

    public enum Type implements Manager.Entity.Kind {
        SEND_EMAIL
    }

    public enum Notification {
        SEND_EMAIL_ERROR;
    }

    public static class SendEmailData {

    }
}
