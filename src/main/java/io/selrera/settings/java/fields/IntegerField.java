/*
 * Defines a single-select settings field holding an integer, whose conversion to and from JSON is
 * delegated to a ValueConverter wrapping an IntegerConverter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.IntegerConverter;
import io.selrera.core.java.converters.ValueConverter;

public class IntegerField extends SelectField<IntegerField, Equatable.ScalarValue<Integer>> {

    public IntegerField(SelectFieldValue<Equatable.ScalarValue<Integer>> value) {
        super(value, new ValueConverter(new IntegerConverter()));
    }

    public IntegerField() {
        this(new SelectFieldValue<Equatable.ScalarValue<Integer>>());
    }
}
