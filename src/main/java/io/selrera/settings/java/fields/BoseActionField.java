/*
 * Single-choice select field over three actions (navigate, preset, toggle power), backed by
 * EnumSelectField with the BOSE_ACTION class token passed from each constructor.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class BoseActionField extends EnumSelectField<BoseActionField, BoseActionField.BOSE_ACTION> {

    public enum BOSE_ACTION {NAVIGATE, PRESET, TOGGLE_POWER}

    public BoseActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<BOSE_ACTION>> value) {
        super(value, BOSE_ACTION.class);
    }

    public BoseActionField() {
        super(BOSE_ACTION.class);
    }
}
