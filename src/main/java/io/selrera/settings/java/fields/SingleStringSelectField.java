/*
 * Single-select field whose option is a string held in a ScalarValue; both constructors hand
 * SelectField a ValueConverter wrapping a StringConverter, and only the second supplies a starting
 * value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.java.converters.StringConverter;
import io.selrera.core.java.converters.ValueConverter;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class SingleStringSelectField extends SelectField<SingleStringSelectField, ScalarValue<String>> {
    public SingleStringSelectField() {
        super(new ValueConverter<>(new StringConverter()));
    }

    public SingleStringSelectField(SelectFieldValue<ScalarValue<String>> value) {
        super(value, new ValueConverter<>(new StringConverter()));
    }
}
