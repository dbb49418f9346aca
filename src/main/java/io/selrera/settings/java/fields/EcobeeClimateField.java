/*
 * Select field over three climate presets, HOME, AWAY and SLEEP, with EnumSelectField doing the
 * work once given the Climate enum class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EcobeeClimateField extends EnumSelectField<EcobeeClimateField, EcobeeClimateField.Climate> {

    public enum Climate {HOME, AWAY, SLEEP}

    public EcobeeClimateField(SelectField.SelectFieldValue<Equatable.ScalarValue<Climate>> value) {
        super(value, Climate.class);
    }

    public EcobeeClimateField() {
        super(Climate.class);
    }
}
