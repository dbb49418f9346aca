/*
 * Select field choosing whether a hold lasts a number of HOURS or is INDEFINITE; both constructors
 * give EnumSelectField the EcobeeHoldMode class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EcobeeHoldModeField extends EnumSelectField<EcobeeHoldModeField, EcobeeHoldModeField.EcobeeHoldMode> {

    public enum EcobeeHoldMode {HOURS, INDEFINITE}

    public EcobeeHoldModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeHoldMode>> value) {
        super(value, EcobeeHoldMode.class);
    }

    public EcobeeHoldModeField() {
        super(EcobeeHoldMode.class);
    }
}
