/*
 * Select field choosing SNOOZE or DISMISS; both constructors pass the enum class to
 * EnumSelectField, one also an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class WakeUpTypeField extends EnumSelectField<WakeUpTypeField, WakeUpTypeField.WAKE_UP> {

    public enum WAKE_UP {SNOOZE, DISMISS}

    public WakeUpTypeField() {
        super(WAKE_UP.class);
    }

    public WakeUpTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<WAKE_UP>> value) {
        super(value, WAKE_UP.class);
    }

}
