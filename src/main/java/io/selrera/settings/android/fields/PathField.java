/*
 * An observable field holding a single, possibly null, path string. toJson writes the path in a
 * versioned JSON shape. fromJson reads that shape back into the current PathData, then notifies
 * observers, and collects any failure into a returned list instead of throwing.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.events.Equatable;

import java.util.ArrayList;
import java.util.List;

public class PathField extends ObservableValue<PathField, PathField.PathData> {

    public PathField() {
        super(new PathData());
    }

    public PathField(PathData pathData) {
        super(pathData);
    }

    @Override
    public boolean isValid() {
        // The field is valid exactly when a path is set. An empty string still counts as valid,
        // because only null is rejected.
        return getValue().path != null;
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);

        JsonObject field = new JsonObject();
        // A null path is written as JSON null, which fromJson turns back into null.
        field.addProperty("path", getValue().path);
        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        List<Exception> errors = new ArrayList<>();
        try {
            // The version is checked before anything is read or changed. Any version other than 1
            // leaves the value as it was and is reported as one exception in the list.
            if (json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() != 1) {
                throw new IllegalArgumentException("Unsupported version");
            }
            // The existing PathData is updated in place, not replaced, so other holders of the
            // same object see the new path.
            PathData pathData = getValue();
            JsonElement path = json.getAsJsonObject().getAsJsonObject("field").getAsJsonObject().get("path");
            // A missing "path" key makes get return null, and the call that follows throws. The
            // error is caught, the path stays unchanged and no notification is sent.
            pathData.path = path.isJsonNull() ? null : path.getAsString();
            notifyUpdated();
        } catch(Exception e) {
            errors.add(e);
        }
        return errors;
    }

    /**
     * A mutable holder for one nullable path. Its equality and hash are null-safe, so two
     * instances with null paths are equal and both hash to 0.
     */
    public static class PathData implements Equatable<PathData> {
        public String path = null;
        public PathData() {
        }

        public PathData(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PathData pathData = (PathData) o;

            return !(path != null ? !path.equals(pathData.path) : pathData.path != null);

        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }

    }
}
