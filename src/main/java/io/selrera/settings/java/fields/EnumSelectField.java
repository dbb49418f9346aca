/*
 * Specializes SelectField for enum constants wrapped in Equatable.ScalarValue, using an
 * EnumConverter built from the given class; one constructor takes an existing value holder, the
 * other lets SelectField create an empty one.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.EnumConverter;

public abstract class EnumSelectField<F extends EnumSelectField<F, T>, T extends Enum<T>> extends SelectField<F, Equatable.ScalarValue<T>> {
	public final Class<T> valueClass;

	public EnumSelectField(SelectFieldValue<Equatable.ScalarValue<T>> value, Class<T> valueClass) {
		super(value, new EnumConverter<T>(valueClass));
		this.valueClass = valueClass;
	}

	public EnumSelectField(Class<T> valueClass) {
		super(new EnumConverter<T>(valueClass));
		this.valueClass = valueClass;
	}
}
