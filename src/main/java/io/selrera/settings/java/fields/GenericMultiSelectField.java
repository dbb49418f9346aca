/*
 * Holds a set of selected items as an observable value, valid once the set is non-empty, and
 * round-trips it through a versioned JSON object. Subclasses supply a converter whose toJson and
 * fromJson handle one entry at a time. fromJson parses every entry into a fresh set first, then
 * replaces the live set and notifies listeners, so a bad entry leaves the selection unchanged.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-choice field, the sister of SelectField: valid when at least one value is selected. Stored as
 * {"meta":{"version":1},"field":{"selected":[...]}}, each entry written by the converter.
 */
public abstract class GenericMultiSelectField<F extends GenericMultiSelectField<F, T>, T extends Equatable.HashedBase<T>> extends ObservableValue<F, GenericMultiSelectField.MultiSelectFieldValue<T>> {
	/**
	 * Place of an option in a list: LEVEL_1 heads a group, the others sit below it.
	 */
	public enum Level {LEVEL_1, LEVEL_2, LEVEL_3}

	public static class MultiSelectFieldValue<T> implements Equatable<MultiSelectFieldValue<T>> {
		public Set<T> selected;

		public MultiSelectFieldValue() {
			// Starts with an empty HashSet, so a new field is invalid until something is selected.
			this(new HashSet<T>());
		}

		public MultiSelectFieldValue(Set<T> selected) {
			this.selected = selected;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			// Compares only the selected sets, so two values holding the same items are equal
			// whatever Set class holds them.
			return selected.equals(((MultiSelectFieldValue<?>) o).selected);
		}

		@Override
		public int hashCode() {
			return selected.hashCode();
		}
	}

	private final Converter<JsonElement, T> valueAdapter;

	public GenericMultiSelectField(MultiSelectFieldValue<T> value, Converter<JsonElement, T> valueAdapter) {
		super(value);
		this.valueAdapter = valueAdapter;
	}

	public GenericMultiSelectField(Converter<JsonElement, T> valueAdapter) {
		this(new MultiSelectFieldValue<T>(), valueAdapter);
	}

	@Override
	public boolean isValid() {
		return !getValue().selected.isEmpty();
	}

	public JsonObject toJson() {
		JsonObject result = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 1);
		result.add("meta", meta);

		JsonArray selected = new JsonArray();
		for (T value : getValue().selected) {
			selected.add(valueAdapter.toJson(value));
		}
		JsonObject field = new JsonObject();
		field.add("selected", selected);
		result.add("field", field);
		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		List<Exception> errors = new ArrayList<>();
		try {
			// A missing key, a non-object or a non-integer version throws here and is caught
			// below, as is any version other than 1.
			int version = jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
			if (version != 1) {
				throw new IllegalArgumentException("Unsupported version");
			}
			Set<T> selected = new HashSet<>();
			for (JsonElement entry : jsonElement.getAsJsonObject().getAsJsonObject("field").getAsJsonArray("selected")) {
				selected.add(valueAdapter.fromJson(entry));
			}
			// Clears and refills the existing set rather than assigning a new one, so code holding
			// this value object sees the change.
			getValue().selected.clear();
			getValue().selected.addAll(selected);
			notifyUpdated();
		} catch (Exception e) {
			errors.add(e);
		}
		return errors;
	}
}
