/*
 * Single-select field whose option is an id with a label. Its converter writes
 * {"id":...,"label":...} and rebuilds an immutable LabeledIdState from those two keys. matches
 * compares both fields with null-aware equality.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class LabeledIdField extends SelectField<LabeledIdField, LabeledIdField.LabeledIdState> {
    public LabeledIdField(SelectFieldValue<LabeledIdState> value) {
        super(value, new Converter<JsonElement, LabeledIdState>() {
            @Override
            public JsonElement toJson(LabeledIdState t) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("label", t.label);
                return o;
            }

            @Override
            public LabeledIdState fromJson(JsonElement json) {
                // Both keys are read with getAsString and no JSON null check, so each must be
                // present and hold a value for the state to be built.
                return new LabeledIdState(json.getAsJsonObject().get("id").getAsString(), json.getAsJsonObject().get("label").getAsString());
            }
        });
    }

    public LabeledIdField() {
        // The no-arg field starts from an empty SelectFieldValue.
        this(new SelectFieldValue<LabeledIdState>());
    }

    public static class LabeledIdState extends Equatable.MatcherBase<LabeledIdState> {
        /**
         * Both fields are final, so a state never changes after construction, and picking a
         * different option means building a new LabeledIdState.
         */
        public final String id;
        public final String label;

        public LabeledIdState(String id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean matches(LabeledIdState other) {
            return hasSameContent(other);
        }

        public boolean hasSameContent(LabeledIdState other) {
            // ("1","On") matches ("1","On") but not ("1","Off"); two null ids with equal labels
            // also match.
            return Objects.equals(id, other.id) && Objects.equals(label, other.label);
        }
    }
}
