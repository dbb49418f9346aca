/*
 * An observable field holding a location made of a latitude, a longitude and an optional name.
 * toJson writes the current value in a versioned JSON shape. fromJson reads that shape back by
 * overwriting the held LocationData in place and then notifying observers. Instead of throwing,
 * fromJson reports failures as a list of exceptions, so an empty list means the load succeeded.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.events.Equatable;

import java.util.ArrayList;
import java.util.List;

public class LocationField extends ObservableValue<LocationField, LocationField.LocationData> {

    public LocationField(LocationData value) {
        super(value);
    }

    /**
     * The default value has all three parts null, so a freshly built field is not valid until a
     * latitude is set.
     */
    public LocationField() {
        super(new LocationData());
    }

    @Override
    public boolean isValid() {
        // Validity depends only on the latitude. A value with a latitude but a null longitude
        // still counts as valid.
        return getValue().latitude != null;
    }

    /**
     * Writes {meta:{version:1}, field:{lat, lon, name}}. A null part is written as JSON null,
     * which fromJson reads back as null.
     */
    public JsonElement toJson() {
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);

        JsonObject field = new JsonObject();
        LocationData value = getValue();
        field.addProperty("lat", value.latitude);
        field.addProperty("lon", value.longitude);
        field.addProperty("name", value.name);
        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        // Every failure, including a malformed structure, a missing key or a wrong type, is caught
        // and returned as a single entry in this list.
        List<Exception> errors = new ArrayList<>();
        try {
            JsonObject meta = json.getAsJsonObject().getAsJsonObject("meta");
            int version = meta.get("version").getAsInt();
            if (version == 1) {
                JsonObject field = json.getAsJsonObject().getAsJsonObject("field");
                // The held object is mutated rather than replaced, so anyone holding a reference
                // to the same LocationData sees the new values. If reading fails partway, for
                // example because "lon" is missing, "lat" has already been written and
                // notifyUpdated is skipped.
                LocationData value = getValue();
                // A JSON null becomes a Java null. A number is read as a double, so {"lat":51.5}
                // sets latitude to 51.5.
                value.latitude = field.get("lat").isJsonNull() ? null : field.get("lat").getAsDouble();
                value.longitude = field.get("lon").isJsonNull() ? null : field.get("lon").getAsDouble();
                value.name = field.get("name").isJsonNull() ? null :field.get("name").getAsString();
                // Observers are notified only after all three parts have been assigned, so they
                // never see a half-updated value from a successful load.
                notifyUpdated();
            } else {
                // An unknown version leaves the value untouched and comes back to the caller as
                // one IllegalArgumentException in the list.
                throw new IllegalArgumentException("Unsupported version");
            }
        } catch(Exception e) {
            errors.add(e);
        }
        return errors;
    }

    /**
     * A plain mutable holder whose three parts may each be null. Its equals and hashCode compare
     * all three parts null-safely, so two blank instances are equal.
     */
    public static class LocationData implements Equatable<LocationData> {
        public Double latitude;
        public Double longitude;
        public String name;

        public LocationData() {
        }

        public LocationData(Double latitude, Double longitude, String name) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocationData that = (LocationData) o;

            if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
                return false;
            if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
                return false;
            return !(name != null ? !name.equals(that.name) : that.name != null);

        }

        @Override
        public int hashCode() {
            int result = latitude != null ? latitude.hashCode() : 0;
            result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
            // The parts are combined by multiplying by 31, and each null part contributes 0. For
            // example, a value with all parts null hashes to 0.
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }
}
