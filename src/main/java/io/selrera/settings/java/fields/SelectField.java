/*
 * Holds a single observable selection and converts it to and from a versioned JSON envelope. The
 * envelope's field object stores the chosen item under selected, or JSON null when nothing is
 * chosen. Items are encoded by the converter given at construction. On reading, a caller may pass
 * parseWith a SelectFieldDecoder, which receives that converter and decodes in its place. Errors
 * while reading are collected into the returned list, not thrown.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectField<F extends SelectField<F, T>, T extends Equatable.MatcherBase<T>> extends ObservableValue<F, SelectField.SelectFieldValue<T>> {
	/**
	 * Lets a caller decode a selected item with its own logic while still having the field's
	 * converter at hand.
	 */
	public static interface SelectFieldDecoder<T> {
		T decode(JsonElement jsonElement, Converter<JsonElement, T> valueAdapter);
	}

	public static class SelectFieldValue<T extends Equatable.MatcherBase<T>> extends Equatable.MatcherBase<SelectFieldValue<T>> {
		public T value;

		@Override
		public boolean matches(SelectFieldValue<T> other) {
			if (value == null) return other.value == null;
			if (other.value == null) return false;
			return value.matches(other.value);
		}

		public SelectFieldValue(T value) {
			this.value = value;
		}

		public SelectFieldValue() {
			value = null;
		}

		public void clear() {
			value = null;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			@SuppressWarnings("unchecked")
			SelectFieldValue<T> that = (SelectFieldValue<T>) o;

			return value != null ? value.equals(that.value) : that.value == null;

		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

	private final Converter<JsonElement, T> valueAdapter;

	public SelectField(SelectFieldValue<T> value, Converter<JsonElement, T> valueAdapter) {
		super(value);
		this.valueAdapter = valueAdapter;
	}

	public SelectField(Converter<JsonElement, T> valueAdapter) {
		this(new SelectFieldValue<T>(), valueAdapter);
	}

	@Override
	public final boolean isValid() {
		// Final, so every subclass treats an empty selection as invalid.
		return getValue().value != null;
	}

	public JsonObject toJson() {
		JsonObject result = new JsonObject();

		// set meta
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 1);
		result.add("meta", meta);

		// set field
		JsonObject field = new JsonObject();
		field.add("selected", getValue().value == null ? JsonNull.INSTANCE : valueAdapter.toJson(getValue().value));
		result.add("field", field);

		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		return parseWith(jsonElement, null);
	}

	public List<Exception> parseWith(JsonElement jsonElement, SelectFieldDecoder<T> decoder) {
		List<Exception> errors = new ArrayList<>();
		try {
			int version = 0;
			// Data without meta is read as version 0, which shares the version 1 layout.
			if (jsonElement.getAsJsonObject().has("meta")) {
				JsonObject meta = jsonElement.getAsJsonObject().getAsJsonObject("meta");
				version = meta.get("version").getAsInt();
			}
			switch (version) {
				case 0:
				case 1:
					JsonObject field = jsonElement.getAsJsonObject().getAsJsonObject("field");
					JsonElement selected = field.get("selected");
					// A JSON null clears the selection. A missing selected key makes get return
					// null and the call throws, leaving the old value in place. E.g.
					// {"field":{"selected":null}} has no meta, takes the version 0 path and sets
					// value to null.
					getValue().value = selected.isJsonNull() ? null : decoder != null ? decoder.decode(selected, valueAdapter) : valueAdapter.fromJson(selected);
					notifyUpdated();
					break;
				default:
					throw new IllegalArgumentException("Unsupported version");
			}
		} catch (Exception e) {
			errors.add(e);
		}

		return errors;
	}
}
