/*
 * A select field offering the COLOR_MODE constants; each constructor passes COLOR_MODE.class to
 * EnumSelectField, and one also passes an already chosen value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class LightColorModeField extends EnumSelectField<LightColorModeField, LightColorModeField.COLOR_MODE> {

    public enum COLOR_MODE {KEEP, CHOOSE, RANDOM}

    public LightColorModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<COLOR_MODE>> value) {
        super(value, COLOR_MODE.class);
    }

    public LightColorModeField() {
        super(COLOR_MODE.class);
    }
}
