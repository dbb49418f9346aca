/*
 * Select field choosing REGULAR or ADVANCED; constructors pass the enum class, plus an optional
 * existing selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class WakeUpModeField extends EnumSelectField<WakeUpModeField, WakeUpModeField.MODE> {

    public enum MODE {REGULAR, ADVANCED}

    public WakeUpModeField() {
        super(MODE.class);
    }

    public WakeUpModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<MODE>> value) {
        super(value, MODE.class);
    }
}
