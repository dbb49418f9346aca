/*
 * Defines the phone-call action: PhoneCallSettings as its settings, no per-instance data, and the
 * PHONE_CALL kind. getType returns that kind through getPhoneCallType, and the serializer and
 * executer return the same constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PhoneCallSettings;

public class PhoneCallAction extends BaseAction<PhoneCallSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getPhoneCallType();
    }

    public PhoneCallAction(String id, PhoneCallSettings service, Manager.Duration duration, Void data) {
        super(id, service, duration, data);
    }

    public Type getPhoneCallType() {
        return Type.PHONE_CALL;
    }

    public enum Type implements Manager.Entity.Kind {
        PHONE_CALL
    }


}
