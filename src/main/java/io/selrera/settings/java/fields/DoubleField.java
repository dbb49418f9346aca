/*
 * Binds a value field to Double values boxed in Equatable.ValueBox, serialized through a
 * DoubleConverter wrapped in a GenericConverter; the no-argument constructor starts from an empty
 * holder.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.DoubleConverter;
import io.selrera.core.java.converters.GenericConverter;

public class DoubleField extends ValueField<DoubleField, Equatable.ValueBox<Double>> {
	public DoubleField(ValueFieldValue<Equatable.ValueBox<Double>> value) {
		super(value, new GenericConverter<Double>(new DoubleConverter()));
	}

	public DoubleField() {
		this(new ValueField.ValueFieldValue<Equatable.ValueBox<Double>>());
	}
}
