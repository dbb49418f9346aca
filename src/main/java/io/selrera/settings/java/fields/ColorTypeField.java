/*
 * Select field choosing between COLOR and WHITE; all three constructors pass COLOR_TYPE to
 * EnumSelectField, and only the first supplies an initial selection.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class ColorTypeField extends EnumSelectField<ColorTypeField, ColorTypeField.COLOR_TYPE> {

    public enum COLOR_TYPE {COLOR, WHITE}

    public ColorTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<COLOR_TYPE>> value) {
        super(value, COLOR_TYPE.class);
    }

    public ColorTypeField() {
        super(COLOR_TYPE.class);
    }

    public ColorTypeField(boolean flag) {
        super(COLOR_TYPE.class);
    }
}
