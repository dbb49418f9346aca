/*
 * Select field offering ON, OFF, TOGGLE and OTHER; constructors pass the enum class, plus an
 * optional existing selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

public class SwitchField extends EnumSelectField<SwitchField, SwitchField.SWITCH_MODE> {
    public enum SWITCH_MODE {ON, OFF, TOGGLE, OTHER}

    public SwitchField(SelectField.SelectFieldValue<io.selrera.core.events.Equatable.ScalarValue<SWITCH_MODE>> value) {
        super(value, SWITCH_MODE.class);
    }

    public SwitchField() {
        super(SWITCH_MODE.class);
    }
}
