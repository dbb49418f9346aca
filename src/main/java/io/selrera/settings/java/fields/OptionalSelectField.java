/*
 * Holds an optional single selection as an observable value whose inner value starts as null. A
 * flag fixed at construction decides whether that empty state counts as valid.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

public abstract class OptionalSelectField<F extends OptionalSelectField<F, T>,
		T extends Equatable.MatcherBase<T>> extends ObservableValue<F, OptionalSelectField.OptionalSelectFieldValue<T>> {
	public static class OptionalSelectFieldValue<T extends Equatable.MatcherBase<T>> extends Equatable.MatcherBase<OptionalSelectFieldValue<T>> {
		public T value = null;

		@Override
		public boolean matches(OptionalSelectFieldValue<T> that) {
			// Two empty selections match, an empty and a filled one never do, and two filled ones
			// defer to the element type's matches.
			if (value == null) return that.value == null;
			if (that.value == null) return false;
			return value.matches(that.value);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			@SuppressWarnings("unchecked")
			OptionalSelectFieldValue<T> that = (OptionalSelectFieldValue<T>) o;

			return value != null ? value.equals(that.value) : that.value == null;

		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

	private final boolean allowEmpty;
	private final Converter<JsonElement, T> valueAdapter;

	public OptionalSelectField(boolean allowEmpty, Converter<JsonElement, T> valueAdapter) {
		super(new OptionalSelectFieldValue<T>());
		this.allowEmpty = allowEmpty;
		this.valueAdapter = valueAdapter;
	}

	@Override
	public boolean isValid() {
		// With allowEmpty true the field is always valid; otherwise a selection must be present.
		return allowEmpty || getValue().value != null;
	}
}
