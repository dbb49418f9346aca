/*
 * A select field built on the nested RANDOM_MODE enum; both constructors pass that enum class to
 * EnumSelectField, and the first also passes an existing selected value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class LightColorRandomModeField extends EnumSelectField<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE> {

    public enum RANDOM_MODE {}

    public LightColorRandomModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<RANDOM_MODE>> value) {
        super(value, RANDOM_MODE.class);
    }

    public LightColorRandomModeField() {
        super(RANDOM_MODE.class);
    }
}
