/*
 * Specializes SelectField for plain string selections wrapped in Equatable.ScalarValue, encoded
 * through a StringConverter inside a ValueConverter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.StringConverter;
import io.selrera.core.java.converters.ValueConverter;

public class StringSelectField2 extends SelectField<StringSelectField2, Equatable.ScalarValue<String>> {
	public StringSelectField2() {
		super(new ValueConverter<String>(new StringConverter()));
	}
}
