/*
 * Lets a multi-select field hold constants of one enum type, each wrapped in
 * Equatable.ObjectValue, by giving GenericMultiSelectField a converter that writes a constant's
 * toString and reads it back with Enum.valueOf.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.ValueHolderConverter;

public abstract class EnumMultiSelectField<F extends EnumMultiSelectField<F, T>, T extends Enum<T>> extends GenericMultiSelectField<F, Equatable.ObjectValue<T>> {
	public final Class<T> valueClass;

	public EnumMultiSelectField(GenericMultiSelectField.MultiSelectFieldValue<Equatable.ObjectValue<T>> value, final Class<T> valueClass) {
		super(value, new ValueHolderConverter<T>(new Converter<JsonElement, T>() {
			@Override
			public JsonElement toJson(T value) {
				return new JsonPrimitive(value.toString());
			}

			@Override
			public T fromJson(JsonElement jsonElement) {
				// Uses the constructor parameter, since this.valueClass is not yet assigned while
				// super runs; a name with no matching constant throws IllegalArgumentException.
				return Enum.valueOf(valueClass, jsonElement.getAsString());
			}
		}));
		this.valueClass = valueClass;
	}

	public EnumMultiSelectField(Class<T> valueClass) {
		this(new MultiSelectFieldValue<Equatable.ObjectValue<T>>(), valueClass);
	}
}
