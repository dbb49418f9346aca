/*
 * Single-select field whose option is an id plus a label. The anonymous converter stores the pair
 * as {"id":...,"label":...} and builds a fresh LabeledOptionState from them when reading. matches
 * holds only when both fields agree, with nulls compared by Objects.equals.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class LabeledOptionField extends SelectField<LabeledOptionField, LabeledOptionField.LabeledOptionState> {
    public LabeledOptionField(SelectFieldValue<LabeledOptionState> value) {
        super(value, new Converter<JsonElement, LabeledOptionState>() {
            @Override
            public JsonElement toJson(LabeledOptionState t) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("label", t.label);
                return o;
            }

            @Override
            public LabeledOptionState fromJson(JsonElement json) {
                // Reads both keys straight through getAsString without checking for JSON null, so
                // a value can only be rebuilt from an object where both keys are present and set.
                return new LabeledOptionState(json.getAsJsonObject().get("id").getAsString(), json.getAsJsonObject().get("label").getAsString());
            }
        });
    }

    public LabeledOptionField() {
        // The no-arg field starts from an empty SelectFieldValue.
        this(new SelectFieldValue<LabeledOptionState>());
    }

    public static class LabeledOptionState extends Equatable.MatcherBase<LabeledOptionState> {
        /**
         * Final fields make each state fixed once built, so changing the choice means replacing
         * the state object.
         */
        public final String id;
        public final String label;

        public LabeledOptionState(String id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean matches(LabeledOptionState other) {
            return hasSameContent(other);
        }

        public boolean hasSameContent(LabeledOptionState other) {
            // Example: ("a","Alpha") against ("a","Alpha") gives true, and against ("a",null)
            // gives false.
            return Objects.equals(id, other.id) && Objects.equals(label, other.label);
        }
    }
}
