/*
 * Select field choosing REGULAR, LINK or LOCATION; constructors give EnumSelectField the enum
 * class, and optionally an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class YoTypeField extends EnumSelectField<YoTypeField, YoTypeField.TYPE> {
    public enum TYPE { REGULAR,LINK,LOCATION }

    public YoTypeField() {
        super(TYPE.class);
    }

    public YoTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<TYPE>> value) {
        super(value, TYPE.class);
    }
}
