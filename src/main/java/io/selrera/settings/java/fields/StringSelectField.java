/*
 * Optional select over ScalarValue strings whose single constructor passes false and a
 * ValueConverter over StringConverter to OptionalSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.java.converters.StringConverter;
import io.selrera.core.java.converters.ValueConverter;
import io.selrera.core.events.Equatable.ScalarValue;

public class StringSelectField extends OptionalSelectField<StringSelectField, ScalarValue<String>> {
    public StringSelectField() {
        super(false, new ValueConverter<>(new StringConverter()));
    }
}
