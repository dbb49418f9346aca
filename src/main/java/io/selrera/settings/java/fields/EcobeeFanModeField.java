/*
 * Two-option fan-mode select field, AUTO or ON, built on EnumSelectField by passing the FanMode
 * class; the no-arg constructor supplies no value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class EcobeeFanModeField extends EnumSelectField<EcobeeFanModeField, EcobeeFanModeField.FanMode> {

    public enum FanMode {AUTO, ON}

    public EcobeeFanModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<FanMode>> value) {
        super(value, FanMode.class);
    }

    public EcobeeFanModeField() {
        super(FanMode.class);
    }
}
