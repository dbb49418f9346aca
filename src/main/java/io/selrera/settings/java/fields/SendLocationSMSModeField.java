/*
 * Select field choosing ADDRESS, LINK or BOTH; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SendLocationSMSModeField extends EnumSelectField<SendLocationSMSModeField, SendLocationSMSModeField.LOCATION_SMS_MODE> {

    public enum LOCATION_SMS_MODE {ADDRESS, LINK, BOTH}

    public SendLocationSMSModeField() {
        super(LOCATION_SMS_MODE.class);
    }

    public SendLocationSMSModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<LOCATION_SMS_MODE>> value) {
        super(value, LOCATION_SMS_MODE.class);
    }
}
