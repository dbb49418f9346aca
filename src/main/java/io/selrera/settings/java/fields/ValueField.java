/*
 * Wraps a single nullable value of an Equatable type as an observable field. It converts the value
 * to and from a version 1 JSON envelope whose field object holds the encoded value under value.
 * The converter passed in does the encoding both ways, and fromJson collects any failure into the
 * returned list rather than throwing.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.List;

public abstract class ValueField<F extends ValueField<F, T>, T extends Equatable<T>> extends ObservableValue<F, ValueField.ValueFieldValue<T>> {
	private final Converter<JsonElement, T> valueAdapter;

	public static class ValueFieldValue<T extends Equatable<T>> implements Equatable<ValueFieldValue<T>> {
		public T value;

		public ValueFieldValue() {
			value = null;
		}

		public ValueFieldValue(T value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			@SuppressWarnings("unchecked")
			ValueFieldValue<T> that = (ValueFieldValue<T>) o;

			return value != null ? value.equals(that.value) : that.value == null;

		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

	public ValueField(ValueFieldValue<T> value, Converter<JsonElement, T> valueAdapter) {
		super(value);
		this.valueAdapter = valueAdapter;
	}

	public ValueField(Converter<JsonElement, T> valueAdapter) {
		super(new ValueFieldValue<T>());
		this.valueAdapter = valueAdapter;
	}

	@Override
	public boolean isValid() {
		// A present value is all that validity requires; what the value holds is not checked.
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
		// The value goes to the converter even when null, so the converter decides how an empty
		// field is written.
		field.add("value", valueAdapter.toJson(getValue().value));
		result.add("field", field);

		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		List<Exception> errors = new ArrayList<>();
		try {
			// Unlike SelectField, meta is required here. Without it getAsJsonObject returns null
			// and the next call throws, which ends up in the returned list.
			JsonObject meta = jsonElement.getAsJsonObject().getAsJsonObject("meta");
			int version = meta.get("version").getAsInt();
			switch (version) {
				case 1:
					JsonObject field = jsonElement.getAsJsonObject().getAsJsonObject("field");
					getValue().value = valueAdapter.fromJson(field.getAsJsonObject().get("value"));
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
