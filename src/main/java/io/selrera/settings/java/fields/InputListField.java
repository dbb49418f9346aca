/*
 * Field holding an ordered list of input strings. It is saved as
 * {"meta":{"version":1},"field":{"inputs":[{"input":"a"},...]}}, with each string wrapped in its
 * own object. toJson walks getValue().inputs in order. fromJson builds a list from the array,
 * swaps it into the state and then calls notifyUpdated. Parse errors and unsupported versions are
 * caught and handed back in the returned list rather than thrown.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import io.selrera.core.java.observable.ObservableValue;
import io.selrera.core.events.Equatable;

import java.util.ArrayList;
import java.util.List;

public class InputListField extends ObservableValue<InputListField, InputListField.InputListState> {
    public InputListField(InputListState state) {
        super(state);
    }

    public InputListField() {
        super(new InputListState());
    }

    @Override
    public boolean isValid() {
        // An empty list is invalid, so at least one input must be present. The list must not be
        // null, since isEmpty is called on it directly.
        return !getValue().inputs.isEmpty();
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        root.add("meta", meta);

        JsonObject field = new JsonObject();

        JsonArray inputs = new JsonArray();
        for (String e : getValue().inputs) {
            JsonObject input = new JsonObject();
            // Each string becomes {"input": s} in the array, keeping list order, so ["a","b"] is
            // written as [{"input":"a"},{"input":"b"}].
            input.add("input", new JsonPrimitive(e));
            inputs.add(input);
        }
        field.add("inputs", inputs);

        root.add("field", field);

        return root;
    }

    public List<Exception> fromJson(JsonElement json) {
        ArrayList<Exception> exceptions = new ArrayList<>();

        try {
            int version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
            if (version == 1) {
                JsonArray inputs = json.getAsJsonObject().getAsJsonObject("field").getAsJsonObject().getAsJsonArray("inputs");

                // A new list replaces the old one, so earlier inputs are dropped, not appended to.
                // It replaces them only once every element has been read.
                List<String> parsed = new ArrayList<>();
                for (JsonElement element : inputs) {
                    // An element that is not an object, or that has no "input" key, throws into
                    // the catch below. The state then keeps its old list and notifyUpdated is not
                    // called.
                    String input = element.getAsJsonObject().get("input").getAsString();
                    parsed.add(input);
                }
                getValue().inputs = parsed;
                notifyUpdated();
            } else {
                // Thrown so that the catch records it. Version 2, for example, returns a
                // one-element list holding this exception and leaves the inputs untouched.
                throw new IllegalArgumentException("Unsupported version");
            }
        } catch (Exception e) {
            exceptions.add(e);
        }

        return exceptions;
    }

    public static class InputListState implements Equatable<InputListState> {
        public List<String> inputs;

        public InputListState() {
            this.inputs = new ArrayList<>();
        }

        public InputListState(List<String> inputs) {
            // The caller's list is stored as given, so later changes the caller makes to that list
            // show up in this state.
            this.inputs = inputs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InputListState that = (InputListState) o;

            // Equality follows List.equals, so order matters: ["a","b"] does not equal ["b","a"].
            return inputs != null ? inputs.equals(that.inputs) : that.inputs == null;
        }

        @Override
        public int hashCode() {
            return inputs != null ? inputs.hashCode() : 0;
        }
    }
}
