/*
 * Select field over four connection modes, CONNECT, DISCONNECT, PAUSE and RESUME, built on
 * EnumSelectField with the SWITCH_MODE class from each constructor.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class FlicSwitchField extends EnumSelectField<FlicSwitchField, FlicSwitchField.SWITCH_MODE> {

    public enum SWITCH_MODE {CONNECT, DISCONNECT, PAUSE, RESUME}

    public FlicSwitchField(SelectField.SelectFieldValue<Equatable.ScalarValue<SWITCH_MODE>> value) {
        super(value, SWITCH_MODE.class);
    }

    public FlicSwitchField() {
        super(SWITCH_MODE.class);
    }
}
