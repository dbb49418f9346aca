/*
 * Holds a duration, split into days, hours, minutes, seconds and milliseconds, as an observable
 * value. A useHour flag chooses which pair of units besides minutes counts for equality, hashing
 * and validity. toJson writes a version 2 envelope of meta and field objects. fromJson reads
 * version 2 directly and upgrades version 1 data, which lacks hours, days and use_hour, by filling
 * in zeros and false first. Parse failures are returned as a list rather than thrown.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.List;

public class DurationField extends ObservableValue<DurationField, DurationField.DurationFieldValue> {
	/**
	 * Fields are public and mutable and may be null; the no-argument constructor sets every unit
	 * to zero with useHour false.
	 */
	public static class DurationFieldValue implements Equatable<DurationFieldValue> {
		public Integer minutes;
		public Integer seconds;
		public Integer milliSeconds;
		public Integer hours;
		public Integer days;
		public boolean useHour;

		public DurationFieldValue() {
			minutes = 0;
			seconds = 0;
			milliSeconds = 0;
			hours = 0;
			days = 0;
			useHour = false;
		}

		public DurationFieldValue(Integer minutes, Integer seconds, Integer milliSeconds, Integer hours, Integer days, Boolean useHour) {
			this.minutes = minutes;
			this.seconds = seconds;
			this.milliSeconds = milliSeconds;
			this.hours = hours;
			this.days = days;
			this.useHour = useHour;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DurationFieldValue value = (DurationFieldValue) o;

			// Minutes are always compared. The other units compared depend on useHour, which
			// must match on both objects.
			if (useHour != value.useHour) return false;
			if (minutes != null ? !minutes.equals(value.minutes) : value.minutes != null) return false;
			if (useHour) {
				if (days != null ? !days.equals(value.days) : value.days != null) return false;
				if (hours != null ? !hours.equals(value.hours) : value.hours != null) return false;
			} else {
				if (seconds != null ? !seconds.equals(value.seconds) : value.seconds != null) return false;
				if (milliSeconds != null ? !milliSeconds.equals(value.milliSeconds) : value.milliSeconds != null) return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Hashes only the units that equals compares, so equal values hash alike; e.g. minutes
			// 5 with useHour true gives 5*31+1 = 156 before days and hours are folded in.
			int result = (minutes != null ? minutes.hashCode() : 0) * 31 + (useHour ? 1 : 0);
			if (useHour) return (result * 31 + (days != null ? days.hashCode() : 0)) * 31 + (hours != null ? hours.hashCode() : 0);
			return (result * 31 + (seconds != null ? seconds.hashCode() : 0)) * 31 + (milliSeconds != null ? milliSeconds.hashCode() : 0);
		}
	}

	public DurationField() {
		super(new DurationFieldValue());
	}

	public DurationField(DurationFieldValue durationFieldValue) {
		super(durationFieldValue);
	}

	@Override
	public boolean isValid() {
		// With minutes and seconds set and useHour on, validity rests on hours. In every other
		// case, including useHour on with minutes null, it rests on milliSeconds alone.
		if (getValue().minutes != null && getValue().seconds != null && getValue().useHour) {
			return getValue().hours != null;
		} else {
			return getValue().milliSeconds != null;
		}
	}

	public JsonObject toJson() {
		JsonObject result = new JsonObject();

		// set meta
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 2);
		result.add("meta", meta);

		// set field
		JsonObject field = new JsonObject();
		// Gson writes a null Integer as a JSON null, which fromJson later rejects because getAsInt
		// fails on it.
		field.addProperty("minutes", getValue().minutes);
		field.addProperty("seconds", getValue().seconds);
		field.addProperty("milli_seconds", getValue().milliSeconds);
		field.addProperty("hours", getValue().hours);
		field.addProperty("days", getValue().days);
		field.addProperty("use_hour", getValue().useHour);
		result.add("field", field);

		return result;
	}

	public List<Exception> fromJson(JsonElement jsonElement) {
		List<Exception> errors = new ArrayList<>();
		try {
			JsonObject meta = jsonElement.getAsJsonObject().getAsJsonObject("meta");
			int version = meta.get("version").getAsInt();
			JsonObject field = jsonElement.getAsJsonObject().getAsJsonObject("field");
			if (version == 1) {
				// The defaults are added to the caller's field object itself, after which the
				// version 2 branch reads them like any other data.
				field.addProperty("hours", 0);
				field.addProperty("days", 0);
				field.addProperty("use_hour", false);
				version = 2;
			}
			switch (version) {
				case 2:
					// Units are assigned one by one, so a missing or non-numeric key stops here
					// with the earlier units already changed and notifyUpdated skipped.
					getValue().minutes = field.get("minutes").getAsInt();
					getValue().seconds = field.get("seconds").getAsInt();
					getValue().milliSeconds = field.get("milli_seconds").getAsInt();
					getValue().hours = field.get("hours").getAsInt();
					getValue().days = field.get("days").getAsInt();
					getValue().useHour = field.get("use_hour").getAsBoolean();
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
