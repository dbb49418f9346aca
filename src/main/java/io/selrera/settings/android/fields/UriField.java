/*
 * Keeps a URI string in an observable value that counts as valid only when the string is set, and
 * serialises it to and from JSON with a version-1 meta header. Decoding overwrites the string in
 * the held UriValue and then notifies observers. UriValue equality and hashing depend only on that
 * string.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

import java.util.ArrayList;
import java.util.List;

public class UriField extends ObservableValue<UriField, UriField.UriValue> {
    public static class UriValue implements Equatable<UriValue> {
        public String uri;

        public UriValue() {
            this.uri = null;
        }

        public UriValue(String uri) {
            this.uri = uri;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UriValue uriValue = (UriValue) o;

            return uri != null ? uri.equals(uriValue.uri) : uriValue.uri == null;
        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }

    public UriField(UriValue value) {
        super(value);
    }

    public UriField() {
        super(new UriValue());
    }

    @Override
    public boolean isValid() {
        // A default UriField, built from an empty UriValue, is invalid until a URI is assigned.
        return getValue().uri != null;
    }

    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        json.add("meta", meta);
        JsonObject field = new JsonObject();
        // A null uri is written as JSON null and reads back as null.
        field.addProperty("uri", getValue().uri);
        json.add("field", field);
        return json;
    }

    /**
     * Errors are collected and returned rather than thrown, and the value is changed in place and
     * observers are notified.
     */
    public List<Exception> fromJson(JsonElement jsonElement) {
        List<Exception> errors = new ArrayList<>();
        try {
            if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                JsonElement uriElement = jsonElement.getAsJsonObject().getAsJsonObject("field").getAsJsonObject().get("uri");
                // A missing or non-string "uri" throws here and ends up in the returned list,
                // leaving the old value in place and notifying no one.
                getValue().uri = uriElement.isJsonNull() ? null : uriElement.getAsString();
                notifyUpdated();
            } else {
                // Unlike TaskIdField, an unknown version is reported as an error in the list.
                throw new IllegalArgumentException("Unsupported version");
            }
        } catch (Exception e) {
            errors.add(e);
        }
        return errors;
    }
}
