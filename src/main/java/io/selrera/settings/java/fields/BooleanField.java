/*
 * Holds one boolean setting and saves it as a versioned JSON object of the form
 * {"meta":{"version":1},"field":{"value":true}}. The value lives in a BooleanState held by the
 * superclass and reached through getValue(). toJson reads that state, and fromJson overwrites it
 * in place and then calls notifyUpdated. fromJson collects any parse failure into the returned
 * list instead of throwing, so an empty list means the read did not fail.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.events.Equatable;

import java.util.ArrayList;
import java.util.List;

public class BooleanField extends ObservableValue<BooleanField, BooleanField.BooleanState> {
    public BooleanField(boolean initialValue) {
        super(new BooleanState(initialValue));
        getValue().value = initialValue;
    }

    @Override
    public boolean isValid() {
        // Every true or false value is acceptable, so this field never reports itself invalid.
        return true;
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);

        JsonObject field = new JsonObject();

        field.addProperty("value", getValue().value);

        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        ArrayList<Exception> exceptions = new ArrayList<>();

        try {
            int version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            // Only version 1 is read. For any other version the value is left as it was,
            // notifyUpdated is not called and the returned list stays empty.
            if (version == 1) {
                JsonObject field = json.getAsJsonObject().getAsJsonObject("field");
                getValue().value = field.getAsJsonObject().get("value").getAsBoolean();
                notifyUpdated();
            }
        } catch (Exception e) {
            exceptions.add(e);
        }

        return exceptions;
    }

    public static class BooleanState implements Equatable<BooleanState> {
        /**
         * The current setting, which toJson and fromJson read and write directly.
         */
        public boolean value;
        /**
         * The value given at construction. It is never reassigned, and equals and hashCode include
         * it.
         */
        private boolean initialValue;

        public BooleanState(boolean initialValue) {
            this.initialValue = initialValue;
            this.value = initialValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BooleanState that = (BooleanState) o;

            if (value != that.value) return false;
            return initialValue == that.initialValue;

        }

        @Override
        public int hashCode() {
            // Hash example: value true with initialValue false gives 31*1+0 = 31, while value
            // false with initialValue true gives 1.
            int result = (value ? 1 : 0);
            result = 31 * result + (initialValue ? 1 : 0);
            return result;
        }
    }
}
