/*
 * Defines a value field holding boxed integers, with conversion to and from JSON delegated to a
 * GenericConverter wrapping an IntegerConverter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.GenericConverter;
import io.selrera.core.java.converters.IntegerConverter;

public class MultiIntegerField extends ValueField<MultiIntegerField, Equatable.ValueBox<Integer>> {
    public MultiIntegerField(ValueFieldValue<Equatable.ValueBox<Integer>> value) {
        super(value, new GenericConverter(new IntegerConverter()));
    }

    public MultiIntegerField() {
        this(new ValueFieldValue<Equatable.ValueBox<Integer>>());
    }
}
