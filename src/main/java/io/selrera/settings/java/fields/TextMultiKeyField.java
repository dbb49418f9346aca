/*
 * Observable field holding an ordered list of key, type and value triples, with a version-stamped
 * JSON form. toJson walks the current list into a meta object plus a field object; fromJson reads
 * that shape back, swaps in a newly built list and then calls notifyUpdated. Parse failures are
 * caught and returned in a list rather than thrown, and on any failure the current inputs are left
 * as they were. The field is valid only when it holds at least one triple.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.observable.ObservableValue;
import java.util.ArrayList;
import java.util.List;

public class TextMultiKeyField extends ObservableValue<TextMultiKeyField, TextMultiKeyField.Data> {

    /**
     * Equality and hash delegate to the list, and List.equals compares elements pairwise in order,
     * so the same triples in a different order make two Data unequal.
     */
    public static class Data implements Equatable<Data> {

        /**
         * Declared type of an entry's value; the value itself stays a String, and in JSON the type
         * is stored under its constant name.
         */
        public enum VALUE_TYPE {STRING, BOOLEAN, BYTE, DOUBLE, FLOAT, INT, LONG, SHORT}

        public List<Triple<String, VALUE_TYPE, String>> inputs;

        /**
         * Keeps the given list itself; a null list makes isValid and toJson throw
         * NullPointerException.
         */
        public Data(List<Triple<String, VALUE_TYPE, String>> inputs) {
            this.inputs = inputs;
        }

        public Data() {
            inputs = new ArrayList<>();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            return inputs != null ? inputs.equals(data.inputs) : data.inputs == null;
        }

        @Override
        public int hashCode() {
            return inputs != null ? inputs.hashCode() : 0;
        }
    }

    public TextMultiKeyField(Data data) {
        super(data);
    }

    public TextMultiKeyField() {
        super(new Data());
    }

    @Override
    public boolean isValid() {
        // Only emptiness is checked: a single triple with empty strings already counts as valid.
        return !(getValue().inputs.isEmpty());
    }

    /**
     * Shape: {"meta":{"version":1},"field":{"inputs":[{"key","type","value"}]}}; fromJson reads
     * only version 1.
     */
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);
        JsonObject field = new JsonObject();
        JsonArray inputs = new JsonArray();
        // Triples are written in list order; toString on the enum yields the constant name, which
        // valueOf in fromJson reads back.
        for(Triple<String, Data.VALUE_TYPE, String> triple:getValue().inputs) {
            JsonObject obj = new JsonObject();
            obj.add("key", new JsonPrimitive(triple.getFirst()));
            obj.add("type", new JsonPrimitive(triple.getSecond().toString()));
            obj.add("value", new JsonPrimitive(triple.getThird()));
            inputs.add(obj);
        }
        field.add("inputs", inputs);
        root.add("field", field);
        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        List<Exception> exceptions = new ArrayList<>();
        try {
            // A missing member or a wrong JSON kind throws here too; for example, version 2 yields
            // one IllegalArgumentException and leaves the inputs untouched.
            int version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            if(version != 1) {
                throw new IllegalArgumentException("Unsupported version");
            }
            JsonArray inputs = json.getAsJsonObject().getAsJsonObject("field").getAsJsonObject().getAsJsonArray("inputs");
            // Entries are collected first and replace the old ones only once every entry has
            // been read.
            List<Triple<String, Data.VALUE_TYPE, String>> parsed = new ArrayList<>();
            for(JsonElement obj:inputs) {
                String key = obj.getAsJsonObject().get("key").getAsString();
                // valueOf is case-sensitive, so a name such as "string" throws
                // IllegalArgumentException and aborts the whole read.
                Data.VALUE_TYPE type = Data.VALUE_TYPE.valueOf(obj.getAsJsonObject().get("type").getAsString());
                String value = obj.getAsJsonObject().get("value").getAsString();
                parsed.add(new Triple<>(key, type, value));
            }
            // Replaces the list held by the existing Data object, and listeners are notified only
            // after a complete, successful read.
            getValue().inputs = parsed;
            notifyUpdated();
        } catch (Exception e) {
            exceptions.add(e);
        }
        // Holds at most one exception, because the first failure ends parsing; an empty list means
        // success.
        return exceptions;
    }
}
