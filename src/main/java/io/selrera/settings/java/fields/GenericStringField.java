/*
 * Base for fields that hold a single string in a ValueBox, where F is the concrete subclass type
 * passed up to ValueField, and both constructors give ValueField a GenericConverter wrapping a
 * StringConverter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.java.converters.GenericConverter;
import io.selrera.core.java.converters.StringConverter;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public class GenericStringField<F extends GenericStringField<F>> extends ValueField<F, ValueBox<String>> {
    public GenericStringField() {
        super(new GenericConverter(new StringConverter()));
    }

    public GenericStringField(ValueFieldValue<ValueBox<String>> value) {
        super(value, new GenericConverter(new StringConverter()));
    }
}
