/*
 * Field holding an hour and a minute as nullable Integers in a TimeOfDayState, reached through
 * getValue(). toJson writes {"meta":{"version":1},"field":{"hour":7,"minute":30}}. fromJson reads
 * the same shape, sets each part, and calls notifyUpdated only when both reads succeed. Errors,
 * including an unsupported version, come back in the returned list rather than being thrown.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.events.Equatable;

import java.util.ArrayList;
import java.util.List;

public class TimeOfDayField extends ObservableValue<TimeOfDayField, TimeOfDayField.TimeOfDayState> {
    public TimeOfDayField(TimeOfDayState state) {
        super(state);
    }

    public TimeOfDayField() {
        super(new TimeOfDayState());
    }

    @Override
    public boolean isValid() {
        // Valid only when both parts are set. The numbers themselves are not range-checked here,
        // so hour 25 still passes.
        return getValue().hour != null && getValue().minute != null;
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);

        JsonObject field = new JsonObject();

        // A null part is written as JSON null, which fromJson reads back as null.
        field.addProperty("hour", getValue().hour);
        field.addProperty("minute", getValue().minute);

        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        ArrayList<Exception> exceptions = new ArrayList<>();

        try {
            int version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            if (version == 1) {
                JsonObject field = json.getAsJsonObject().getAsJsonObject("field");

                // field.get returns null for a missing key, so a missing "hour" throws when
                // isJsonNull is called on it, and the catch below records that.
                JsonElement h = field.get("hour");
                getValue().hour = h.isJsonNull() ? null : h.getAsInt();

                JsonElement m = field.get("minute");
                // The hour is already written by this point, so a failure reading the minute
                // leaves the new hour with the old minute, and notifyUpdated is not called.
                getValue().minute = m.isJsonNull() ? null : m.getAsInt();
                notifyUpdated();
            } else {
                // Version 2, for example, returns a list with this exception and leaves both parts
                // as they were.
                throw new IllegalArgumentException("Unsupported version");
            }
        } catch (Exception e) {
            exceptions.add(e);
        }

        return exceptions;
    }

    public static class TimeOfDayState implements Equatable<TimeOfDayState> {
        public TimeOfDayState(Integer hour, Integer minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public TimeOfDayState() {
            hour = null;
            minute = null;
        }

        public Integer hour;
        public Integer minute;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeOfDayState that = (TimeOfDayState) o;

            // Null-aware comparison: (7,null) equals (7,null) but not (7,0).
            if (hour != null ? !hour.equals(that.hour) : that.hour != null) return false;
            return minute != null ? minute.equals(that.minute) : that.minute == null;
        }

        @Override
        public int hashCode() {
            int result = hour != null ? hour.hashCode() : 0;
            // Example: hour 7 and minute 30 give 31*7+30 = 247, while both null give 0.
            result = 31 * result + (minute != null ? minute.hashCode() : 0);
            return result;
        }
    }
}
